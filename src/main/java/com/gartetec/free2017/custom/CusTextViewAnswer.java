/*
 * A clickable text view in a bold asset font that reports its own clicks. Each constructor applies
 * the font and registers the view as its own click listener. onClick then forwards the shown text,
 * together with the pos and index values set earlier, to the one registered
 * OnClickTextViewListener. The listener has to be set before the first tap, because onClick calls
 * it directly.
 */
package com.gartetec.free2017.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class CusTextViewAnswer extends AppCompatTextView implements View.OnClickListener {
    private int pos;
    private int index;
    private OnClickTextViewListener onClickTextViewListener;

    public CusTextViewAnswer(Context context) {
        super(context);
        setTypeFaceCus();
        setOnClickListener(this);
    }

    public CusTextViewAnswer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeFaceCus();
        setOnClickListener(this);
    }

    public CusTextViewAnswer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // The text is read at click time, so later setText calls change what is reported. pos and
        // index are 0 until their setters are called.
        onClickTextViewListener.onClickTextViewAnswer(v, getText().toString(), pos, index);
    }

    public void setOnClickTextViewListener(OnClickTextViewListener onClickTextViewListener) {
        this.onClickTextViewListener = onClickTextViewListener;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Receives the clicked view, its text and the two positional values, with pos and index passed
     * through unchanged.
     */
    public interface OnClickTextViewListener {
        void onClickTextViewAnswer(View v, String s, int pos, int index);
    }
}
