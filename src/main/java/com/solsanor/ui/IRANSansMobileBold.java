/*
 * A text view that loads the bold IRANSansMobile font from the app's assets and sets it as its
 * typeface. All three constructors do this, so the font applies however the view is created.
 */
package com.solsanor.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IRANSansMobileBold extends AppCompatTextView {
    private Context context;
    public IRANSansMobileBold(Context context) {
        super(context);
        this.context = context;
        // The font file is read again for each new view. If the asset is missing, createFromAsset
        // throws during construction or inflation.
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileBold.ttf");
        this.setTypeface(tfs);
    }

    public IRANSansMobileBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileBold.ttf");
        this.setTypeface(tfs);
    }

    public IRANSansMobileBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileBold.ttf");
        this.setTypeface(tfs);
    }
}
