// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), written from its callers. It takes over the
// ImageView's touches: a single tap on the picture calls OnPhotoTapListener.onPhotoTap(view, x, y) with x and y as
// fractions (0..1) of the shown picture, a long press calls the OnLongClickListener. Zoom is plain: a double tap
// toggles between 1x and 2x around the tapped point (view scale), with no pinch or panning.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private View.OnLongClickListener mLongClickListener;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (mPhotoTapListener == null) {
            return;
        }
        RectF shown = getDisplayRect();
        if (shown != null && shown.contains(x, y)) {
            mPhotoTapListener.onPhotoTap(mImageView, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
        }
    }

    /** Where the picture is drawn inside the view, or the whole view when there is no picture. */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        RectF rect;
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            rect = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
        } else {
            rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            Matrix m = mImageView.getImageMatrix();
            if (m != null) {
                m.mapRect(rect);
            }
            rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        }
        return rect.width() > 0 && rect.height() > 0 ? rect : null;
    }

    private void toggleZoom(float x, float y) {
        if (mImageView.getScaleX() > 1f) {
            mImageView.setScaleX(1f);
            mImageView.setScaleY(1f);
        } else {
            mImageView.setPivotX(x);
            mImageView.setPivotY(y);
            mImageView.setScaleX(DOUBLE_TAP_SCALE);
            mImageView.setScaleY(DOUBLE_TAP_SCALE);
        }
    }
}
