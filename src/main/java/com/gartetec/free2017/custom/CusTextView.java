/*
 * A text view that loads a bundled font from the app's assets and applies it in every constructor.
 * The face is therefore set whether the view is built in code or inflated from XML.
 */
package com.gartetec.free2017.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CusTextView extends AppCompatTextView {
    private int pos;

    public CusTextView(Context context) {
        super(context);
        setTypeFaceCus();
    }

    public CusTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeFaceCus();
    }

    public CusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFaceCus();
    }

    /**
     * Reads the font file from assets on each construction, so each view instance gets its own
     * newly created Typeface.
     */
    private void setTypeFaceCus() {
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "font/UTM_COOKIES.TTF");
        setTypeface(type);
    }
}
