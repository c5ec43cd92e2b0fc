/*
 * Shows one movie category as a pull-to-refresh grid, filtered by sort order, tag, area and year
 * picked from rows of tappable menu labels. initialize reads the category type and starting
 * filters from the launching intent. initView finds the matching category config, builds a menu
 * row for each non-null filter list, wires refresh, paging and item taps, then calls referData for
 * the first page. referData copies the current filters into the shared paramsMap and restarts at
 * page 1; requestEmit adds the page number and sends the request, and its callback fills the list
 * and shows or hides the empty view. Menu taps change one filter field and call referData again.
 */
package com.lorvinex.ttkvod.Cate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshGridView;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieCateItem;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieList;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.home.MovieGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateListActivity extends BaseActivity {

	PullToRefreshGridView cateGridView;
	MovieCateItem movieCateItem;

	public static final String TYPE = "type";
	public static final String TAG = "tag";
	public static final String ORDER = "order";
	public static final String AREA = "area";

	/**
	 * Defaults to 0 when the intent has no extra; initView compares it with each config entry's
	 * type.
	 */
	int type = 0;
	String tag;
	/**
	 * Index of the selected sort label; a value of 100 turns on adapter.setUpShow when results
	 * arrive.
	 */
	int order;
	String area;
	int year = 1;//1默认全部
	MovieGridAdapter adapter;
	List<MovieInfo> lists;
	/**
	 * Reused for every request, so each put overwrites the previous value for that key instead of
	 * adding a new one.
	 */
	Map<String, Object> paramsMap;

	ViewGroup menuLayout;
	View emptyView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cate_list;
	}

	@Override
	protected void initialize() {

		lists = new ArrayList<>();

		paramsMap = new HashMap<>();

		type = getIntent().getIntExtra(TYPE, 0);
		tag = getIntent().getStringExtra(TAG);
		order = getIntent().getIntExtra(ORDER, 0);
		area = getIntent().getStringExtra(AREA);

		// Missing or empty extras become "" so the request map gets an empty string instead of
		// null.
		if (TextUtils.isEmpty(tag)) {
			tag = "";
		}

		if (TextUtils.isEmpty(area)) {
			area = "";
		}

	}

	/**
	 * Each accepted call resets paging, so the response replaces the grid contents instead of
	 * appending to them.
	 */
	public void referData() {

		// Calls within 1500 ms of the last accepted one are held back, and the timer then sends
		// one request with the filters chosen by then. The timer clears the flag, not the
		// response, so a slow reply does not hold back the next filter change.
		if (isRequest) {
			isRequestPending = true;
			return;
		}

		isRequest = true;

		postDelayed(new Runnable() {
			@Override
			public void run() {
				isRequest = false;
				if (isRequestPending) {
					isRequestPending = false;
					referData();
				}
			}
		}, 1500);

		// Filters are written here, and only requestEmit adds "page", so paging requests reuse the
		// filters from the last accepted referData.
		paramsMap.put("type", type);
		paramsMap.put("order", order);
		paramsMap.put("tag", tag);
		paramsMap.put("area", area);
		paramsMap.put("year", year);

		page = 1;
		requestEmit();

	}

	/**
	 * Maps a menu row's action (1 order, 2 tag, 3 area, 4 year) to its highlighted label; tap
	 * handlers use it to un-highlight the previous choice.
	 */
	Map<Integer, TextView> tempSelectMap = new HashMap<>();

	@Override
	protected void initView() {

		cateGridView = (PullToRefreshGridView) findViewById(R.id.cateGridView);
		menuLayout = (ViewGroup) findViewById(R.id.menuLayout);

		emptyView = findViewById(R.id.emptyView);

		// Takes the first config entry whose type matches. If none matches, movieCateItem stays
		// null and the first menu call below throws, so no rows are built.
		for (MovieCateItem m : TTKVodConfig.getDynamicConfig().getMovie_cate()) {
			if (m.getType() == type) {
				movieCateItem = m;
				break;
			}
		}

		// One catch covers all four rows, so an exception in one row also skips the rows after it.
		try {
			createScreenMenuItem(movieCateItem.getOrders(), 1);// 排序
			createScreenMenuItem(movieCateItem.getTags(), 2);// 类型
			createScreenMenuItem(movieCateItem.getAreas(), 3);// 地区
			createScreenMenuItem(movieCateItem.getYears(), 4);// 年代
			new ArrayList<>();
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuLayout.getLayoutParams().height = BitmapCondense.DIPtoPX(that, 180);

		cateGridView = (PullToRefreshGridView) findViewById(R.id.cateGridView);
		// BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
		cateGridView.setMode(PullToRefreshBase.Mode.BOTH);
		cateGridView.setShowIndicator(false);

		// The (false, true) arguments select only the footer's loading layout, so these labels
		// apply to pull-up loading.
		cateGridView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		cateGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");
		cateGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");

		adapter = new MovieGridAdapter(that, lists);
		adapter.setShowPoint(false);
		
		cateGridView.setAdapter(adapter);

		cateGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				debugError("列表状态变动 = " + i);

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				debugError("列表状态滚动 i =>" + i + " i1 =>" + i1 + " i2 =>" + i2);
				// The filter menu stays visible only while the first visible grid position is 0;
				// with item 3 at the top, for example, it is hidden.
				if (i == 0) {
					menuLayout.setVisibility(View.VISIBLE);
				} else {
					menuLayout.setVisibility(View.GONE);
				}
			}
		});

		cateGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {

				if (refreshView.isHeaderShown()) {
					page = 1;
					// 下拉刷新
					requestEmit();
				} else if (refreshView.isFooterShown()) {
					// Incremented before the request; onError steps it back if the load fails.
					page++;
					// 上拉加载更多
					requestEmit();
				}
			}
		});

		cateGridView.setOnItemClickListener(new OnTTKItemClickListener() {
			@Override
			public void OnTTKItemClick(AdapterView<?> adapterView, View view,
									   int i, long l) {
				goMovieInfo(adapter.getItem(i).getId());
			}

		});

		try {
			referData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int page = 1;
	boolean isRequest = false;
	boolean isRequestPending = false;

	/**
	 * Unlike referData, this has no 1500 ms guard, so pull gestures send their request at once.
	 */
	public void requestEmit() {

		paramsMap.put("page", page);

		MovieManage.getInstance().movieList(paramsMap, 0,
				new OnHttpResponseListener() {

					@Override
					public void onSucces(Object object, boolean isCache) {

							// On page 1 the old items are dropped before new ones are added, which
							// turns a refresh into a replacement.
							if (page == 1) {
								lists.clear();
								adapter.notifyDataSetChanged();
							}

							// Stops the pull spinner before checking the status, so it also stops
							// for failed responses.
							cateGridView.onRefreshComplete();

							MovieList movieList = (MovieList) object;

							// Any status other than 1 counts as failure and only the server
							// message is shown; on page 1 the grid stays empty after the clear
							// above.
							if (movieList.getS() != 1) {
								showMsg(movieList.getErr_str());
							} else {
								if (movieList.getD()!=null&&movieList.getD().getData()!=null) {
									lists.addAll(movieList.getD().getData());
									adapter.setUpShow(order == 100);
									adapter.notifyDataSetChanged();
									if (lists.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
									}else{
										emptyView.setVisibility(View.GONE);
									}
								} else {
									// With no data in the response, the empty view appears only
									// when nothing is left in the list from earlier pages.
									if (lists.size() == 0) {
										adapter.notifyDataSetChanged();
										emptyView.setVisibility(View.VISIBLE);
									} else {
										emptyView.setVisibility(View.GONE);
									}
								}
							}

					}

					@Override
					public void onError(String e) {
						// Undoes the page++ from a load-more, so the next pull asks for the same
						// page again; page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						cateGridView.onRefreshComplete();
					}

					@Override
					public void onNetDisconnect() {
						onError(null);
					}
				});
	}

	/**
	 * Builds one menu row with a label per string. Order is highlighted by index matching order,
	 * area by text matching area (or the first label when area is empty), and tag and year by
	 * their first label.
	 */
	public void createScreenMenuItem(final List<String> lists,
									 final int action) {
		if (lists == null) {
			return;
		}
		View view = getLayoutView(R.layout.cate_scorll_menu_layout);
		ViewGroup menuGroup = (ViewGroup) view
				.findViewById(R.id.cateMenuLayout);

		for (int i = 0; i < lists.size(); i++) {

			View view1 = getLayoutView(R.layout.cate_menu_item);
			final TextView menuItemText = (TextView) view1
					.findViewById(R.id.menuItemText);
			menuItemText.setText(lists.get(i));
			menuGroup.addView(view1);

			// Copied into a final local so the click handler records the position of this label.
			final int index = i;

			if (action == 1) {
				if (order == i) {
					tempSelectMap.put(action, menuItemText);
					menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
					menuItemText.setTextColor(getResources().getColor(
							R.color.home_tab_selected));
				}
			} else if (action == 3) {
				if (!TextUtils.isEmpty(area)) {
					if (area.equals(lists.get(i))) {
						tempSelectMap.put(action, menuItemText);
						menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
						menuItemText.setTextColor(getResources().getColor(
								R.color.home_tab_selected));
					}
				} else {
					if (i == 0) {
						tempSelectMap.put(action, menuItemText);
						menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
						menuItemText.setTextColor(getResources().getColor(
								R.color.home_tab_selected));
					}
				}
			} else {
				if (i == 0) {
					tempSelectMap.put(action, menuItemText);
					menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
					menuItemText.setTextColor(getResources().getColor(
							R.color.home_tab_selected));
				}
			}

			view1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Tapping the label that is already selected returns early, so no request is
					// sent.
					if (tempSelectMap.get(action) != null) {
						if (tempSelectMap.get(action) == menuItemText) {
							return;
						}

						tempSelectMap.get(action).setTextColor(
								getResources().getColor(R.color.text_deep_content));
						tempSelectMap.get(action).setBackgroundResource(0);
					}

					menuItemText.setTextColor(getResources().getColor(
							R.color.home_tab_selected));
					menuItemText
							.setBackgroundResource(R.drawable.cate_select_bg);

					tempSelectMap.put(action, menuItemText);

					// Order is stored as the label's index, while tag and area store the label
					// text itself.
					if (action == 1) {// 排序
						order = index;
					} else if (action == 2) {// 类型
						tag = lists.get(index);
					} else if (action == 3) {// 地区
						area = lists.get(index);
					} else if (action == 4){
						//年代
						year = 1;
						try {
							year = Integer.parseInt(lists.get(index));
						} catch (Exception e) {
						}
					}

					// This goes through the 1500 ms guard. A tap right after another is sent when
					// the guard's timer runs out.
					referData();
				}
			});

		}
		// Rows are appended in call order, so sorting appears first and year last.
		menuLayout.addView(view);

	}

}
