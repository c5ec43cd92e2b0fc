/*
 * Adapter for a slide list of favourite movies: each row has the favourite item layout in front
 * and a delete layout on the right back side. getView binds a MovieInfo's picture, name, tag, mark
 * and favourite date. Tapping the delete text passes the row's position and movie to the listener
 * given to setOnDeleteClickListener.
 */
package com.lorvinex.ttkvod.fav;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.slidelist.SlideBaseAdapter;
import com.lorvinex.view.slidelist.SlideListView;

import java.util.List;

public class FavAdapter extends SlideBaseAdapter{


	BaseActivity activity;
	
	List<MovieInfo> lists;
	
	ImageLoader loader;
	 DisplayImageOptions options;
	/**
	 * Keeps the caller's list rather than a copy, so the caller's changes show after
	 * notifyDataSetChanged; image options come from the activity's application.
	 */
	public FavAdapter(BaseActivity activity,List<MovieInfo> lists) {
		super(activity);
		this.activity = activity;
		this.lists=lists;
		loader = ImageLoader.getInstance();
		options = activity.application.imageOption();
	}
	
	

	OnDeleteClickListener mOnDeleteClickListener;
	
	public void setOnDeleteClickListener(OnDeleteClickListener monDeleteClickListener) {
		mOnDeleteClickListener=monDeleteClickListener;
	}



	@Override
	public int getFrontViewId(int position) {
		return R.layout.item_fav_layout;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return 0;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.message_delete_layout;
	}

	@Override
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		return super.getSlideModeInPosition(position);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieInfo movieInfo=lists.get(position);
		ViewHolder holder;
		// A new row is built through createConvertView, with its views cached in a ViewHolder set
		// as its tag; recycled rows reuse that holder.
		if(convertView==null){
			convertView=createConvertView(position);
			holder=new ViewHolder();
			holder.movieFavImage=(ImageView) convertView.findViewById(R.id.movieFavImage);
			holder.favMovieName=(TextView) convertView.findViewById(R.id.favMovieName);
			holder.favMovieTag=(TextView) convertView.findViewById(R.id.favMovieTag);
			holder.favMovieTime=(TextView) convertView.findViewById(R.id.favMovieTime);
			holder.deleteText=(TextView) convertView.findViewById(R.id.deleteText);
			holder.movieMark=(TextView)convertView.findViewById(R.id.movieMark);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		loader.displayImage(movieInfo.getPic(), holder.movieFavImage,options);
		holder.favMovieName.setText(movieInfo.getName());
		holder.favMovieTag.setText(movieInfo.getTag().trim());
		// favTime is formatted as yyyy-MM-dd by ComputingTime; FavActivity stores this value in
		// seconds.
		holder.favMovieTime.setText(ComputingTime.getInitTime("yyyy-MM-dd", movieInfo.getFavTime()));
		// A new DeleteClick is made on every bind, so a recycled row reports its current position
		// and movie.
		holder.deleteText.setOnClickListener(new DeleteClick(position, movieInfo));
		MovieConfig.initMark(holder.movieMark, movieInfo);
		return convertView;
	}
	
	class ViewHolder{
		
		ImageView movieFavImage;
		TextView favMovieName;
		TextView favMovieTag;
		TextView movieMark;
		TextView favMovieTime;
		TextView deleteText;
	}
	
	
	public interface OnDeleteClickListener{
		
		public void onDelete(int position,MovieInfo movieInfo);
	}
	
	class DeleteClick implements View.OnClickListener{
		
		int position;
		MovieInfo movieInfo;
		public DeleteClick(int position,MovieInfo movieInfo) {
			this.position=position;
			this.movieInfo=movieInfo;
		}

		@Override
		public void onClick(View v) {
			// With no listener set, the tap does nothing.
			if(mOnDeleteClickListener!=null){
				mOnDeleteClickListener.onDelete(position, movieInfo);
			}
		}
	}

}
