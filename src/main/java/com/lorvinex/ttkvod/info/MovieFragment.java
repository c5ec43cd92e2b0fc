/*
 * Shows a movie's episodes as one flat list and routes clicks to the hosting screen's play
 * request. initView builds the adapter from a copy of playDatas, reversed while the movie's is_end
 * is 0. invitalData then pushes the download-state map and the playing id into that adapter, both
 * on resume through the base class and whenever the playing source changes. The adapter must exist
 * before invitalData can mark anything; until then the map is still loaded but not applied.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.qpstv.app.R;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.play.OnPlayingSourceChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * 单个页面Fragment
 */
public class MovieFragment extends MovieInfoBaseFragment implements
		OnPlayingSourceChangedListener {

	LinearLayout scrollViewRootLayout;

	ScrollView scrollView;

	ListView movieListView;
	MovieAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_movie;
	}

	@Override
	protected void initialize() {
	}

	@Override
	public void scrollTop() {
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void initView() {
		// Without both values no adapter is created, so later invitalData calls skip the adapter
		// updates.
		if (movieInfo == null || playDatas == null) {
			return;
		}

		if (type == MOVIE_INFO_TYPE || type == TRIBE_PLAYER_TYPE) {
			scrollViewRootLayout = (LinearLayout) findViewById(R.id.scrollViewRootLayout);
		}

		scrollView = (ScrollView) findViewById(com.selmeno.dlna.R.id.scrollView);

		movieListView = (ListView) findViewById(R.id.movieListView);
		// The list is copied so reversing it leaves the shared playDatas order untouched; e.g.
		// episodes 1, 2, 3 are shown as 3, 2, 1 while the movie is not finished.
		List<MoviePlayData.PlayData> tempPlayDatas = new ArrayList<MoviePlayData.PlayData>();
		if (movieInfo.getIs_end() == 0) {
			tempPlayDatas.addAll(playDatas);
			Collections.reverse(tempPlayDatas);
		} else {
			tempPlayDatas.addAll(playDatas);
		}
		adapter = new MovieAdapter(baseActivity, tempPlayDatas, type);
		movieListView.setAdapter(adapter);
		movieListView.setFocusable(false);
		movieListView.setOnItemClickListener(new OnTTKItemClickListener() {

			@Override
			public void OnTTKItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In the player, tapping the episode already playing only logs; in every other
				// case the row is marked playing and its source requested.
				if (adapter.getItem(position).getIsPlaying() == 1
						&& type == VEDIO_PLAYER_TYPE) {
					debugInfo("当前正在播放" + adapter.getItem(position).getExtra()
							+ "集");
				} else {
					adapter.setIsPlaying(position);
					requestPlaySource(adapter.getItem(position));
				}
			}
		});
	}

	@Override
	public void invitalData(final int id) {
		// The download map is read from the database off the main thread while it is null (each
		// resume clears it). Otherwise it is reused and only pushed with the id to the adapter.
		if (downMap == null) {
			// 检测数据库
			AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
				public void run() throws Exception {
					downMap = selectDown();
					if (adapter != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								adapter.setDownMap(downMap);
								adapter.setPlayId(id);
							}
						});
					}
				}
			});
		} else if (adapter != null) {
			adapter.setDownMap(downMap);
			adapter.setPlayId(id);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPlayingSourceChanged(int sourceId) {
		invitalData(sourceId);
	}
}
