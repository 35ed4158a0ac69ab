/*
 * A text view that loads the light IRANSansMobile font from the app's assets and sets it as its
 * typeface. All three constructors do this, so the font applies however the view is created.
 */
package com.solsanor.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IRANSansMobileLight  extends AppCompatTextView {
    private Context context;
    public IRANSansMobileLight(Context context) {
        super(context);
        this.context = context;
        // The font file is read again for each new view. If the asset is missing, createFromAsset
        // throws during construction or inflation.
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileLight.ttf");
        this.setTypeface(tfs);
    }

    public IRANSansMobileLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileLight.ttf");
        this.setTypeface(tfs);
    }

    public IRANSansMobileLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileLight.ttf");
        this.setTypeface(tfs);
    }
}
