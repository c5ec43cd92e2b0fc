/*
 * Draws a light grey full ring with an orange arc over it, plus a centred text. The arc starts at
 * the top and runs clockwise by the sweep angle. setText and setSweepAngle only store the value
 * and invalidate, and onDraw repaints everything from the stored fields.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a coloured arc of the given sweep angle and a text in its centre (today's growth).
 */
public class CircleBar extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private String mText = "";
    private int mSweepAngle;
    private float mRingWidth;

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The ring is 6 dp thick, converted to px once, so it keeps the same physical thickness on
        // every screen density.
        mRingWidth = 6 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFFFF6633);
        mTextPaint.setTextSize(24 * density);
    }

    public void setText(String text) {
        // A null text is stored as an empty string, so drawText always receives a string.
        mText = text == null ? "" : text;
        invalidate();
    }

    /** Angle of the arc in degrees, clamped to 0..360. */
    public void setSweepAngle(int sweepAngle) {
        mSweepAngle = Math.max(0, Math.min(360, sweepAngle));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half = mRingWidth / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The oval is the largest centred square, inset by half the stroke, so the stroke, which
        // is drawn centred on the path, stays inside the view. For example, a 200x100 view at
        // density 2 has a 12px ring, and the oval spans x 56..144 and y 6..94.
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(0xFFEEEEEE);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(0xFFFF6633);
        // Angle -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise, so 180
        // fills the right half.
        canvas.drawArc(mOval, -90, mSweepAngle, false, mRingPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically on the middle of the view, rather than placing the baseline there.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, getWidth() / 2f, baseline, mTextPaint);
    }
}
