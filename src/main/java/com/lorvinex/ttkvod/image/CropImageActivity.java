/*
 * Loads the picture downsampled in initialize, and initView finishes with a message if decoding
 * failed. CropView fits the picture centred in the view (imageRect, in view pixels) and keeps the
 * frame (cropRect) inside it. On confirm the frame is mapped back to picture pixels, clipped to
 * the bitmap, cut out and shrunk to at most OUT_SIZE on its longest side. It is then written as a
 * JPEG at quality 90 to the external cache directory, or the internal one when that is
 * unavailable.
 */
package com.lorvinex.ttkvod.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinex.ttkvod.BaseActivity;
import com.qpstv.app.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at "path": the frame can be moved, and resized from its lower right corner
 * (kept square with "maintainAspectRatio"). Confirming saves the crop as a JPEG and returns its
 * path as "path" with result code 0x1.
 */
public class CropImageActivity extends BaseActivity {

	private static final int RESULT_CROP = 0x1;
	/** Longest side of the loaded picture and of the saved crop, in px. */
	private static final int MAX_SIZE = 1024;
	/**
	 * Longest side of the saved crop; smaller crops keep their size.
	 */
	private static final int OUT_SIZE = 640;

	private Bitmap bitmap;
	private boolean maintainAspectRatio;
	private CropView cropView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_crop_image;
	}

	@Override
	protected void initialize() {
		// Without the extra the frame's width and height change freely.
		maintainAspectRatio = getIntent().getBooleanExtra("maintainAspectRatio", false);
		String path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path))
			bitmap = decode(path);
	}

	@Override
	protected void initView() {
		if (bitmap == null) {
			showMsg("获取图片出错!");
			finish();
			return;
		}
		cropView = new CropView(this);
		((ViewGroup) findViewById(R.id.cropContainer)).addView(cropView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.cropCancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cropConfirmBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	/** Loads the picture scaled down so that its longest side is at most MAX_SIZE. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels; a non-positive size means
		// the file cannot be decoded and null is returned.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// The sample doubles until the longest side fits. Example: for 3000x2000, 3000/1 and
		// 3000/2 exceed 1024 but 3000/4 = 750 does not, so sample is 4 and the result is about
		// 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void saveCrop() {
		RectF r = cropView.getCropInBitmap();
		// Rounded and clamped so the cut stays inside the bitmap even when float rounding puts the
		// frame slightly past its edge.
		int left = Math.max(0, Math.round(r.left));
		int top = Math.max(0, Math.round(r.top));
		int width = Math.min(bitmap.getWidth() - left, Math.round(r.width()));
		int height = Math.min(bitmap.getHeight() - top, Math.round(r.height()));
		if (width <= 0 || height <= 0) {
			showMsg("裁剪区域无效");
			return;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
		// Example: an 800x600 crop gets scale 640/800 = 0.8 and becomes 640x480; a 500x300 crop
		// gets scale 1 and stays as it is.
		float scale = Math.min(1f, (float) OUT_SIZE / Math.max(width, height));
		if (scale < 1f)
			cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
		// getExternalCacheDir returns null when external storage is not available.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// A timestamped name gives every save its own file.
		File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			debugError(e);
			showMsg("保存图片出错");
			// Returning here leaves the activity open with no result; the finally block still
			// closes the stream.
			return;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ignored) {
			}
		}
		Intent data = new Intent();
		data.putExtra("path", out.getAbsolutePath());
		setResult(RESULT_CROP, data);
		finish();
	}

	/**
	 * Draws the picture fitted in the view, dims it outside the crop frame and lets the frame be
	 * dragged (inside) or resized (near its lower right corner).
	 */
	private class CropView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF imageRect = new RectF();
		private final RectF cropRect = new RectF();
		private final float touchSize;
		private float lastX, lastY;
		private boolean resizing, moving;

		CropView(Context context) {
			super(context);
			// 30 dp: the reach around the corner handle, and half of the smallest frame side.
			touchSize = 30 * getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The fit scale is the smaller of the two ratios. Example: a 1080x1500 view and a
			// 750x500 bitmap give min(1.44, 3.0) = 1.44, an image of 1080x720 placed 390 px from
			// the top.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			imageRect.set((w - iw) / 2f, (h - ih) / 2f, (w + iw) / 2f, (h + ih) / 2f);
			// The frame starts at 80% of the shown image and centred; with aspect kept, both sides
			// take the shorter one.
			float cw = iw * 0.8f, ch = ih * 0.8f;
			if (maintainAspectRatio)
				cw = ch = Math.min(cw, ch);
			cropRect.set(imageRect.centerX() - cw / 2f, imageRect.centerY() - ch / 2f,
					imageRect.centerX() + cw / 2f, imageRect.centerY() + ch / 2f);
		}

		/** The crop frame in the picture's own pixels. */
		RectF getCropInBitmap() {
			// One factor serves both axes because the fit keeps the aspect ratio; in the example
			// above it is 750/1080, about 0.694.
			float scale = bitmap.getWidth() / imageRect.width();
			return new RectF((cropRect.left - imageRect.left) * scale, (cropRect.top - imageRect.top) * scale,
					(cropRect.right - imageRect.left) * scale, (cropRect.bottom - imageRect.top) * scale);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, paint);
			// Even-odd filling of the two rectangles paints only the area between them, dimming
			// everything outside the frame.
			Path outside = new Path();
			outside.setFillType(Path.FillType.EVEN_ODD);
			outside.addRect(imageRect, Path.Direction.CW);
			outside.addRect(cropRect, Path.Direction.CW);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawPath(outside, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(cropRect, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The corner wins over moving, even for a touch just outside the frame. A down
					// returning false gets none of that gesture's later events.
					resizing = Math.abs(x - cropRect.right) < touchSize && Math.abs(y - cropRect.bottom) < touchSize;
					moving = !resizing && cropRect.contains(x, y);
					lastX = x;
					lastY = y;
					return resizing || moving;
				case MotionEvent.ACTION_MOVE:
					float dx = x - lastX, dy = y - lastY;
					lastX = x;
					lastY = y;
					if (moving)
						move(dx, dy);
					else if (resizing)
						resize(dx, dy);
					invalidate();
					return true;
				// Up, cancel and any other action end the drag.
				default:
					resizing = moving = false;
					return true;
			}
		}

		private void move(float dx, float dy) {
			// Each step is clamped so the frame never leaves imageRect. Example: with the frame 10
			// px right of the image's left edge, dx = -25 becomes -10.
			dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
			dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
			cropRect.offset(dx, dy);
		}

		private void resize(float dx, float dy) {
			// Only the right and bottom edges move; the smallest side is 2 * touchSize, which is
			// 60 dp.
			float min = touchSize * 2;
			float w = Math.max(min, Math.min(imageRect.right - cropRect.left, cropRect.width() + dx));
			float h = Math.max(min, Math.min(imageRect.bottom - cropRect.top, cropRect.height() + dy));
			if (maintainAspectRatio)
				w = h = Math.min(Math.max(w, h), Math.min(imageRect.right - cropRect.left, imageRect.bottom - cropRect.top));
			cropRect.right = cropRect.left + w;
			cropRect.bottom = cropRect.top + h;
		}
	}
}
