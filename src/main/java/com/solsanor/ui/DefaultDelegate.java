/*
 * Runs an endlessly repeating 0 to 360 degree animator, one linear turn per second, and
 * invalidates the drawable on every frame. The drawable's draw then calls back here to paint a 270
 * degree arc starting at the current angle. progressiveStop only records a listener, and the stop
 * happens at the end of the current turn.
 */
package com.solsanor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

/**
 * Draws a three-quarter arc that turns once a second.
 */
class DefaultDelegate implements PBDelegate {

    private final CircularProgressDrawable drawable;
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
    private final RectF oval = new RectF();
    private CircularProgressDrawable.OnEndListener endListener;

    DefaultDelegate(final CircularProgressDrawable drawable) {
        this.drawable = drawable;
        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.addUpdateListener(animation -> drawable.invalidateSelf());
        rotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (endListener != null) {
                    CircularProgressDrawable.OnEndListener listener = endListener;
                    // Copied and cleared first so each progressiveStop call runs its listener
                    // once.
                    endListener = null;
                    drawable.stop();
                    listener.onEnd(drawable);
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Insetting by half the stroke keeps it inside the bounds: 112 px bounds with an 11.2 px
        // stroke give an oval from 5.6 to 106.4.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(drawable.getBounds());
        oval.inset(inset, inset);
        canvas.drawArc(oval, (Float) rotation.getAnimatedValue(), 270f, false, paint);
    }

    @Override
    public void start() {
        rotation.start();
    }

    @Override
    public void stop() {
        rotation.cancel();
    }

    @Override
    public void progressiveStop(CircularProgressDrawable.OnEndListener listener) {
        endListener = listener;
    }
}
