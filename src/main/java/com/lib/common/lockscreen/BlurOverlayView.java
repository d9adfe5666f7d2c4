/*
 * Paints a blurred image of another view, blurSource, on every draw. It draws the source into a
 * bitmap a quarter as wide and high, runs the RenderScript blur over it, and stretches the result
 * back to the source's full size at the source's position. The RenderScript context and blur
 * script are made once in the constructor and reused. Nothing appears until blurSource is assigned
 * and laid out.
 */
package com.lib.common.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of blurSource over it. The copy is taken at a quarter of its size, blurred
 * by blurScript, whose radius the service sets, and drawn back scaled up.
 */
public class BlurOverlayView extends View {
    private static final int DOWNSAMPLE = 4;
    View blurSource;
    final ScriptIntrinsicBlur blurScript;
    private final RenderScript renderScript;

    public BlurOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The guard skips drawing until blurSource is set and has a size, so no bitmap is made for
        // an unmeasured source.
        if (blurSource == null || blurSource.getWidth() == 0 || blurSource.getHeight() == 0) {
            return;
        }
        Bitmap copy = Bitmap.createBitmap(Math.max(1, blurSource.getWidth() / DOWNSAMPLE),
                Math.max(1, blurSource.getHeight() / DOWNSAMPLE), Bitmap.Config.ARGB_8888);
        Canvas copyCanvas = new Canvas(copy);
        // Scaling by 1/4 fits the whole source into the small bitmap: a 1080x1920 source becomes a
        // 270x480 copy.
        copyCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        blurSource.draw(copyCanvas);
        Allocation input = Allocation.createFromBitmap(renderScript, copy);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        blurScript.setInput(input);
        blurScript.forEach(output);
        output.copyTo(copy);
        input.destroy();
        output.destroy();
        // getLeft and getTop are relative to each view's parent, so the difference places the blur
        // over the source when both views share a parent.
        int left = blurSource.getLeft() - getLeft();
        int top = blurSource.getTop() - getTop();
        canvas.drawBitmap(copy, null, new Rect(left, top, left + blurSource.getWidth(),
                top + blurSource.getHeight()), null);
        copy.recycle();
    }
}
