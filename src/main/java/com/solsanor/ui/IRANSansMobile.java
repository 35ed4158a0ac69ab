/*
 * A text view that loads the regular IRANSansMobile font from the app's assets and sets it as its
 * typeface. Every constructor does this, so views inflated from XML and views built in code look
 * the same.
 */
package com.solsanor.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IRANSansMobile extends AppCompatTextView {
    private Context context;
    public IRANSansMobile(Context context) {
        super(context);
        this.context = context;
        // The font file is read again for each new view. If the asset is missing, createFromAsset
        // throws while the view is being built.
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
        this.setTypeface(tfs);
    }

    public IRANSansMobile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
        this.setTypeface(tfs);
    }

    public IRANSansMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Typeface tfs = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
        this.setTypeface(tfs);
    }
}
