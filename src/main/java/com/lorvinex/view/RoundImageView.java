/*
 * Paints the drawable's bitmap through a BitmapShader as a filled circle, centred in the padded
 * content area, with a diameter equal to that area's shorter side. Drawables that are not bitmaps,
 * or whose bitmap is null, fall back to ImageView's normal drawing.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap cropped to a circle (avatars).
 */
public class RoundImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padded area or the bitmap is empty, which also keeps the scale
        // ratios below from dividing by zero.
        if (w <= 0 || h <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return;
        int size = Math.min(w, h);
        // centre-crop the bitmap into the square of the circle
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        // The larger of the two ratios makes the bitmap cover the whole square. For example, a
        // 200x100 bitmap in a 100x100 area gets scale 1, stays 200x100, and dx = -50 puts its
        // middle at the centre.
        float dx = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        // The shader samples the bitmap through mMatrix, so the circle shows the scaled and
        // centred image rather than the bitmap's top-left corner at its own size.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        // The circle's centre is the centre of the padded area, the same point the matrix moved
        // the bitmap's middle to.
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, size / 2f, mPaint);
    }
}
