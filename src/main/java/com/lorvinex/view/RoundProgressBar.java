/*
 * Draws a faint full ring and, over it, an arc proportional to progress/max that starts at the
 * top. setMax and setProgress are synchronized and use postInvalidate, so they can be called off
 * the UI thread. onDraw reads the stored values.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress approaches max.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private long max = 100;
    private long progress = 0;
    private int ringColor = 0x33FFFFFF;
    private int progressColor = 0xFFFF6633;
    private float ringWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 3 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setMax(long max) {
        // A zero or negative max is rejected, which keeps the division in onDraw from dividing by
        // zero.
        if (max <= 0)
            throw new IllegalArgumentException("max must be > 0");
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(long progress) {
        if (progress < 0)
            progress = 0;
        // Progress is clamped to 0..max, using the max in place at the time of the call.
        if (progress > max)
            progress = max;
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The oval is inset by half the stroke so the ring fits inside the largest centred square.
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        mPaint.setStrokeWidth(ringWidth);
        mPaint.setColor(ringColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(progressColor);
        // The sweep is a float: with max 100 and progress 25 it is 360*25/100 = 90 degrees, a
        // quarter ring from twelve to three o'clock.
        canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
    }
}
