/*
 * A clickable text view in a bold asset font that registers itself as its own click listener. On
 * each tap it hands its current text and a caller-set pos to the one OnClickTextViewListener,
 * which must be set before the first tap. It works like the answer variant but carries no index.
 */
package com.gartetec.free2017.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class CusTextViewOffer extends AppCompatTextView implements View.OnClickListener {
    private int pos;
    private OnClickTextViewListener onClickTextViewListener;

    public CusTextViewOffer(Context context) {
        super(context);
        setTypeFaceCus();
        setOnClickListener(this);
    }

    public CusTextViewOffer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeFaceCus();
        setOnClickListener(this);
    }

    public CusTextViewOffer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFaceCus();
        setOnClickListener(this);
    }

    private void setTypeFaceCus() {
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "font/Bold.ttf");
        setTypeface(type);
    }

    @Override
    public void onClick(View v) {
        // The text is read at the moment of the click. pos stays 0 unless setPos was called.
        onClickTextViewListener.onClickTextViewOffer(v, getText().toString(), pos);
    }

    public void setOnClickTextViewListener(OnClickTextViewListener onClickTextViewListener) {
        this.onClickTextViewListener = onClickTextViewListener;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * The callback gets the tapped view, its text and pos exactly as stored on the view.
     */
    public interface OnClickTextViewListener {
        void onClickTextViewOffer(View v, String s, int pos);
    }
}
