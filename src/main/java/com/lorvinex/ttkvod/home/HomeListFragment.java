/*
 * Builds one category page of the home screen: a banner that swipes between top items, a row of
 * shortcut buttons, and a vertical stack of movie, topic and ranking sections that refreshes on
 * pull-down. In initialize, sourceType picks a set of index-matched tables of titles, tags and tag
 * kinds, and the list URL to fetch. initView wires the views and builds the menu. The first call
 * to init runs requestEmit, whose success callback posts the rows one by one and then calls
 * initPager to rebuild the banner. A Timer feeding mHandler moves the banner forward every three
 * seconds and pauses while the user touches it; onDestroy stops both.
 */
package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshScrollView;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.HomeList;
import com.lorvinex.entity.LinkAd;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.hot.HotActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.subject.TopicListActivity;
import com.lorvinex.ttkvod.subject.VideoItem;
import com.lorvinex.ttkvod.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeListFragment extends BaseMainFragment {

	private VideoSourceProvider mSourceProvider;

	DisplayImageOptions options;

	ImageLoader loader;

	LinearLayout listLayout;
	PullToRefreshScrollView refreshScrollView;

	/**
	 * Banner position folded into pageList's range; initPager resets it to 0 and onPageSelected
	 * updates it.
	 */
	int currentIndex;

	ViewPager moviePager;

	TextView topMovieName;

	ImageView mGuideCurSelect;
	/**
	 * One dot per pageList item, indexed like the banner pages; initPager rebuilds the array on
	 * every refresh.
	 */
	ImageView[] mGuideImageViews;

	/**
	 * initView hands this same list to mHomeMoviePagerAdapter, so initPager refills it in place
	 * and then notifies the adapter instead of replacing it.
	 */
	List<View> pageViews;

	/**
	 * Banner items from the top list of the last successful response; the caption text and the dot
	 * count come from it.
	 */
	List<MovieInfo> pageList;

	LinearLayout moviePagerGroup, listMenuLayout;

	RelativeLayout pagerParentLayout;

	HomeMoviePagerAdapter mHomeMoviePagerAdapter;

	String envntName;

	/**
	 * Set from the response's home tip whenever the response carries data.
	 */
	LinkAd linkAd;

	/**
	 * Decides whether a clicked label reaches the category screen as the "area" extra or the "tag"
	 * extra.
	 */
	public static final int TYPE_AREA = 1, TYPE_TAG = 2;

	/**
	 * initialize handles -1 and 1 to 4; any other value matches no case and leaves menuTitles,
	 * listTitles and requestUrl unset. It must be set through setType before initialize runs,
	 * because the tables and URL are chosen there.
	 */
	int sourceType;

	public int getType() {
		return sourceType;
	}

	public void setType(int type) {
		this.sourceType = type;
	}

	/**
	 * Labels for the shortcut row; cateTypes is indexed the same way.
	 */
	String[] menuTitles;

	/**
	 * Section titles by row index; any row whose index is at or past this length is treated as the
	 * topic row and drawn without title bar or more button.
	 */
	String[] listTitles;

	String requestUrl;

	Timer timer;

	/**
	 * Each category has index-matched arrays: the titles name rows 0 upward, the tags give the
	 * label each row's more button sends, and the tag types say whether that label goes as area or
	 * tag.
	 */
	String[] cateTags,
	tvTitles = new String[] {
		"热播剧集", "热播内地剧", "热播美剧", "热播韩剧", "热播港剧", "热播日剧"
	}, dyTitles = new String[] {
		"热播大片", "轻松喜剧", "精彩动作", "浪漫爱情", "午夜恐怖", "干菜烈火"
	}, zyTitles = new String[] {
		"热播综艺", "真人秀", "娱乐搞笑", "名人访谈", "饮食男女"
	}, dmTitles = new String[] {
		"热播动漫", "日本动漫", "国产动画", "热血冒险", "恋爱青春", "动作机战"
	}, ztTitles = new String[] {
		"", "", "", "", "", ""
	};
	/**
	 * Shortcut labels per category; each has four entries, matching the four-entry cate type
	 * arrays below.
	 */
	String[] tvMenuTitles = new String[] {
		"内地","美国","韩国","全部"

	}, dyMenuTitles = new String[] {
		"喜剧","动作","恐怖","全部"

	}, zyMenuTitles = new String[] {
		"真人秀","娱乐","访谈","全部"
	}, dmMenuTitles = new String[] {
		"日本","内地","热血","全部"
	}, ztMenuTitles = new String[] {
		"热门","电影","电视剧","动漫"
	};

	/**
	 * Kind of each shortcut, parallel to the menu titles; the topic configuration has no array
	 * here because its shortcuts open the topic list instead.
	 */
	int[] tvCateTypes = {
			TYPE_AREA, TYPE_AREA, TYPE_AREA, TYPE_AREA
	}, dyCateTypes = {
			TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_AREA
	}, zyCateTypes = {
			TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_AREA
	}, dmCateTypes = {
			TYPE_AREA, TYPE_AREA, TYPE_TAG, TYPE_AREA
	};
	int[] cateTypes;
	/**
	 * Index 0 is empty, so the first row's more button sends an empty label together with order 1.
	 */
	String[] tvTags = new String[] {
			"", "内地", "美国", "韩国", "香港", "日本"
	}, dyTags = new String[] {
			"", "喜剧", "动作", "爱情", "恐怖", "伦理"
	}, zyTags = new String[] {
			"", "真人秀", "娱乐", "访谈", "饮食"
	}, dmTags = new String[] {
			"", "日本", "内地", "热血", "恋爱", "动作"
	}, ztTags = new String[] {
			"", "", "", "", "", ""
	};
	int[] tvTagTypes = new int[] {
			TYPE_AREA, TYPE_AREA, TYPE_AREA, TYPE_AREA, TYPE_AREA, TYPE_AREA
	}, dyTagTypes = new int[] {
			TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_TAG
	}, zyTagTypes = new int[] {
			TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_TAG, TYPE_TAG
	}, dmTagTypes = new int[] {
			TYPE_AREA, TYPE_AREA, TYPE_AREA, TYPE_TAG, TYPE_TAG, TYPE_TAG
	}, ztTagTypes = new int[] {
			TYPE_AREA, TYPE_AREA, TYPE_AREA, TYPE_TAG, TYPE_TAG, TYPE_TAG
	};
	/**
	 * Replaced in initialize; this empty default remains only when sourceType matches no case.
	 */
	int[] tagTypes = new int[] {

	};

	/**
	 * Heading of the ranking block; it stays empty for the topic configuration, which has no
	 * ranking block.
	 */
	String topTitle = "";

	@Override
	public int getLayoutId() {
		return R.layout.fragmeng_home_list;
	}

	@Override
	protected void initialize() {
		// These lists must exist before initView, which passes pageViews to the pager adapter.
		this.pageViews = new ArrayList<View>();
		this.pageList = new ArrayList<MovieInfo>();
		loader = ImageLoader.getInstance();
		options = application.imageOption();
		mSourceProvider = new VideoSourceProvider();
		// p carries the cate query value that tells the categories apart; every case builds
		// requestUrl from the same action URL and the list index in the dynamic config.
		Map<String, Object> p = new HashMap<String, Object>();
		switch (sourceType) {
			// The topic configuration sets no cateTypes, topTitle or envntName; its menu and rows
			// never read cateTypes.
			case -1:
				menuTitles = ztMenuTitles;
				listTitles = ztTitles;
				cateTags = ztTags;
				p.put("cate", "sp");
				requestUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, TTKVodConfig.getDynamicConfig().getFunction_handler().getIndex().getListIndex(), p);
				tagTypes = ztTagTypes;
				break;
			case 1:
				menuTitles = dyMenuTitles;
				listTitles = dyTitles;
				cateTags = dyTags;
				p.put("cate", "dianying");
				requestUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, TTKVodConfig.getDynamicConfig().getFunction_handler().getIndex().getListIndex(), p);
				topTitle = "最热电影TOP榜";
				cateTypes = dyCateTypes;
				tagTypes = dyTagTypes;
				envntName = "wordAD3";
				break;
			case 2:
				menuTitles = tvMenuTitles;
				listTitles = tvTitles;
				cateTags = tvTags;
				p.put("cate", "dianshiju");
				requestUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, TTKVodConfig.getDynamicConfig().getFunction_handler().getIndex().getListIndex(), p);
				topTitle = "最热电视剧TOP榜";
				cateTypes = tvCateTypes;
				tagTypes = tvTagTypes;
				envntName = "wordAD2";
				break;
			case 3:
				menuTitles = dmMenuTitles;
				listTitles = dmTitles;
				cateTags = dmTags;
				p.put("cate", "dongman");
				requestUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, TTKVodConfig.getDynamicConfig().getFunction_handler().getIndex().getListIndex(), p);
				topTitle = "最热动漫TOP榜";
				cateTypes = dmCateTypes;
				tagTypes = dmTagTypes;
				envntName = "wordAD5";
				break;
			case 4:
				menuTitles = zyMenuTitles;
				listTitles = zyTitles;
				cateTags = zyTags;
				p.put("cate", "zongyi");
				requestUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.LIST_URLS, TTKVodConfig.getDynamicConfig().getFunction_handler().getIndex().getListIndex(), p);
				topTitle = "最热综艺TOP榜";
				cateTypes = zyCateTypes;
				tagTypes = zyTagTypes;
				envntName = "wordAD4";
				break;

		}
	}

	@Override
	protected void initView() {
		listMenuLayout = (LinearLayout) findViewById(R.id.listMenuLayout);
		moviePager = (ViewPager) findViewById(R.id.moviePager);
		moviePagerGroup = (LinearLayout) findViewById(R.id.moviePagerGroup);
		// The adapter keeps pageViews itself; initPager changes that list's contents later.
		mHomeMoviePagerAdapter = new HomeMoviePagerAdapter(pageViews);
		moviePager.setAdapter(mHomeMoviePagerAdapter);
		moviePager.setOnPageChangeListener(new GuidePageChangeListener());
		pagerParentLayout = (RelativeLayout) findViewById(R.id.pagerParentLayout);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		topMovieName = (TextView) findViewById(R.id.topMovieName);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down only re-sends the request; the response callbacks end the refresh
				// animation.
				requestEmit();
			}
		});

		DisplayMetrics metric = new DisplayMetrics();
		baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度

		// Keeps the banner at 16:9 of the screen width, dividing first in integers: a width of
		// 1080 px gives 1080 / 16 = 67, times 9 = 603.
		pagerParentLayout.getLayoutParams().height = width / 16 * 9;

		moviePager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing or dragging pauses auto-scroll. Release or cancel resumes it and sets
				// isNextTime, so the next timer tick is skipped and the pager waits a full period.
				// Returning false leaves the event to the pager, so swiping still works.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					isAutoSroll = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					isAutoSroll = true;
					isNextTime = true;
				}
				return false;
			}
		});
		// Any exception while building the menu is swallowed so the rest of the page still shows.
		try {
			createMenu();
		} catch (Exception ex) {
		}
	}

	public void createMenu() {
		if (menuTitles != null) {
			// Old items are removed first so repeated calls do not stack a second row.
			listMenuLayout.removeAllViews();
			for (int i = 0; i < menuTitles.length; i++) {
				LinearLayout view = (LinearLayout) baseActivity.getLayoutView(R.layout.home_list_menu_layout);
				listMenuLayout.addView(view);
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) view.getLayoutParams();
				// Zero width plus weight 1 shares the row equally, so four items take a quarter
				// each.
				ll.width = 0;
				ll.weight = 1f;
				view.setLayoutParams(ll);
				final String titleStr = menuTitles[i];
				TextView tagText = (TextView) view.findViewById(R.id.tagText);
				tagText.setText(titleStr);
				tagText.setTextColor(getResources().getColor(R.color.home_tab_selected));
				ImageView tagImageIcon = (ImageView) view.findViewById(R.id.tagImageIcon);
				if ("全部".equals(titleStr)) {
					tagImageIcon.setVisibility(View.GONE);
				} else {
					tagImageIcon.setVisibility(View.GONE);
				}
				// The position is stored as the tag and read back on click to index cateTypes.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Category configurations open the category list, sending the label as tag
						// or area according to cateTypes at this position. The topic configuration
						// opens the topic list at the tab matching the label, falling back to 0.
						if (sourceType > 0) {

							Intent intent = new Intent(baseActivity, CateListNewActivity.class);
							intent.putExtra("type", sourceType);

							int index = (Integer) v.getTag();
							if (cateTypes[index] == TYPE_TAG) {
								intent.putExtra("tag", titleStr);
							} else {
								intent.putExtra("area", titleStr);
							}
							startActivity(intent);
						} else {
							Intent intent = new Intent(baseActivity, TopicListActivity.class);
							switch (titleStr) {
								case "热门":
									intent.putExtra("extra_topic_index", 0);
									break;
								case "电影":
									intent.putExtra("extra_topic_index", 1);
									break;
								case "电视剧":
									intent.putExtra("extra_topic_index", 2);
									break;
								case "动漫":
									intent.putExtra("extra_topic_index", 3);
									break;
								default:
									intent.putExtra("extra_topic_index", 0);
									break;
							}
							baseActivity.startActivity(intent);
						}
					}
				});
			}
		}
	}

	@Override
	public void init() {
		super.init();
		// isInit limits the automatic fetch to the first call; later loads come from pull-down.
		if (!isInit) {
			requestEmit();

		}
		isInit = true;
	}

	/**
	 * Fetches requestUrl and, on success, replaces every row in listLayout and rebuilds the
	 * banner. Error and disconnect only end the refresh animation and leave the current content.
	 */
	public void requestEmit() {

		MovieManage.getInstance().requestHomeList(requestUrl,
			new OnHttpResponseListener() {
				@Override
				public void onSucces(Object response, boolean isCache) {
					// Rows are cleared before the cache check. A cached response is dropped while
					// the network is up, and this path does not call onRefreshComplete.
					listLayout.removeAllViews();
					if (baseActivity.checkNetState() && isCache) {
						return;
					}
					refreshScrollView.onRefreshComplete();

					final HomeList homeList = (HomeList) response;
					// Any s other than 1 counts as failure: the server's error text is shown and
					// nothing is rebuilt.
					if (!(homeList.getS() == 1)) {
						baseActivity.showMsg(homeList.getErr_str());
					} else {
						if (homeList.getD() != null) {
							linkAd = homeList.getD().getHome_tip();
						}
						if (sourceType != -1) {
							if (homeList.getD() == null || homeList.getD().getBody() == null
								|| homeList.getD().getBody().size() == 0) {
								return;
							}
							listLayout.removeAllViews();

							// Two entries are appended to the body: an empty placeholder at size -
							// 2, whose row is filled from sp instead, and the rank list at size -
							// 1. For example, six body lists become eight: rows 0 to 5 are
							// ordinary, row 6 is the topic and row 7 the ranking.
							List<MovieInfo> l = new ArrayList<MovieInfo>();
							homeList.getD().getBody().add(l);
							homeList.getD().getBody()
								.add(homeList.getD().getRank());

							final HomeList.Sp sp = homeList.getD().getSp();
							for (int i = 0; i < homeList.getD().getBody()
								.size(); i++) {
								final int index = i;
								// Each row is posted (i + 1) * 200 ms later (200, 400, 600 ...),
								// so rows appear one at a time and are added to listLayout in
								// index order.
								baseActivity.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (index == homeList.getD().getBody()
											.size() - 1) {
											try {
												// topRank reads six entries, so a shorter rank list
												// throws and the catch drops just the ranking block.
												topRank(homeList.getD()
													.getBody().get(index));
											} catch (Exception ex) {

											}
										} else if (index == homeList.getD()
											.getBody().size() - 2) {
											try {
												// 专题
												if (sp != null) {
													List<VideoItem> list = new ArrayList<>();
													list.add(sp.getSp());
													setMovieList(index, sp.getDetail(), false, list, sp.getSp().getName(), "");
												}
											} catch (Exception ex) {

											}
										} else {

											setMovieList(index, homeList
												.getD().getBody().get(index),
												false, null, "", "");
										}
									}
								}, (i + 1) * 200);
							}
						} else {
							// The topic configuration shows three topic rows from the response's
							// three sp entries. Each row uses that entry's detail list as its grid
							// and the entry itself as the topic strip.
							if (homeList.getD() == null) {
								return;
							}
							listLayout.removeAllViews();
							final List<HomeList.Sp> spList = new ArrayList<HomeList.Sp>();
							spList.add(homeList.getD().getDianying());
							spList.add(homeList.getD().getDianshiju());
							spList.add(homeList.getD().getDongman());
							for (int i = 0; i < spList.size(); i++) {
								final int index = i;
								baseActivity.postDelayed(new Runnable() {

									@Override
									public void run() {
										List<VideoItem> list = new ArrayList<>();
										list.add(spList.get(index).getSp());
										setMovieList(index, spList.get(index)
												.getDetail(), false, list,
											spList.get(index).getSp().getName(), "");
									}
								}, (i + 1) * 200);
							}
						}
						// The banner is rebuilt right away, while the delayed rows are still
						// pending.
						pageList.clear();
						if (homeList.getD().getTop() != null) {
							pageList.addAll(homeList.getD().getTop());
						}
						initPager();
					}
				}

				@Override
				public void onError(String error) {
					refreshScrollView.onRefreshComplete();
				}

				@Override
				public void onNetDisconnect() {
					refreshScrollView.onRefreshComplete();
				}
			});
	}

	/**
	 * Inflates one section, fills its grid from a copy of list and appends it to listLayout; a
	 * null list adds nothing. type is the row index, used against listTitles and the more button's
	 * tag tables.
	 */
	public void setMovieList(final int type, List<MovieInfo> list,
		boolean showSwitchBatch, final List<VideoItem> spList, final String sptitle,
		String adId) {
		if (list != null) {
			View view = LayoutInflater.from(baseActivity).inflate(
				R.layout.item_home_list, null);
			final GridView movieGridView = (GridView) view
				.findViewById(R.id.movieGridView);

			ImageView actionGO = (ImageView) view.findViewById(R.id.actionGO);
			TextView textTitle = (TextView) view
				.findViewById(com.selmeno.dlna.R.id.title);
			TextView movieMoreText = (TextView) view
				.findViewById(R.id.movieMoreText);
			View switchBatch = view.findViewById(R.id.parent_switch_batch);

			LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.adLayout);
			LinearLayout spLayout = (LinearLayout) view
				.findViewById(R.id.listSpLayout);
			View listTitleLayout = view.findViewById(R.id.listTitleLayout);
			View moreBtn = view.findViewById(R.id.parent_more_batch);
			View moreParentLayout = view
				.findViewById(R.id.moreParentLayout);

			// The topic configuration and the appended topic row hide the title bar and more
			// button and show the topic strip instead.
			if (sourceType == -1 || type >= listTitles.length) {
				listTitleLayout.setVisibility(View.GONE);
				moreParentLayout.setVisibility(View.GONE);
				spLayout.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
			}

			String title = "";
			// Indexes past listTitles get an empty title.
			if (type < listTitles.length) {
				title = listTitles[type];
			}
			movieGridView.setFocusable(false);
			view.setFocusable(false);
			if (showSwitchBatch) {
				switchBatch.setVisibility(View.VISIBLE);
			} else {
				switchBatch.setVisibility(View.GONE);
			}
			// The topic items are copied, then setSpItem builds the strip into spLayout.
			if (spList != null) {
				List<VideoItem> s = new ArrayList<VideoItem>();
				s.addAll(spList);

				setSpItem(s, spLayout, sptitle, adId, type);
			}

			textTitle.setText(title);
			movieMoreText.setVisibility(View.GONE);
			actionGO.setVisibility(View.GONE);

			// The adapter gets its own list, so later changes to the caller's list do not reach
			// it.
			List<MovieInfo> tempList = new ArrayList<MovieInfo>();
			tempList.addAll(list);
			final MovieGridAdapter gridAdapter = new MovieGridAdapter(
				baseActivity, tempList);

			gridAdapter.setShowPoint(true);
			movieGridView.setAdapter(gridAdapter);
			movieGridView.setOnItemClickListener(new OnTTKItemClickListener() {
				@Override
				public void OnTTKItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					baseActivity.goMovieInfo(gridAdapter.getItem(position)
						.getId());
				}
			});
			// For category configurations this opens the category list for the row. Row 0 adds
			// order 1, and tagTypes decides whether cateTags[type] is sent as area or tag. For
			// example, with sourceType 1 and row 2, dyTagTypes[2] is TYPE_TAG, so dyTags[2] is
			// sent as tag.
			moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sourceType != -1) {
						Intent intent = new Intent(baseActivity,
							CateListNewActivity.class);
						if (type == 0) {
							intent.putExtra("order", 1);
						}
						intent.putExtra("type",
							sourceType);
						if (tagTypes[type] == TYPE_AREA) {
							intent.putExtra("area",
								cateTags[type]);
						} else {
							intent.putExtra("tag",
								cateTags[type]);
						}
						startActivity(intent);
					}
				}
			});

			listLayout.addView(view);
		}
	}

	/**
	 * Builds a topic strip with one image per item and adds it to viewGroup; null or empty input
	 * adds nothing.
	 */
	public void setSpItem(List<VideoItem> lists, ViewGroup viewGroup, String sptitle,
		final String adId, final int type) {
		if (lists == null || lists.size() == 0) {
			return;
		}

		View view = baseActivity.getLayoutView(R.layout.home_sp_layout);
		LinearLayout layout = (LinearLayout) view
			.findViewById(R.id.adLayout);
		View spParentLayout = view.findViewById(R.id.spParentLayout);
		View movieMoreText = view.findViewById(R.id.parent_more_batch);
		TextView title = (TextView) view
			.findViewById(com.selmeno.dlna.R.id.title);
		LinearLayout spLayout = (LinearLayout) view
			.findViewById(R.id.topPicLayout);
		title.setText(sptitle);
		// Topic configuration: no more button and a darker title color.
		if (sourceType == -1) {
			movieMoreText.setVisibility(View.GONE);
			title.setTextColor(getResources().getColor(
				R.color.text_deep_content));
		}
		if (type >= listTitles.length) {
			movieMoreText.setVisibility(View.GONE);
		}

		for (int i = 0; i < lists.size(); i++) {
			final VideoItem videoItem = lists.get(i);

			View spView = baseActivity
				.getLayoutView(R.layout.list_item_sp_layout);
			ImageView spImage = (ImageView) spView.findViewById(R.id.img_topic);
			TextView spText = (TextView) spView
				.findViewById(R.id.label_topic_desc);
			View numViewLayout = spView.findViewById(R.id.numViewLayout);
			TextView spContent = (TextView) spView
				.findViewById(R.id.spContent);
			spText.setText(videoItem.getName());
			// In topic layouts the content text replaces the name and counter, and the whole strip
			// opens a topic. With several items, each pass replaces that listener, so the strip
			// opens the last item.
			if (sourceType == -1 || type >= listTitles.length) {
				spContent.setVisibility(View.VISIBLE);
				spText.setVisibility(View.GONE);
				numViewLayout.setVisibility(View.GONE);
				spContent.setText(videoItem.getContent());
				spParentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goSp(videoItem.getId(), videoItem.getName());
					}
				});
			}

			// The image is loaded and made clickable in every layout.
			ImageLoader.getInstance().displayImage(videoItem.getPic(), spImage,
				application.imageOption());

			spImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goSp(videoItem.getId(), videoItem.getName());
				}
			});
			spLayout.addView(spView);
		}
		viewGroup.addView(view);
	}

	/**
	 * Opens the topic detail screen; the id and title travel as the topic_id and topic_title
	 * extras.
	 */
	public void goSp(int id, String name) {
		Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
		intent.putExtra("topic_id", id);
		intent.putExtra("topic_title", name);
		baseActivity.startActivity(intent);
	}

	/**
	 * Rebuilds banner pages, dots and caption from pageList, then starts or stops auto-scroll. It
	 * touches views, so it has to run on the UI thread.
	 */
	public void initPager() {
		moviePagerGroup.removeAllViews();
		pageViews.clear();
		currentIndex = 0;
		List<MovieInfo> tempList = new ArrayList<MovieInfo>();
		int pagesize = pageList.size();
		// Both branches leave tempList with pageList's items in order, so pageViews.size() equals
		// pageList.size(); onPageSelected and the dot array rely on that.
		if (pagesize > 1) {
			for (int i = 0; i < 1; i++) {
				for (int j = 0; j < pageList.size(); j++) {
					tempList.add(pageList.get(j));
				}
			}
		} else {
			tempList.addAll(pageList);
		}
		for (int i = 0; i < tempList.size(); i++) {
			ImageView imageView = new ImageView(baseActivity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			loader.displayImage(tempList.get(i).getPic(), imageView, options);
			imageView.setTag(tempList.get(i));
			// Type 1 opens ad_url in the web screen unless is_download is 1, in which case nothing
			// happens. Type 0 opens the movie and type 2 the topic; any other type does nothing.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MovieInfo movieInfo = (MovieInfo) v.getTag();
					if (movieInfo.getType() == 1) {
						if (movieInfo.getIs_download() != 1) {
							Intent intent = new Intent(baseActivity,
								WebActivity.class);
							intent.putExtra("url", movieInfo.getAd_url());
							startActivity(intent);
						}
					} else if (movieInfo.getType() == 0) {
						baseActivity.goMovieInfo(movieInfo.getId());
					} else if (movieInfo.getType() == 2) {
						Intent intent = new Intent(baseActivity,
							TopicDetailActivity.class);
						intent.putExtra("topic_id", movieInfo.getId());
						intent.putExtra("topic_title", movieInfo.getName());
						startActivity(intent);

					}
				}
			});
			pageViews.add(imageView);
		}

		// Dots are rebuilt each time, and the first one starts as selected to match
		// setCurrentItem(0) below.
		mGuideImageViews = new ImageView[pageList.size()];

		for (int i = 0; i < pageList.size(); i++) {
			mGuideCurSelect = new ImageView(baseActivity);
			android.widget.LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
				10, 10);
			rl.setMargins(0, 0, 10, 0);
			mGuideCurSelect.setLayoutParams(rl);
			mGuideCurSelect.setScaleType(ImageView.ScaleType.CENTER);
			mGuideImageViews[i] = mGuideCurSelect;
			if (i == 0) {
				mGuideImageViews[i]
					.setBackgroundResource(R.drawable.guide_select_true);
			} else {
				mGuideImageViews[i]
					.setBackgroundResource(R.drawable.guide_select_false);
			}
			moviePagerGroup.addView(mGuideImageViews[i]);
		}
		// With zero or one item the dot row is hidden.
		if (pageList.size() <= 1) {
			moviePagerGroup.setVisibility(View.GONE);
		} else {
			moviePagerGroup.setVisibility(View.VISIBLE);
		}

		mHomeMoviePagerAdapter.notifyDataSetChanged();
		// With an empty pageList the previous caption text stays.
		if (pageList.size() > 0) {
			topMovieName.setText(pageList.get(0).getName());
		}
		moviePager.setCurrentItem(0);

		// Any earlier timer is cancelled first, so at most one ticks. The first tick comes after 3
		// s and then every 3 s. Ticks run on the timer thread and only send message 1 to mHandler,
		// which moves the pager.
		if (pageList.size() > 1) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					if (isAutoSroll) {
						if (isNextTime) {
							isNextTime = false;
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			}, 3000, 3000);
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Moves the banner one page without animation and wraps to the first: with three pages,
	 * timerIndex goes 0, 1, 2, 0. The message's what value is not read.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			timerIndex++;
			if (timerIndex >= pageViews.size()) {
				timerIndex = 0;
			}
			moviePager.setCurrentItem(timerIndex, false);
		}

	};

	/**
	 * onPageSelected keeps this in step with manual swipes, so auto-scroll continues from the page
	 * on screen.
	 */
	int timerIndex = 0;
	/**
	 * Cleared while the pager is touched; isNextTime makes the timer skip one tick after a
	 * release.
	 */
	boolean isAutoSroll = true;
	boolean isNextTime = false;

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			timerIndex = arg0;
			// The position taken modulo pageList.size() indexes the caption and dots; the selected
			// dot gets the true drawable and every other dot the false one.
			currentIndex = arg0 % pageList.size();
			topMovieName.setText(pageList.get(currentIndex).getName());
			for (int i = 0; i < mGuideImageViews.length; i++) {
				mGuideImageViews[currentIndex]
					.setBackgroundResource(R.drawable.guide_select_true);
				if (currentIndex != i) {
					mGuideImageViews[i]
						.setBackgroundResource(R.drawable.guide_select_false);
				}
			}
		}
	}

	/**
	 * Builds the ranking block and appends it to listLayout. The first three items fill a grid
	 * marked as top, and items 3 to 5 fill the numbered rows with name and point, so lists needs
	 * at least six entries.
	 */
	private void topRank(List<MovieInfo> lists) {
		View view = baseActivity.getLayoutView(R.layout.item_home_top_rank);
		final GridView topGridView = (GridView) view
			.findViewById(R.id.topGridView);
		View moreView = view.findViewById(R.id.parent_more_batch);
		TextView title = (TextView) view
			.findViewById(com.selmeno.dlna.R.id.title);
		title.setText(topTitle);

		List<MovieInfo> adapterList = new ArrayList<MovieInfo>();
		adapterList.add(lists.get(0));
		adapterList.add(lists.get(1));
		adapterList.add(lists.get(2));
		// The more button opens the hot list with hotType set to sourceType.
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseActivity, HotActivity.class);
				intent.putExtra("hotType", sourceType);
				baseActivity.startActivity(intent);
			}
		});

		final MovieGridAdapter adapter = new MovieGridAdapter(baseActivity,
			adapterList);

		adapter.setTop(true);
		topGridView.setAdapter(adapter);

		topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				baseActivity.goMovieInfo(adapter.getItem(arg2).getId());
			}
		});

		LinearLayout numLayout4 = (LinearLayout) view
			.findViewById(R.id.numLayout4);
		LinearLayout numLayout5 = (LinearLayout) view
			.findViewById(R.id.numLayout5);
		LinearLayout numLayout6 = (LinearLayout) view
			.findViewById(R.id.numLayout6);
		LinearLayout[] layouts = {
				numLayout4, numLayout5, numLayout6
		};

		// Row i shows item i + 3, so numLayout4 shows the fourth item. Each row reads its name and
		// point views as children 1 and 2.
		for (int i = 0; i < layouts.length; i++) {
			TextView numName = (TextView) layouts[i].getChildAt(1);
			TextView numPoint = (TextView) layouts[i].getChildAt(2);
			numName.setText(lists.get(i + 3).getName());
			numPoint.setText(lists.get(i + 3).getPoint() + "");
			layouts[i].setTag(lists.get(i + 3));
			layouts[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MovieInfo movieInfo = (MovieInfo) v.getTag();
					baseActivity.goMovieInfo(movieInfo.getId());
				}
			});
		}

		listLayout.addView(view);
	}

	/**
	 * Serves five lists in pages of BATCH_SIZE items. Each list has its own 1-based batch counter
	 * that goes back to 1 after its last batch. Until setSource is called the lists are null, so
	 * every getter returns an empty list.
	 */
	private static class VideoSourceProvider {

		private static final int BATCH_SIZE = 6;

		private List<MovieInfo> mHotList, mTeleplayList, mMovieList,
		mCartoomList, mVarietyList;

		private int mHotBh, mTeleplayBh, mMovieBh, mCartoomBh, mVarietyBh;

		private int mHotMaxBh, mTeleplayMaxBh, mMovieMaxBh, mCartoomMaxBh,
		mVarietyMaxBh;

		public VideoSourceProvider() {
		}

		public VideoSourceProvider(List<MovieInfo> hotList,
								   List<MovieInfo> teleplayList, List<MovieInfo> movieList,
								   List<MovieInfo> cartoomList, List<MovieInfo> varietyList) {
			setSource(hotList, teleplayList, movieList, cartoomList, varietyList);
		}

		public void setSource(List<MovieInfo> hotList,
			List<MovieInfo> teleplayList, List<MovieInfo> movieList,
			List<MovieInfo> cartoomList, List<MovieInfo> varietyList) {
			mHotList = hotList;
			mTeleplayList = teleplayList;
			mMovieList = movieList;
			mCartoomList = cartoomList;
			mVarietyList = varietyList;

			// Every new source restarts all counters at batch 1.
			mHotBh = mTeleplayBh = mMovieBh = mCartoomBh = mVarietyBh = 1;

			measureMaxBh();
		}

		/**
		 * 计算最大批次
		 *
		 */
		private void measureMaxBh() {
			// Ceiling division by BATCH_SIZE: 14 items give 14 % 6 = 2, so 14 / 6 + 1 = 3 batches,
			// while 12 items give exactly 2. A null or empty list leaves its max unchanged.
			if (mHotList != null && mHotList.size() > 0) {
				mHotMaxBh = mHotList.size() % VideoSourceProvider.BATCH_SIZE == 0 ? mHotList
					.size() / VideoSourceProvider.BATCH_SIZE
					: mHotList.size()
					/ VideoSourceProvider.BATCH_SIZE
					+ 1;
			}
			if (mTeleplayList != null && mTeleplayList.size() > 0) {
				mTeleplayMaxBh = mTeleplayList.size()
					% VideoSourceProvider.BATCH_SIZE == 0 ? mTeleplayList
					.size() / VideoSourceProvider.BATCH_SIZE
					: mTeleplayList.size() / VideoSourceProvider.BATCH_SIZE
					+ 1;
			}
			if (mMovieList != null && mMovieList.size() > 0) {
				mMovieMaxBh = mMovieList.size() % BATCH_SIZE == 0 ? mMovieList
					.size() / BATCH_SIZE : mMovieList.size() / BATCH_SIZE + 1;
			}
			if (mCartoomList != null && mCartoomList.size() > 0) {
				mCartoomMaxBh = mCartoomList.size() % BATCH_SIZE == 0 ? mCartoomList
					.size() / BATCH_SIZE
					: mCartoomList.size() / BATCH_SIZE + 1;
			}
			if (mVarietyList != null && mVarietyList.size() > 0) {
				mVarietyMaxBh = mVarietyList.size() % BATCH_SIZE == 0 ? mVarietyList
					.size() / BATCH_SIZE : mVarietyList.size() / BATCH_SIZE + 1;
			}
		}

		public int hotMaxBatch() {
			return mHotMaxBh;
		}

		public int teleplayMaxBatch() {
			return mTeleplayMaxBh;
		}

		public int movieMaxBatch() {
			return mMovieMaxBh;
		}

		public int cartoomMaxBh() {
			return mCartoomMaxBh;
		}

		public int varietyMaxBh() {
			return mVarietyMaxBh;
		}

		/**
		 * Returns the current batch and then moves the counter on, wrapping from the max to 1;
		 * with three batches, calls return batches 1, 2, 3, 1. The other four getters work the
		 * same way.
		 */
		public List<MovieInfo> getHotResource() {
			List<MovieInfo> list = getBatch(mHotList, mHotBh);
			mHotBh = mHotBh == mHotMaxBh ? 1 : mHotBh + 1;
			return list;
		}

		public List<MovieInfo> getTeleplayResource() {
			List<MovieInfo> list = getBatch(mTeleplayList, mTeleplayBh);
			mTeleplayBh = mTeleplayBh == mTeleplayMaxBh ? 1 : mTeleplayBh + 1;
			return list;
		}

		public List<MovieInfo> getMovieResource() {
			List<MovieInfo> list = getBatch(mMovieList, mMovieBh);
			mMovieBh = mMovieBh == mMovieMaxBh ? 1 : mMovieBh + 1;
			return list;
		}

		public List<MovieInfo> getCartoomResource() {
			List<MovieInfo> list = getBatch(mCartoomList, mCartoomBh);
			mCartoomBh = mCartoomBh == mCartoomMaxBh ? 1 : mCartoomBh + 1;
			return list;
		}

		public List<MovieInfo> getVarietyResource() {
			List<MovieInfo> list = getBatch(mVarietyList, mVarietyBh);
			mVarietyBh = mVarietyBh == mVarietyMaxBh ? 1 : mVarietyBh + 1;
			return list;
		}

		/**
		 * Batch n covers indices (n - 1) * 6 to n * 6 - 1, cut at the list end: batch 3 of 14
		 * items is indices 12 and 13. A null or empty list, a batch below 1, or a batch past the
		 * end each yield a new empty list.
		 */
		private List<MovieInfo> getBatch(List<MovieInfo> resource, int batch) {
			List<MovieInfo> result = null;
			if (resource == null || resource.size() == 0 || batch <= 0) {
				result = new ArrayList<MovieInfo>();
			} else {
				result = new ArrayList<MovieInfo>();
				for (int i = (batch - 1) * BATCH_SIZE; i < batch * BATCH_SIZE
					&& i < resource.size(); i++) {
					result.add(resource.get(i));
				}
			}
			return result;
		}
	}

	/**
	 * Cancels the timer and drops queued messages before the superclass teardown, so no page
	 * change runs after destruction.
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The empty body means the superclass's setMenuVisibility is never called from here.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
	}

}
