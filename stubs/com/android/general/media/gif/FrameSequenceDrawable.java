/*
 * A stand-in for the outside GIF decoder library, which no registry serves. It draws the first
 * frame that the platform decoded and does not animate.
 */
package com.android.general.media.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FrameSequenceDrawable extends Drawable {
    private final FrameSequence frameSequence;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FrameSequenceDrawable(FrameSequence frameSequence) {
        this.frameSequence = frameSequence;
    }

    /** Accepted and ignored: a single frame has nothing to loop. */
    public void setLoopBehavior(int loopBehavior) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frameSequence.firstFrame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frameSequence.firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frameSequence.firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
