/*
 * Shows the current user's favourite movies in a list that can be filtered by name and switched
 * into an edit mode for deleting several at once. After a background restore of stored favourites,
 * onCreate loads the list from the server when logged in, or from the local FavMovieModel
 * otherwise. Both paths fill the shared lists field, which backs the main adapter. Broadcasts
 * under FAV_ACTION add or remove single entries. Deletion goes to the server when logged in and to
 * the local model otherwise, and initDeleteData then drops the selected rows and resets the edit
 * controls.
 */
package com.lorvinex.ttkvod.fav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.FavoriteMovies;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.MyDBHelper;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavActivity extends BaseActivity {

	/**
	 * Action registered in initialize; broadcasts sent under it are handled by onTTKReceive.
	 */
	public final static String FAV_ACTION = "com.lorvinex.fav.action";

	FavMovieModel favMovieModel;

	TextView clearFavBtn;
	View deleteBtn;
	ListView favListView;
	/**
	 * Backing list of the main adapter, in display order. Filtered adapters hold the same
	 * MovieInfo objects, so a selection made while a filter is active is also counted here.
	 */
	List<MovieInfo> lists;
	FavSelectAdapter adapter;
	/**
	 * 1 while edit mode is on (a tap toggles a row's selection), 0 otherwise.
	 */
	int isSelect;
	View emptyView;
	TextView selectAll,deleteAll;
	View selectMenuLayout;
	View loginLayout;
	EditText search_input;
	View search_empty_view;
	/**
	 * Adapter over the filtered subset, rebuilt on each non-blank search; the main adapter is put
	 * back when the search is cleared.
	 */
	FavSelectAdapter favSelectAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fav;
	}

	@Override
	protected void initialize() {
		registerTTKBroadcast(FAV_ACTION);

		// Locally stored favourites are kept per user id.
		favMovieModel = new FavMovieModel(this, TTKVodConfig.getUserId());

		clearFavBtn = (TextView) findViewById(R.id.clearFavBtn);

		// Must exist before initView builds the main adapter over it.
		lists = new ArrayList<MovieInfo>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The restore runs off the main thread, but onPostExecute runs on the main thread and uses
		// adapter and search_input, so initView must have run by then.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 还原收藏记录
				MyDBHelper.restoreFavMovie(FavActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Logged-in users get the server list; everyone else gets the local one.
				if (UserHelper.isLogin(FavActivity.this, false)) {
					getFavListFromNet();
				} else {
					getFavListFromDatebase();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

	}

	/**
	 * Appends the local favourites and then reverses the whole list, so the last row returned by
	 * select() shows first. For example, [A, B, C] is shown as C, B, A. The edit button and search
	 * box are enabled only when at least one row exists.
	 */
	private void getFavListFromDatebase() {
		List<MovieInfo> data = favMovieModel.select();
		if (data != null) {
			lists.addAll(data);
			Collections.reverse(lists);
		}
		adapter.notifyDataSetChanged();
		
		if (lists.size() > 0) {
			clearFavBtn.setEnabled(true);
			search_input.setEnabled(true);
		}else{
			clearFavBtn.setEnabled(false);
			search_input.setEnabled(false);
		}
	}

	/**
	 * On status 1 with data, the server entries are turned into rows by getMovieInfos and added
	 * the same way as on the local path; any other status shows the server's error text. The
	 * disconnect and error callbacks leave the list unchanged.
	 */
	private void getFavListFromNet() {
		MovieManage.getInstance().favoriteMovieList(
				new OnHttpResponseListener() {

					@Override
					public void onSucces(Object response, boolean isCache) {
						FavoriteMovies favoriteMovies = (FavoriteMovies) response;
						if (favoriteMovies.getS() == 1 && favoriteMovies.getD() != null) {

							List<FavoriteMovies.FavoriteMoviesData> data = favoriteMovies
									.getD().getData();
							List<MovieInfo> infos = getMovieInfos(data);
							if (infos != null) {
								lists.addAll(infos);
								Collections.reverse(lists);
							}
							adapter.notifyDataSetChanged();
							if (lists.size() > 0) {
								search_input.setEnabled(true);
								clearFavBtn.setEnabled(true);
							} else {
								clearFavBtn.setEnabled(false);
								search_input.setEnabled(false);
							}
						} else {
							showMsg(favoriteMovies.getErr_str());
						}
					}

					@Override
					public void onNetDisconnect() {

					}

					@Override
					public void onError(String error) {

					}
				});
	}

	/**
	 * Builds one MovieInfo per server entry holding only its id and favourite time, and returns
	 * null for a null or empty list so the caller adds nothing. Picture, name, tag, mark, type and
	 * status are filled in later by the UserDataManager callback, which captures each MovieInfo
	 * and skips a null result.
	 */
	private List<MovieInfo> getMovieInfos(List<FavoriteMovies.FavoriteMoviesData> data) {
		if (data == null || data != null && data.size() == 0)
			return null;
		List<MovieInfo> infos = new ArrayList<MovieInfo>(data.size());
		for (FavoriteMovies.FavoriteMoviesData d : data) {
			final MovieInfo movieInfo = new MovieInfo();
			movieInfo.setId(d.getMid());
			movieInfo.setFavTime(d.getFavorite_time());
			infos.add(movieInfo);

			UserDataManager.getInstance().getMovieInfo(movieInfo.getId(),
					new UserDataManager.OnMovieResponse() {

						@Override
						public void onMovie(MovieInfo info) {
							if (info == null)
								return;
							movieInfo.setPic(info.getPic());
							movieInfo.setName(info.getName());
							movieInfo.setTag(info.getTag());
							movieInfo.setMark(info.getMark());
							movieInfo.setType(info.getType());
							movieInfo.setStatus(info.getStatus());
						}
					});
		}
		return infos;
	}

	/**
	 * Applies one change carried by a FAV_ACTION broadcast. Type 1 removes the entry with the same
	 * id; type 2 removes any existing copy and inserts it at the top. A missing movieInfo or type
	 * 0 does nothing, and any other type only refreshes the controls.
	 */
	@Override
	protected void onTTKReceive(Context context, Intent intent) {
		super.onTTKReceive(context, intent);
		int type = intent.getIntExtra("type", 0);
		MovieInfo movieInfo = (MovieInfo) intent
				.getSerializableExtra("movieInfo");
		if (movieInfo != null && type != 0) {
			switch (type) {
			case 1:
				// 删除
				for (MovieInfo mi : lists) {
					if (mi.getId() == movieInfo.getId()) {
						lists.remove(mi);
						// Breaking right after the removal ends the for-each before it steps over
						// the changed list.
						break;
					}
				}
				break;
			case 2:
				// 添加
				for (MovieInfo mi : lists) {
					if (mi.getId() == movieInfo.getId()) {
						lists.remove(mi);
						break;
					}
				}
				// Stored in seconds; for example, 1,500,250 ms gives 1500. The adapter formats
				// this value as yyyy-MM-dd.
				movieInfo
						.setFavTime((int) (System.currentTimeMillis() / 1000l));
				lists.add(0, movieInfo);
				break;
			default:
				break;
			}
			
			if (lists.size() > 0) {
				clearFavBtn.setEnabled(true);
				search_input.setEnabled(true);
			} else {
				clearFavBtn.setEnabled(false);
				search_input.setEnabled(false);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds the views and wires the search, item click, edit, select-all, delete and login
	 * handlers. The main adapter is built over the shared lists, so later list changes appear
	 * after notifyDataSetChanged.
	 */
	@Override
	protected void initView() {
		favListView = (ListView) findViewById(R.id.favListView);

		emptyView = findViewById(R.id.emptyView);
		// The empty view follows the current adapter's row count.
		favListView.setEmptyView(emptyView);

		adapter = new FavSelectAdapter(this, lists);
		favListView.setAdapter(adapter);

		selectMenuLayout = findViewById(R.id.selectMenuLayout);
		selectAll = (TextView) findViewById(R.id.selectAll);
		deleteAll = (TextView) findViewById(R.id.deleteAll);
		loginLayout = findViewById(R.id.loginLayout);
		search_input = (EditText) findViewById(R.id.searchInput);
		search_empty_view = findViewById(R.id.searchEmptyView);
		deleteBtn = findViewById(R.id.deleteBtn);
		search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit. Blank input or an empty list restores the main adapter and
				// the edit button; otherwise the list is filtered and the edit button is hidden.
				String sInput = search_input.getText().toString().trim();

				if (TextUtils.isEmpty(sInput)) {
					deleteBtn.setVisibility(View.GONE);
				} else {
					deleteBtn.setVisibility(View.VISIBLE);
				}

				if (TextUtils.isEmpty(sInput) || lists.size() == 0) {
					favListView.setAdapter(adapter);

					clearFavBtn.setVisibility(View.VISIBLE);
					search_empty_view.setVisibility(View.GONE);
				} else {
					clearFavBtn.setVisibility(View.INVISIBLE);
					// Case-sensitive substring match on the name, and rows without a name never
					// match. For example, input "ab" keeps "xabx" but not "AB".
					List<MovieInfo> searchList = new ArrayList<MovieInfo>();
					for (MovieInfo movieInfo : lists) {
						if (movieInfo.getName() != null && movieInfo.getName().indexOf(sInput) != -1) {
							searchList.add(movieInfo);
						}
					}

					if (searchList.size() == 0) {
						search_empty_view.setVisibility(View.VISIBLE);
					} else {
						search_empty_view.setVisibility(View.GONE);
					}

					// A new adapter is assigned for every search, so when nothing matches the
					// list shows no rows and only the empty view is shown.
					favSelectAdapter = new FavSelectAdapter(that,
							searchList);
					favSelectAdapter.setIsSelect(isSelect);
					favListView.setAdapter(favSelectAdapter);

				}
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_input.setText("");
			}
		});

		favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap toggles the row's selection flag and refreshes the counts.
				// Otherwise it opens the movie details, taking the row from the filtered adapter
				// when search text exists and from lists when it doesn't.
				if (isSelect == 1) {
					// Under a name filter the row tapped belongs to the filtered adapter.
					MovieInfo tapped = (MovieInfo) parent.getItemAtPosition(position);
					if (tapped.getIsFavSelect() == 1) {
						tapped.setIsFavSelect(0);
					} else {
						tapped.setIsFavSelect(1);
					}
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();

					initSelectNum();
				} else if (search_input.getText().toString().toString().length() > 0) {
					Intent intent = new Intent(that,
							MovieBaseActivity.class);
					intent.putExtra("movieId", ((MovieInfo) parent.getItemAtPosition(position)).getId());
					intent.putExtra("isCanPlay", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(that,
							MovieBaseActivity.class);
					// With no filter the main adapter shows lists in order, so position indexes
					// lists directly.
					intent.putExtra("movieId", lists.get(position).getId());
					intent.putExtra("isCanPlay", 1);
					startActivity(intent);
				}
			}
		});

		// 编辑
		clearFavBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				// Leaving edit mode hides the menu and keeps the flags as they are. Entering it
				// clears every flag first, so the delete label starts without a count.
				if (isSelect == 1) {
					isSelect = 0;
					clearFavBtn.setText("编辑");
					selectMenuLayout.setVisibility(View.GONE);
				} else {
					selectMenuLayout.setVisibility(View.VISIBLE);
					isSelect = 1;
					clearFavBtn.setText("取消");

					for (MovieInfo movieInfo : lists) {
						movieInfo.setIsFavSelect(0);
					}
					deleteAll.setText("删除");
					deleteAll.setTextColor(getResources().getColor(
							R.color.text_shallow_content));
					selectAll.setTextColor(getResources().getColor(
							R.color.text_deep_content));
				}

				adapter.setIsSelect(isSelect);
				adapter.notifyDataSetChanged();
			}
		});

		// 选择全部
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Marks every row in lists, including rows hidden by an active filter.
				for (MovieInfo movieInfo : lists) {
					movieInfo.setIsFavSelect(1);
				}
				adapter.notifyDataSetChanged();
				initSelectNum();
			}
		});

		// 删除收藏
		deleteAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when no row is selected; otherwise deletion waits for
				// confirmation in the dialog.
				int selectNum = 0;
				for (MovieInfo movieInfo : lists) {
					if (movieInfo.getIsFavSelect() == 1)
						selectNum++;
				}

				if (selectNum != 0) {
					TextDialog dialog = new TextDialog.Builder(FavActivity.this)
							.setMessage("确定删除所选收藏？")
							.setTitle("提示")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Selected ids are joined with spaces and then turned
											// into a comma list. For example, ids 3, 7 and 12 give
											// "3 7 12 ", which becomes "3,7,12".
											String mid = "";
											for (MovieInfo movieInfo : lists) {
												if (movieInfo
														.getIsFavSelect() == 1) {
													mid += movieInfo.getId()
															+ " ";
												}
											}

											mid = mid.trim()
													.replaceAll(" ", ",");
											deleteAll(mid);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					dialog.show();
				}
			}
		});

		if (!UserHelper.isLogin(that, false)) {
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.GONE);
		}

		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				if (!UserHelper.isLogin(that, true)) {

				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Rechecked each time the screen comes back to the front, so the login prompt follows the
		// current login state.
		if (!UserHelper.isLogin(null, false)) {
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * Counts the selected rows in lists to label the delete button; for example, 2 selected gives
	 * 删除(2). Select-all is greyed out when the count equals the row count, which also holds when
	 * both are zero.
	 */
	public void initSelectNum() {
		int selectNum = 0;
		for (MovieInfo movieInfo : lists) {
			if (movieInfo.getIsFavSelect() == 1)
				selectNum++;
		}
		if (selectNum == 0) {
			deleteAll.setText("删除");
			deleteAll.setTextColor(getResources().getColor(
					R.color.text_shallow_content));
		} else {
			deleteAll.setText("删除(" + selectNum + ")");
			deleteAll.setTextColor(getResources().getColor(
					R.color.home_tab_selected));
		}

		if (selectNum == lists.size()) {
			selectAll.setTextColor(getResources().getColor(
					R.color.text_shallow_content));
		} else {
			selectAll.setTextColor(getResources().getColor(
					R.color.text_deep_content));
		}
	}

	/**
	 * When logged in, the comma list goes to the server, and rows are dropped by initDeleteData
	 * only on status 1. When logged out, each selected row is deleted from the local model and
	 * from lists at once, and initDeleteData then only refreshes the display.
	 */
	public void deleteAll(String mid) {
		if (UserHelper.isLogin(this, false)) {

			MovieManage.getInstance().deleteFavorite(mid,
					new OnHttpResponseListener() {

						@Override
						public void onSucces(Object response, boolean isCache) {
							BaseEntity baseEntity = (BaseEntity) response;
							if (baseEntity.getS() == 1) {
								initDeleteData();
							} else {
								showMsg(baseEntity.getErr_str());
							}
						}

						@Override
						public void onNetDisconnect() {

						}

						@Override
						public void onError(String error) {

						}
					});
		} else {

			int len = lists.size();
			for (int i = 0; i < len; i++) {
				if (lists.get(i).getIsFavSelect() == 1) {
					favMovieModel.delete(lists.get(i).getId());
					// Decrementing len and i after a removal rechecks the index that the next row
					// just moved into. For example, [A*, B*, C] removes A, revisits index 0,
					// removes B, and leaves [C].
					lists.remove(i);
					len--;
					i--;
				}
			}
			initDeleteData();
		}
	}

	/**
	 * Removes rows still flagged as selected, using the same index rewind, then refreshes. When
	 * nothing remains, it leaves edit mode, disables search and edit, and shows the empty view.
	 * The delete label is reset either way.
	 */
	public void initDeleteData() {
		int len = lists.size();
		for (int i = 0; i < len; i++) {
			if (lists.get(i).getIsFavSelect() == 1) {
				lists.remove(i);
				len--;
				i--;
			}
		}

		adapter.notifyDataSetChanged();
		// An active name filter is applied again to the rows that are left.
		if (search_input.getText().length() > 0) search_input.setText(search_input.getText().toString());

		if (lists.size() == 0) {
			search_input.setEnabled(false);
			clearFavBtn.setEnabled(false);

			clearFavBtn.setText("编辑");
			isSelect = 0;
			adapter.setIsSelect(isSelect);
			emptyView.setVisibility(View.VISIBLE);
			selectMenuLayout.setVisibility(View.GONE);
		}
		deleteAll.setText("删除");
		deleteAll.setTextColor(getResources().getColor(
				R.color.text_shallow_content));
	}
}
