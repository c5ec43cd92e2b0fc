/*
 * Queries the media store for image file paths on a new thread, then shows them as square
 * thumbnails one third of the screen width across. The paths list is the single source for both
 * the adapter and the click handler. It is replaced only inside the Runnable handed to post, after
 * the whole query ends, and the adapter is then notified.
 */
package com.lorvinex.ttkvod.image;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinex.ttkvod.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures on the device's storage, newest first. Tapping one returns its file path as
 * "path" with result code 2.
 */
public class ChooseImageActivity extends BaseActivity {

	/** 选择图片后的返回码 */
	private static final int RESULT_CHOOSE = 2;

	/**
	 * A grid position indexes the same entry for the adapter and the click listener.
	 */
	private final List<String> paths = new ArrayList<>();
	private ImageAdapter adapter;
	private TextView emptyText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choose_image;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyText = (TextView) findViewById(R.id.chooseEmptyText);
		GridView gridView = (GridView) findViewById(R.id.chooseGrid);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("path", paths.get(position));
				setResult(RESULT_CHOOSE, data);
				finish();
			}
		});
		loadImages();
	}

	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query fills a new list off the main thread, so paths is never touched until
				// the posted Runnable runs.
				final List<String> found = queryImages();
				post(new Runnable() {
					@Override
					public void run() {
						paths.clear();
						paths.addAll(found);
						adapter.notifyDataSetChanged();
						// The empty text also shows when the query failed, because queryImages
						// then returns an empty list.
						emptyText.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		}).start();
	}

	private List<String> queryImages() {
		List<String> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists are skipped, so each cell points at a real
				// file.
				if (path != null && new File(path).exists())
					list.add(path);
			}
		} catch (Exception e) {
			debugError(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(that);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each new cell is a square one third of the screen width.
				int size = getScreenWidth() / 3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), imageView,
					application.imageOption());
			return imageView;
		}
	}
}
