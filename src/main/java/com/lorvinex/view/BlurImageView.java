/*
 * When blur is on, this ImageView shows a blurred copy of each bitmap passed to setImageBitmap
 * instead of the bitmap itself. The blur runs on an EventBus AsyncExecutor. It scales the bitmap
 * down so its longer side is at most TARGET_SIZE, blurs it natively with a radius scaled by the
 * same factor, and posts the result back to the view's thread. A result is dropped if a different
 * bitmap was set in the meantime.
 */
package com.lorvinex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qpstv.app.R;

import org.greenrobot.eventbus.util.AsyncExecutor;

public class BlurImageView extends ImageView {

	private static final int TARGET_SIZE = 100;
	private static final int MAX_RADIUS = 15;
	private boolean isBlur = true;
	private Bitmap mBlurBtp, mOriginalBtp;

	public BlurImageView(Context context) {
		super(context);
		init(null, 0);
	}

	public BlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.BlurImageView, defStyle, 0);

		// Index 0 is the first attribute of the styleable, with a default of false. Because init
		// runs in every constructor, a view without the attribute does not blur, even though the
		// field starts as true.
		boolean isBlur = a.getBoolean(0, false);
		setBlur(isBlur);
		a.recycle();

	}

	public void setBlur(boolean isBlur) {
		this.isBlur = isBlur;
	}

	public boolean isBlur() {
		return isBlur;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		this.mOriginalBtp = bm;
		// Until the background task posts its result, the view keeps showing whatever image it had
		// before.
		if (isBlur) {
			doBlur(bm);
		} else {
			super.setImageBitmap(mOriginalBtp);
		}
	}

	private void doBlur(Bitmap bitmap) {
		AsyncExecutor.create().execute(new DoBlurTask(bitmap));
	}

	private class DoBlurTask implements AsyncExecutor.RunnableEx {
		private Bitmap mBitmap;

		public DoBlurTask(Bitmap bitmap) {
			this.mBitmap = bitmap;
		}

		@Override
		public void run() throws Exception {
			float scale = 1f;
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			// For a 400x200 bitmap the scale is 0.25, giving 100x50 and a radius of max(1, 3) = 3.
			// A 60x60 bitmap keeps scale 1 and radius 15.
			int maxSide = Math.max(w, h);
			if (maxSide > TARGET_SIZE) {
				scale = (float) TARGET_SIZE / maxSide;
			}
			Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, (int) (w * scale), (int) (h * scale),
					false);
			final Bitmap blurred = BlurNative.doBlurBitmap(bitmap, Math.max(1, (int) (MAX_RADIUS * scale)));
			post(new Runnable() {
				@Override
				public void run() {
					// Compares by reference with the latest bitmap set, so a slower earlier task
					// cannot replace a newer image.
					if (BlurImageView.this.mOriginalBtp == mBitmap) {
						BlurImageView.this.mBlurBtp = blurred;
						BlurImageView.super.setImageBitmap(mBlurBtp);
					}
				}
			});
		}
	}

}
