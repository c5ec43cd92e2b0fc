/*
 * initialize reads the picture list and flags from the launching intent. initView finds the pager,
 * the counter and the delete button, then fills the pager. The same list object is passed to the
 * adapter, shrunk by deleteCurrent before the adapter is rebuilt, and returned by finish when
 * deletion was allowed.
 */
package com.lorvinex.view.crop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvinex.ttkvod.BaseActivity;
import com.qpstv.app.R;

import java.util.ArrayList;

/**
 * Pages through the pictures given in "images", starting at "EXTRA_POSITION". With
 * "EXTRA_can_delete" the current picture can be removed, and the remaining list is returned as
 * "images" with RESULT_OK. "can_operate" (default true) allows saving a picture by long press.
 */
public class ImageGalleryActivity extends BaseActivity {

	private static final String EXTRA_IMAGES = "images";
	private static final String EXTRA_POSITION = "EXTRA_POSITION";
	private static final String EXTRA_CAN_OPERATE = "can_operate";
	private static final String EXTRA_CAN_DELETE = "EXTRA_can_delete";

	private ArrayList<String> images;
	private boolean canOperate;
	private boolean canDelete;
	private ViewPager viewPager;
	private TextView indexText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_gallery;
	}

	@Override
	protected void initialize() {
		Intent intent = getIntent();
		images = intent.getStringArrayListExtra(EXTRA_IMAGES);
		// A missing extra becomes an empty list, so the size checks and the returned result never
		// see null.
		if (images == null)
			images = new ArrayList<>();
		canOperate = intent.getBooleanExtra(EXTRA_CAN_OPERATE, true);
		canDelete = intent.getBooleanExtra(EXTRA_CAN_DELETE, false);
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.galleryPager);
		indexText = (TextView) findViewById(R.id.galleryIndexText);
		View deleteBtn = findViewById(R.id.galleryDeleteBtn);
		deleteBtn.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		setPages(position);
	}

	private void setPages(int position) {
		// A fresh adapter is built each time because the list may have changed, and setCurrentItem
		// without animation jumps straight to the page.
		GalleryAdapter adapter = new GalleryAdapter(this, images);
		adapter.setCanOperate(canOperate);
		viewPager.setAdapter(adapter);
		// The start position is clamped to the list. For example, position 5 with 3 pictures shows
		// the third, and with no pictures the position becomes 0.
		if (position >= images.size())
			position = images.size() - 1;
		if (position < 0)
			position = 0;
		viewPager.setCurrentItem(position, false);
		showIndex(position);
	}

	private void showIndex(int position) {
		// The counter is one-based, so position 1 of 5 shows "2/5"; it is empty when there are no
		// pictures.
		indexText.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
	}

	/**
	 * Removes the picture shown; when none is left the gallery closes.
	 */
	private void deleteCurrent() {
		if (images.isEmpty())
			return;
		int position = viewPager.getCurrentItem();
		// After removing at position p, setPages reopens at p, which now holds the next picture,
		// or is clamped to the new last one if the removed picture was last.
		images.remove(position);
		if (images.isEmpty()) {
			finish();
			return;
		}
		setPages(position);
	}

	@Override
	public void finish() {
		// A result is set whenever deletion was enabled, even if nothing was deleted; otherwise
		// the caller gets the activity's default result.
		if (canDelete) {
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_IMAGES, images);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
