/*
 * Shows a movie's play entries as text labels, highlighting the entry marked as playing and
 * showing a download icon for entries whose number appears in downMap. Types 0 and 6 use one item
 * layout with dark unselected text; any other type uses a second layout with white text.
 * setIsPlaying and setPlayId both rewrite every entry's isPlaying flag and then refresh the views.
 */
package com.lorvinex.ttkvod.info;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;
import java.util.Map;

public class MovieAdapter extends BaseAdapter {

	BaseActivity activity;
	List<MoviePlayData.PlayData> lists;
	int type;
	/**
	 * Keys are entry numbers from getNum; only whether a key is present matters, not its value.
	 */
	Map<Integer, Integer> downMap;
	public void setDownMap(Map<Integer, Integer> downMap) {
		this.downMap = downMap;
	}

	

	public MovieAdapter(BaseActivity activity, List<MoviePlayData.PlayData> lists,int type) {
		this.activity = activity;
		this.lists = lists;
		this.type=type;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public MoviePlayData.PlayData getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the entry's place in the list rather than the
		// entry itself.
		return position;
	}

	/**
	 * Clears every playing flag, then marks the entry at position; a negative position leaves no
	 * entry marked.
	 */
	public void setIsPlaying(int position) {
		for (MoviePlayData.PlayData playData : lists) {
			playData.setIsPlaying(0);
		}
		if (position >= 0)
			lists.get(position).setIsPlaying(1);
		notifyDataSetChanged();
	}
	/**
	 * Marks each entry whose id equals playId, so an unknown id clears them all and duplicate ids
	 * are all marked.
	 */
	public void setPlayId(int playId) {
		for (MoviePlayData.PlayData playData : lists) {
			if(playData.getId()==playId)
				playData.setIsPlaying(1);
			else
				playData.setIsPlaying(0);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses the row's ViewHolder when a recycled view is passed in, so findViewById runs only
		// for newly inflated rows.
		if (view == null) {
			view=activity.getLayoutView(type==0||type==6?R.layout.item_movie_page:R.layout.item_movie_page_video);
			holder = new ViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.pageText);
			holder.downIcon=(ImageView) view.findViewById(R.id.downIcon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.textView.setText(lists.get(position).getExtra());
		if (lists.get(position).getIsPlaying() == 1) {
			holder.textView.setBackgroundColor(activity.getResources().getColor(
					R.color.home_tab_selected));
			holder.textView.setTextColor(activity.getResources().getColor(
					R.color.white));
		} else {
			holder.textView.setBackgroundColor(Color.TRANSPARENT);
			holder.textView.setTextColor(activity.getResources().getColor(
					type==0||type==6?R.color.text_deep_content:R.color.white));
		}
		// When downMap is unset or the lookup throws, the catch hides the icon, so a recycled row
		// cannot keep an icon from an earlier entry.
		try {
			if(downMap.get(lists.get(position).getNum())!=null)
				holder.downIcon.setVisibility(View.VISIBLE);
			else
				holder.downIcon.setVisibility(View.GONE);
		} catch (Exception e) {
			holder.downIcon.setVisibility(View.GONE);
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		TextView textView;
		ImageView downIcon;
	}

}
