/*
 * Shows a grid of movies for one tab of the host activity. The activity pushes data in through
 * setLists, and tapping a cell opens that movie's details through the host activity.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.home.MovieGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActorFragment extends BaseFragment{

	GridView listView;
	List<MovieInfo> lists;
	MovieGridAdapter adapter;
	View emptyView;
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_actor;
	}

	@Override
	protected void initialize() {
		lists = new ArrayList<MovieInfo>();
		// The adapter keeps a reference to lists, so setLists must change this same list in place
		// rather than replace it.
		adapter = new MovieGridAdapter(baseActivity, lists);
	}

	@Override
	protected void initView() {
		emptyView = findViewById(R.id.emptyView);
		listView = (GridView) findViewById(R.id.movieGridView);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				baseActivity.goMovieInfo(adapter.getItem(position).getId());
			}
		});
	}

	public void setLists(List<MovieInfo> data) {
		// Copies data into the fragment's own list, so later changes to the caller's list do not
		// reach the grid until setLists is called again; data must not be null.
		lists.clear();
		lists.addAll(data);
		adapter.notifyDataSetChanged();
	}

}
