/*
 * Shows one category's movies in a pull-to-refresh grid whose filters are read from the host
 * CateActivity's selected menu labels in tempBfSelectMap. setType sets the category before the
 * view is built; initView wires the grid, shows the progress dialog and calls referData.
 * referData, guarded by a 1500 ms flag, turns the five selected labels into request parameters and
 * restarts at page 1. requestEmit adds the page number and sends the request; both callbacks
 * dismiss the dialog, and a successful one replaces or appends to the list and toggles the empty
 * view.
 */
package com.lorvinex.ttkvod.Cate;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshGridView;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieList;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.home.MovieGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateListFragment extends BaseFragment {

	int type;
	String tag;
	PullToRefreshGridView cateGridView;
	MovieGridAdapter adapter;
	List<MovieInfo> lists;
	View emptyView;

	long clickTime = 0L;

	/**
	 * A tag of "全部" is stored as an empty string; any other value is kept as given.
	 */
	public void setType(int type, String tag) {
		this.type = type;
		if ("全部".equals(tag)) {
			this.tag = "";
		} else {
			this.tag = tag;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_cate_list;
	}

	@Override
	protected void initialize() {

		paramsMap = new HashMap<>();

		lists = new ArrayList<>();
	}

	@Override
	protected void initView() {

		emptyView = findViewById(R.id.emptyView);

		cateGridView = (PullToRefreshGridView) findViewById(R.id.cateGridView);
		cateGridView.setMode(PullToRefreshBase.Mode.BOTH);
		cateGridView.setShowIndicator(false);

		cateGridView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		cateGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");
		cateGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");

		adapter = new MovieGridAdapter(baseActivity, lists);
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
			}
		});

		cateGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {

				if (refreshView.isHeaderShown()) {
					// 下拉刷新
					page = 1;
					requestEmit();
				} else if (refreshView.isFooterShown()) {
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
				baseActivity.goMovieInfo(adapter.getItem(i).getId());// 跳转到详情
			}

		});

		// Shown before the first request; requestEmit's success and error callbacks both dismiss
		// it.
		baseActivity.progressDialog.DialogCreate().show();
		
		// Exceptions from the first load, such as a missing selection entry below, are swallowed
		// here.
		try {
			referData();
		} catch (Exception e) {
		}
	}

	Map<String, Object> paramsMap;
	int page = 1;
	boolean isRequest = false;
	boolean isRequestPending = false;

	/**
	 * Calls within 1500 ms of the last accepted one are held back, and the timer then sends one
	 * request with the filters chosen by then. The timer clears the flag, not the response.
	 */
	public void referData() {

		if (isRequest) {
			isRequestPending = true;
			return;
		}

		isRequest = true;

		baseActivity.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRequest = false;
				if (isRequestPending) {
					isRequestPending = false;
					referData();
				}
			}
		}, 1500);

		// Casts the host to CateActivity, so this fragment must be attached to that activity.
		Map<Integer, TextView> selectMap = ((CateActivity) getActivity()).tempBfSelectMap;

		// With no selection map, nothing is sent and page is not reset, but the 1500 ms flag is
		// still set.
		if (selectMap != null) {

			// Sort order comes from the row-1 label's tag, which must be an Integer; keys 1 to 5
			// must all be present or a NullPointerException follows.
			order = (Integer) selectMap.get(1).getTag();

			paramsMap.put("type", type);
			paramsMap.put("order", order);
			paramsMap.put("tag", selectMap.get(2).getText());
			paramsMap.put("area", selectMap.get(3).getText());

			String selectYear = selectMap.get(4).getText().toString();

			int year = 1;

			// "全部" maps to 1 and "其他" to 0; any other label is parsed, so "2015" sends 2015 and an
			// unparsable label keeps 1.
			if (selectYear.equals("全部")) {
				year = 1;
			} else if (selectYear.equals("其他")) {
				year = 0;
			} else {
				try {
					year = Integer.parseInt(selectYear);
				} catch (Exception e) {
				}
			}

			paramsMap.put("year", year);
			// Row 5 supplies the pinyin filter as plain text.
			paramsMap.put("pinyin", selectMap.get(5).getText().toString());

			page = 1;
			requestEmit();
		}

	}


	/**
	 * Kept as a field so the response callback can enable setUpShow when it equals 100.
	 */
	int order;

	public void requestEmit() {

		paramsMap.put("page", page);

		MovieManage.getInstance().movieList(paramsMap, 0,
				new OnHttpResponseListener() {

					@Override
					public void onSucces(Object object, boolean isCache) {


						// Dismissed first so the dialog closes whatever the response status.
						baseActivity.progressDialog.dismiss();

							// Page 1 clears the list first, so a refresh or new filter replaces
							// the grid instead of extending it.
							if (page == 1) {
								lists.clear();
								adapter.notifyDataSetChanged();
							}

							cateGridView.onRefreshComplete();

							MovieList movieList = (MovieList) object;

							if (movieList.getS() != 1) {
								baseActivity.showMsg(movieList.getErr_str());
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

						// Reverts the page++ from a failed load-more so the same page is asked for
						// next time.
						if (page > 1) {
							page--;
						}
						baseActivity.progressDialog.dismiss();
						cateGridView.onRefreshComplete();
					}

					@Override
					public void onNetDisconnect() {
						onError(null);
					}
				});
	}

}
