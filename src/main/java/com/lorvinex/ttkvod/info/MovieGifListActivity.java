/*
 * Lists a movie's animated comment entries and lets the user open each one in a detail screen.
 * initialize reads the movie id and start position from the intent, initView wires the list and
 * starts the request, and the response fills the shared lists that back the adapter. An edited
 * entry returned from the detail screen replaces the entry with the same id in place.
 */
package com.lorvinex.ttkvod.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qpstv.app.R;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.MovieManage;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.usercomment.CommentDetailActivity;
import com.lorvinex.ttkvod.usercomment.MovieCommentAdapter;
import com.lorvinex.ttkvod.usercomment.MovieCommentInfo;
import com.lorvinex.ttkvod.usercomment.MovieCommentListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有动画列表
 */
public class MovieGifListActivity extends BaseActivity {

	public static final String EXTRA_MOVIE_ID = "extra_movie_id";
	public static final String EXTRA_POSITION = "extraPosition";

	ListView listView;

	List<MovieCommentInfo> lists;
	MovieCommentAdapter movieCommentAdapter;

	int movieId;

	int position = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_movie_gif_list;
	}

	@Override
	protected void initialize() {
		// Row to scroll to the top once data arrives; it defaults to 0.
		position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		movieId = getIntent().getIntExtra(EXTRA_MOVIE_ID, 0);
		lists = new ArrayList<MovieCommentInfo>();
		movieCommentAdapter = new MovieCommentAdapter(that, lists, 0);
	}

	@Override
	protected void initView() {

		// An id of 0 is what a missing extra yields, so the screen closes before any request is
		// made.
		if (movieId == 0) {
			showMsg("id错误");
			finish();
			return;
		}

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(movieCommentAdapter);
		movieCommentAdapter.setIsMaxWidth(1);
		movieCommentAdapter.setIsShowMovieName(1);

		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new OnTTKItemClickListener() {

			@Override
			public void OnTTKItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					MovieCommentInfo movieCommentInfo = lists.get(position);
					debugError("movieCommentInfo = " + movieCommentInfo);
					Intent intent = new Intent(that, CommentDetailActivity.class);
					intent.putExtra("extraCommId", movieCommentInfo);
					// Request code 1924 must match the check in onActivityResult for the edited
					// entry to come back.
					startActivityForResult(intent, 1924);
				} catch (Exception ex) {
					debugError("open comment detail failed: " + ex);
				}
			}
		});

		// 加载数据
		requestEmit();
	}

	/**
	 * 处理吐槽
	 */
	private void requestEmit() {
		MovieManage.getInstance().getMovieGifList(movieId,
				new AbstractHttpRepsonse() {

					@Override
					public void onSucces(Object response, boolean isCache) {
						MovieCommentListData movieCommentListData = (MovieCommentListData) response;
						// A status other than 1 shows the server's error text and leaves the
						// current list untouched.
						if (movieCommentListData.getS() != 1) {
							showMsg(movieCommentListData.getErr_str());
						} else {
							lists.clear();
							lists.addAll(movieCommentListData.getD().getData());
							for (int i = 0; i < lists.size(); i++) {
								// Entries are stamped with the movie id here, so the entry passed
								// to the detail screen carries it.
								lists.get(i).setTarget_id(movieId);
							}
							movieCommentAdapter.notifyDataSetChanged();
							// 滚动到指定位置
							postDelayed(new Runnable() {

								@Override
								public void run() {
									// Runs 200 ms after the adapter is notified, giving the list
									// time to take the new rows before it jumps to position.
									listView.setSelectionFromTop(position, 0);
								}
							}, 200L);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1924 && resultCode == Activity.RESULT_OK) {
			MovieCommentInfo movieCommentInfo = (MovieCommentInfo) data
					.getSerializableExtra("extraCommId");

			// Every entry with a matching id is swapped for the returned one at the same index,
			// keeping list order.
			for (int i = 0; i < lists.size(); i++) {
				if (movieCommentInfo.getId() == lists.get(i).getId()) {

					lists.remove(i);
					lists.add(i, movieCommentInfo);
					movieCommentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
