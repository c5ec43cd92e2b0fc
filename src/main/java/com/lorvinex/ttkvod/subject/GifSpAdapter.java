/*
 * Binds a list of MovieInfo rows, showing each row's name, split score, tag, description and an
 * animated picture. getView reuses row views through a ViewHolder tag and fills the text fields.
 * It then asks the shared Universal Image Loader to fetch the picture. When loading completes, the
 * listener reloads the same URI's disk-cached file as a GifDrawable so the row animates. Each
 * row's progress bar shows while the loader works and hides on failure, cancel or completion. The
 * caller owns the list and must call notifyDataSetChanged after changing it.
 */
package com.lorvinex.ttkvod.subject;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class GifSpAdapter extends BaseAdapter {
	BaseActivity baseActivity;
	List<MovieInfo> lists;
	ImageLoader loader;
	DisplayImageOptions options;
	/**
	 * One builder serves all rows; each completed load sets its reuse target and source before
	 * building.
	 */
	GifDrawableBuilder mGifDrawableBuilder;
	public GifSpAdapter(BaseActivity baseActivity,List<MovieInfo> lists) {
		this.baseActivity = baseActivity;
		this.lists = lists;
		loader = ImageLoader.getInstance();
		// Shared by every row: the same placeholder for an empty URI, a failure and loading,
		// memory and disk caching, and exact scaling.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.empty_image);
		builder.showImageOnFail(R.drawable.empty_image);
		builder.showImageOnLoading(R.drawable.empty_image);
		// Without disk caching, findInCache in onLoadingComplete would find no file and the row
		// would keep a still bitmap.
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.considerExifParams(true);
		options = builder.build();
		mGifDrawableBuilder = new GifDrawableBuilder();
		
	}
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag; only new rows are inflated and
		// looked up.
		if(convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			holder = new ViewHolder();
			convertView = baseActivity.getLayoutView(R.layout.item_gif_sp_layout);
			holder.movieName =(TextView) convertView.findViewById(R.id.movieName);
			holder.bigPointText =(TextView) convertView.findViewById(R.id.bigPointText);
			holder.smallPointText =(TextView) convertView.findViewById(R.id.smallPointText);
			holder.tagText =(TextView) convertView.findViewById(R.id.tagText);
			holder.desText =(TextView) convertView.findViewById(R.id.desText);
			holder.gifImageView = (GifImageView) convertView.findViewById(R.id.gifImageView);
			holder.gifProgress = (ProgressBar) convertView.findViewById(R.id.gif_progress);
			convertView.setTag(holder);
			
		}
		// Final copy so the anonymous listener can capture it; it refers to the holder of the row
		// view being bound in this call.
		final ViewHolder tempHolder = holder;
		MovieInfo movieInfo =lists.get(position);
		
		holder.movieName.setText(movieInfo.getName());
		
		String pointString = String.valueOf(movieInfo.getPoint());
		
		// A point of 0 hides both score texts.
		if(movieInfo.getPoint()==0)
		{
			holder.bigPointText.setVisibility(View.GONE);
			holder.smallPointText.setVisibility(View.GONE);
		}
		else
		{
			holder.bigPointText.setVisibility(View.VISIBLE);
			holder.smallPointText.setVisibility(View.VISIBLE);
			// Everything but the last character of the string goes to the big text and the last
			// character to the small text, e.g. "8.5" gives "8." and "5"; a one-character string
			// leaves the big text empty.
			holder.bigPointText.setText(pointString.substring(0, pointString.length()-1));
			holder.smallPointText.setText(pointString.substring(holder.bigPointText.getText().toString().length(),pointString.length()));
		}
		holder.desText.setText(movieInfo.getDescription());
		holder.tagText.setText(movieInfo.getTag());
		// The loader first decodes the picture as a still bitmap; the listener below swaps in the
		// animated version.
		loader.displayImage(movieInfo.getPic(), holder.gifImageView,options,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				tempHolder.gifProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				tempHolder.gifProgress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				tempHolder.gifProgress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				tempHolder.gifProgress.setVisibility(View.GONE);
				try {
					if (mGifDrawableBuilder == null)
						mGifDrawableBuilder = new GifDrawableBuilder();

					// Replace the decoded bitmap with an animated GIF built from the disk-cached file
					GifImageView gifView = (GifImageView) view;
					// The lookup only finds a file once the loader has written this URI to its
					// disk cache, which cacheOnDisk(true) in the options allows.
					File gifFile = DiskCacheUtils.findInCache(imageUri,
							loader.getDiskCache());
					if (gifFile != null) {
						Drawable d = gifView.getDrawable();
						// The view's current drawable is passed only when it is a GifDrawable, so
						// the builder can reuse it; a bitmap or placeholder passes null.
						mGifDrawableBuilder.with(d instanceof GifDrawable ? (GifDrawable) d
								: null);
						mGifDrawableBuilder.from(gifFile);
						// FIT_XY stretches the GIF to fill the view bounds on both axes.
						gifView.setScaleType(ImageView.ScaleType.FIT_XY);
						gifView.setImageDrawable(mGifDrawableBuilder.build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		return convertView;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView movieName;
		TextView bigPointText;
		TextView smallPointText;
		TextView tagText;
		TextView desText;
		GifImageView gifImageView;
		ProgressBar gifProgress;
	}

}
