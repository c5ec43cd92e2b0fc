/*
 * Splits a movie's episodes into pages of 50, with a row of page labels and one episode grid per
 * page. initView inflates the label row and grid container, wrapping them in a scroll view on the
 * movie-info and tribe screens. initData then calls setPager to build the page ranges and labels,
 * addPageItem to build the matching grids, and clicks the page that holds the playing episode.
 * Labels, moviePages entries and grids are built in the same order, and a label's click shows the
 * grid at its page number minus one. invitalData later reapplies download marks and the playing id
 * to every grid.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MoviePage;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.play.OnPlayingSourceChangedListener;
import com.lorvinex.view.GridViewForScrollView;
import com.lorvinex.view.MoviePagerScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * 分页
 */
public class MoviePageFragment extends MovieInfoBaseFragment implements
		OnPlayingSourceChangedListener {

	public static final int pageSize = 50;

	LinearLayout scrollViewRootLayout;

	HorizontalScrollView pageScrollView;
	LinearLayout pagerLayout;

	RelativeLayout bottomLayout;

	/**
	 * Starts at 0 and is set by addPageItem to the index of the page holding playId.
	 */
	int shouPageNum = 0;

	MoviePagerScrollView moviePagerScrollView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_movie_page;
	}

	@Override
	protected void initialize() {
		moviePages = new ArrayList<MoviePage>();
	}

	@Override
	public void scrollTop() {
		if (moviePagerScrollView != null) {
			moviePagerScrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	protected void initView() {
		scrollViewRootLayout = (LinearLayout) baseActivity
				.getLayoutView(R.layout.movie_page_root_layout);
		pageScrollView = (HorizontalScrollView) scrollViewRootLayout
				.findViewById(R.id.pageScrollView);
		pagerLayout = (LinearLayout) scrollViewRootLayout
				.findViewById(R.id.pagerLayout);

		bottomLayout = (RelativeLayout) scrollViewRootLayout
				.findViewById(R.id.bottomLayout);

		if (movieInfo == null) {
			return;
		}

		// Only these two screens wrap the content in a MoviePagerScrollView; the other types add
		// it straight to the fragment view.
		if (type == MOVIE_INFO_TYPE || type == TRIBE_PLAYER_TYPE) {

			moviePagerScrollView = new MoviePagerScrollView(baseActivity);
			moviePagerScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			moviePagerScrollView.setVerticalScrollBarEnabled(false);
			moviePagerScrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			moviePagerScrollView.addView(scrollViewRootLayout);
			((ViewGroup) fragmentView).addView(moviePagerScrollView);
		} else {
			((ViewGroup) fragmentView).addView(scrollViewRootLayout);
		}

		if (playDatas != null) {
			initData();
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 如果小于等于50条，隐藏水平滚动条，否则反之
		if (playDatas.size() <= pageSize) {
			pageScrollView.setVisibility(View.GONE);
		} else {
			pageScrollView.setVisibility(View.VISIBLE);
		}

		// is_end equal to 1 gives ascending pages; any other value gives descending ones.
		int pageNum = setPager(playDatas.size(), movieInfo.getIs_end() == 1);

		// 添加底部
		addPageItem(pageNum);

		// 触发选中的页事件
		pagerLayout.getChildAt(shouPageNum).performClick();
	}

	/**
	 * 添加底部的item
	 * 
	 * @param pageNum
	 *            页的数目
	 */
	public void addPageItem(int pageNum) {
		bottomLayout.removeAllViews();
		for (int i = 0; i < pageNum; i++) {
			try {
				GridView gridView = null;
				if (type == MOVIE_INFO_TYPE || type == TRIBE_PLAYER_TYPE) {

					gridView = new GridViewForScrollView(baseActivity);
				} else {
					gridView = new GridView(baseActivity);
				}

				gridView.setVerticalScrollBarEnabled(false);
				gridView.setNumColumns(5);
				gridView.setSelector(R.color.transparen);
				gridView.setHorizontalSpacing(BitmapCondense.DIPtoPX(
						baseActivity, 10));
				gridView.setVerticalSpacing(BitmapCondense.DIPtoPX(baseActivity,
						10));

				// minNum and maxNum are 1-based and inclusive, so page 51-100 takes subList(50,
				// 100), items at indexes 50 to 99.
				List<MoviePlayData.PlayData> lists = playDatas.subList(moviePages.get(i)
						.getMinNum() - 1, moviePages.get(i).getMaxNum());

				List<MoviePlayData.PlayData> tempList = new ArrayList<MoviePlayData.PlayData>();
				tempList.addAll(lists);
				// 判断顺序是否正备好,如果不是就翻转
				if (!moviePages.get(i).isOrder()) {
					// Descending pages are reversed so their first cell is the highest episode,
					// e.g. the 71-120 slice shows 120 first.
					Collections.reverse(tempList);
				}

				// 找到正在播放的数据并获取页数[正在播放的数据是用全数据判断的]
				for (MoviePlayData.PlayData pd : tempList) {
					// Only the inner loop stops; if several pages held the id, the last one wins.
					if (pd.getId() == playId) {
						shouPageNum = i;
						break;
					}
				}

				TextView textView = (TextView) pagerLayout.getChildAt(i)
						.findViewById(R.id.pageText);

				// The label text set by setPager is replaced with the extras of the first and last
				// items as shown.
				textView.setText(tempList.get(0).getExtra() + "-"
						+ tempList.get(tempList.size() - 1).getExtra());

				final PageItemAdapter adapter = new PageItemAdapter(
						baseActivity, tempList, type);

				adapter.setPlayId(playId);
				// Grids start hidden; clicking a page label reveals one.
				gridView.setVisibility(View.GONE);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnTTKItemClickListener() {

					@Override
					public void OnTTKItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果当前正在播放的是选中的
						if (adapter.getItem(position).getIsPlaying() == 1
								&& type == VEDIO_PLAYER_TYPE) {
							debugInfo("当前正在播放"
									+ adapter.getItem(position).getExtra() + "集");
						} else {
							// 去掉所有的正在播放
							for (int i = 0; i < bottomLayout.getChildCount(); i++) {
								// Clearing the mark in every grid first leaves only the clicked
								// cell marked as playing across all pages.
								GridView gridView = (GridView) bottomLayout
										.getChildAt(i);
								PageItemAdapter adapter = (PageItemAdapter) gridView
										.getAdapter();
								adapter.setIsPlaying(-1);
							}
							adapter.setIsPlaying(position);
							debugError("position = " + position);
							// 具体的点击事件,通过播放源
							requestPlaySource(adapter.getItem(position));

						}
					}
				});

				bottomLayout.addView(gridView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 分页的
	 */
	List<MoviePage> moviePages;

	/**
	 * 设置
	 * 
	 * @param num
	 *            总的集数
	 * @param order
	 *            true为正序，false为反序
	 * @return 页的数目
	 */
	public int setPager(int num, boolean order) {
		// Labels and page ranges are rebuilt from scratch, so repeated calls do not append.
		pagerLayout.removeAllViews();
		moviePages.clear();
		int index = 0;
		int pageNum = 1;
		int minNum = 0;
		int maxNum = 0;
		String text = "";
		// Fifty or fewer episodes make a single page, e.g. 30 gives 1-30 or 30-1.
		if (num <= pageSize) {
			maxNum = num;
			minNum = 1;
			MoviePage moviePage = new MoviePage();

			if (order) {
				text = 1 + "-" + num;
			} else {
				text = num + "-" + 1;
			}

			moviePage.setOrder(order);
			moviePage.setPage(pageNum);
			moviePage.setMaxNum(maxNum);
			moviePage.setMinNum(minNum);
			addView(text, moviePage);
			moviePages.add(moviePage);
		} else {
			// 判断页的总数
			pageNum = num / pageSize;
			// Integer division plus one for a remainder rounds up: 120 gives 2 full pages and 20
			// over, so 3 pages.
			int temp = num % pageSize;
			// 如果集数大于页数*每页显示的个数，则在原来基础上加1页，想当于进行进一操作
			if (temp != 0) {
				pageNum++;
			}
			// 分页
			// 判断升序还是反序
			if (order) {
				// Ascending, 120 episodes give 1-50, 51-100 and 101-120; the last page ends at
				// num.
				for (int i = 1; i <= pageNum; i++) {
					MoviePage moviePage = new MoviePage();
					if (i == pageNum) {
						maxNum = num;
						minNum = (i - 1) * pageSize + 1;
					} else {
						minNum = (i - 1) * pageSize + 1;
						maxNum = i * pageSize;
					}
					text = minNum + "-" + maxNum;

					moviePage.setMinNum(minNum);
					moviePage.setMaxNum(maxNum);
					moviePage.setPage(i);
					moviePage.setOrder(order);

					moviePages.add(moviePage);

					addView(text, moviePage);
				}

			} else {
				index = 0;
				// Descending walks from the last page, with index counting pages already built:
				// 120 episodes give 71-120 as page 1, 21-70 as page 2 and 1-20 as page 3, labelled
				// high to low.
				for (int i = pageNum; i >= 1; i--) {
					MoviePage moviePage = new MoviePage();

					if (i == pageNum) {// 如果是第一次，那么最小为最后pageSize
						minNum = num - pageSize + 1;
						maxNum = num;
					} else if (i == 1) {// 如果是最后一条，那么最大数为0到num-index*pageSize
						minNum = 1;
						maxNum = num - index * pageSize;
					} else {// 在中间的求法是倒数第二个为最后50个去掉最后的50个
						minNum = num - (index + 1) * pageSize + 1;
						maxNum = num - index * pageSize;
					}

					index++;
					moviePage.setMinNum(minNum);
					moviePage.setMaxNum(maxNum);
					// Page numbers follow creation order, so getPage stays aligned with the label
					// and grid order in their layouts.
					moviePage.setPage(index);
					moviePage.setOrder(order);
					text = maxNum + "-" + minNum;

					moviePages.add(moviePage);

					addView(text, moviePage);
				}

			}

		}

		return pageNum;
	}

	/**
	 * 添加 页码TextView
	 * 
	 * @param text
	 * @param page
	 */
	public void addView(String text, MoviePage page) {
		View view = baseActivity.getLayoutView(R.layout.page_text);
		TextView textView = (TextView) view.findViewById(R.id.pageText);
		textView.setText(text);
		view.setTag(page);
		view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MoviePage moviePage = (MoviePage) view.getTag();

				try {
					// 展示对应的bottomView 隐藏不用的bottomView
					int i = 0;
					// Every grid is hidden before the clicked page's grid is shown, so only one is
					// visible at a time.
					for (i = 0; i < bottomLayout.getChildCount(); i++) {
						bottomLayout.getChildAt(i).setVisibility(View.GONE);
					}

					bottomLayout.getChildAt(moviePage.getPage() - 1)
							.setVisibility(View.VISIBLE);// 让正确的box显示

					boolean isAddWidth = true;

					int width = 0;

					// 累加选中页之前的页码宽度
					for (i = 0; i < pagerLayout.getChildCount(); i++) {
						// Widths of labels before the clicked one are summed; scrollTo runs on
						// each pass but ends at that sum, moving the clicked label toward the left
						// edge.
						if (pagerLayout.getChildAt(i) == view) {
							// 找到就不addWidth了
							isAddWidth = false;
						}
						if (isAddWidth) {
							width += pagerLayout.getChildAt(i).getMeasuredWidth();
						}

						// 滚动到选中的页码
						pageScrollView.scrollTo(width, 0);

						TextView textView = (TextView) pagerLayout
								.getChildAt(i).findViewById(R.id.pageText);
						// All labels are reset to the screen's normal color before the clicked one
						// is highlighted below.
						textView
								.setTextColor(baseActivity
										.getResources()
										.getColor(
												(type == MOVIE_INFO_TYPE || type == TRIBE_PLAYER_TYPE ? R.color.text_deep_content
														: R.color.white)));
					}
					TextView tv = (TextView) view.findViewById(R.id.pageText);
					tv.setTextColor(baseActivity.getResources().getColor(
							R.color.home_tab_selected));

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		pagerLayout.addView(view);

	}

	/**
	 * 初始化选中那些GirdView
	 */
	@Override
	public void invitalData(final int id) {

		// A null map is read off the main thread and applied on the UI thread through
		// baseActivity.post; otherwise the cached map is applied at once.
		if (downMap == null) {
			// 检测数据库
			AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
				public void run() throws Exception {
					downMap = selectDown();
					if (bottomLayout != null) {
						baseActivity.post(new Runnable() {

							@Override
							public void run() {
								// 根据正在播放的集数，可以查看哪个页被选中
								for (int i = 0; i < bottomLayout.getChildCount(); i++) {
									GridView gridView = (GridView) bottomLayout
											.getChildAt(i);

									PageItemAdapter adapter = (PageItemAdapter) gridView
											.getAdapter();

									adapter.setDownMap(downMap);
									// 如果包含该集数
									boolean isHave = adapter.setPlayId(id);
									// setPlayId reports whether the grid holds the id; that page's
									// label is clicked so its grid is shown and scrolled to.
									if (isHave) {
										pagerLayout.getChildAt(i).performClick();
									}
								}

							}
						});

					}
				}
			});
		} else {
			if (bottomLayout != null) {
				// 根据正在播放的集数，可以查看哪个页被选中
				for (int i = 0; i < bottomLayout.getChildCount(); i++) {
					GridView gridView = (GridView) bottomLayout.getChildAt(i);

					PageItemAdapter adapter = (PageItemAdapter) gridView
							.getAdapter();
					adapter.setDownMap(downMap);
					// 如果包含该集数
					boolean isHave = adapter.setPlayId(id);
					// As above, the page containing the id is selected by clicking its label.
					if (isHave) {
						pagerLayout.getChildAt(i).performClick();
					}
				}
			}
		}

	}

	@Override
	public void onPlayingSourceChanged(int sourceId) {
		// A new playing source reapplies the marks and may switch the visible page.
		invitalData(sourceId);
	}

}
