/*
 * Grid adapter for a ranked movie list: each cell shows its 1-based rank, the name and optionally
 * the score, and the first three ranks get their own badge drawables.
 */
package com.lorvinex.ttkvod.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class HotSearchGridAdapter extends BaseAdapter{

	private List<MovieInfo> movieList;
	private BaseActivity baseActivity;
	/**
	 * Read once in the constructor; getView does not use it.
	 */
	private final int THEME_COLOR;
	private boolean isShowPoint = true;
	
	public HotSearchGridAdapter(BaseActivity baseActivity,List<MovieInfo> movieList) {
		this.baseActivity = baseActivity;
		this.movieList = movieList;
		THEME_COLOR = baseActivity.getResources().getColor(R.color.search_theme_color);
	}
	
	public void setShowPoint(boolean isShowPoint) {
		this.isShowPoint = isShowPoint;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty here, while getItem and getView index the list directly.
		return movieList==null?0:movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}
	
	public MovieInfo getMovieInfo(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are inflated once and reused; their views are looked up again on every call.
		if(convertView==null){
			convertView = baseActivity.getLayoutView(R.layout.item_hot_search_layout);
		}
		
		MovieInfo movieInfo = movieList.get(position);
		
		TextView movieNumber = (TextView) convertView.findViewById(R.id.numText);
		TextView movieName = (TextView) convertView.findViewById(R.id.movieName);
		TextView moviePoint = (TextView) convertView.findViewById(R.id.moviePoint);
		LinearLayout parentLayout = (LinearLayout) convertView.findViewById(R.id.parentLayout);
		if(isShowPoint){
			moviePoint.setVisibility(View.VISIBLE);
		}else{
			// With the score hidden, the cell gets 10 dp of padding on each side, converted to
			// pixels by BitmapCondense.DIPtoPX.
			moviePoint.setVisibility(View.GONE);
			int hps = BitmapCondense.DIPtoPX(baseActivity, 10);
			int vps = BitmapCondense.DIPtoPX(baseActivity, 10);
			parentLayout.setPadding(hps, vps, hps, vps);
		}
		// The score is filled in even when hidden; appending an empty string turns it into text.
		moviePoint.setText(movieInfo.getPoint()+"");
		
		
		movieNumber.setText(String.valueOf(position + 1));
		movieName.setText(movieInfo.getName());
		// Positions 0, 1 and 2 show ranks 1 to 3 with their own badges; position 3 onward shares
		// hot_num_other.
		switch (position){
			case 0:
				movieNumber.setBackgroundResource(R.drawable.hot_num_1);
				break;
			case 1:
				movieNumber.setBackgroundResource(R.drawable.hot_num_2);
				break;
			case 2:
				movieNumber.setBackgroundResource(R.drawable.hot_num_3);
				break;
			default:
				movieNumber.setBackgroundResource(R.drawable.hot_num_other);
				break;
		}

		return convertView;
	}

	
	
}
