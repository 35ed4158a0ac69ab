/*
 * Draws a progress arc by handing its Paint to a DefaultDelegate, which owns the rotation animator
 * and redraws through invalidateSelf. The running flag gates everything. start and stop act only
 * on a change of state, so repeated calls neither restart nor cancel the animator twice, and draw
 * paints nothing while stopped.
 */
package com.solsanor.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A turning arc, the picture of the progress dialog; a PBDelegate draws and turns it.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    /**
     * Called from DefaultDelegate's progressiveStop path once the arc has finished its current
     * turn and been stopped.
     */
    public interface OnEndListener {
        void onEnd(CircularProgressDrawable drawable);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PBDelegate delegate;
    private boolean running;

    public CircularProgressDrawable(int color, float strokeWidth) {
        // A round-capped stroke with no fill, so only the arc's line is painted.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        delegate = new DefaultDelegate(this);
    }

    @Override
    public void draw(Canvas canvas) {
        if (running) {
            delegate.draw(canvas, paint);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            delegate.start();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            delegate.stop();
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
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
        // Translucent because most of the bounds stay transparent around the arc.
        return PixelFormat.TRANSLUCENT;
    }
}
