/*
 * A package-private contract for a circular progress drawable: it draws with a given Paint, starts
 * and stops, and can stop gradually while notifying a listener.
 */
package com.solsanor.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

interface PBDelegate {
    void draw(Canvas canvas, Paint paint);

    void start();

    void stop();

    void progressiveStop(CircularProgressDrawable.OnEndListener listener);
}
