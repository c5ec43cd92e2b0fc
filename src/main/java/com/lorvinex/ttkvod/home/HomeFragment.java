/*
 * Builds a scrolling home screen: a banner carousel at the top and a vertical stack of category
 * sections below it, each section being a movie grid with an optional strip of topic cards.
 * requestEmit fetches the home index and hands the five category lists to VideoSourceProvider,
 * which cuts each list into pages of six. It then queues setMovieList for each category and
 * setSpItem for the hot topics at staggered delays, and it refills pageList and calls initPager.
 * initPager rebuilds the banner pages and dots and starts a Timer that posts to mHandler every
 * three seconds to advance the pager. Touching the pager pauses auto-scrolling,
 * GuidePageChangeListener keeps the title and dots in step with the shown page, and onDestroy
 * stops the timer and pending messages.
 */
package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshBase.OnRefreshListener;
import com.shendou.pull_to_refresh.PullToRefreshScrollView;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.entity.LinkAd;
import com.lorvinex.entity.MovieIndex;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.NumUtils;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.subject.TopicListActivity;
import com.lorvinex.ttkvod.subject.VideoItem;
import com.lorvinex.ttkvod.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseMainFragment {
		
	PullToRefreshScrollView refreshScrollView;
	LinearLayout listLayout;
	RelativeLayout pagerParentLayout;
	ViewPager moviePager;
	LinearLayout moviePagerGroup;
	TextView topMovieName;
	View bottomLinkLayout;
	ImageView bottomAdImage;
	TextView bottomAdTitle;
    /**
     * Banner page views. The same list is passed to HomeMoviePagerAdapter in initView, and
     * initPager refills it before calling notifyDataSetChanged.
     */
    List<View> pageViews;
    /**
     * Banner entries taken from the index response's top list; the title lookup and dot indices
     * are derived from positions in this list.
     */
    List<MovieInfo> pageList;
    HomeMoviePagerAdapter mHomeMoviePagerAdapter;
	ImageView mGuideCurSelect;
	ImageView[] mGuideImageViews;
	List<HomeCate> listCate;
	DisplayImageOptions options;
	ImageLoader loader;
	List<Object> nativeViews = new ArrayList<Object>();
	/**
	 * Page the auto-scroll handler moves from. onPageSelected overwrites it, so after a manual
	 * swipe auto-scrolling continues from the page that is shown.
	 */
	int timerIndex = 0;
	/**
	 * Supplies the hot section's link text and URL; when it is null that text is empty and clicks
	 * on it do nothing.
	 */
	LinkAd linkAd;
	int currentIndex;
	
	LinearLayout adViewGroup360;
	LinearLayout adViewGroup1;
	LinearLayout adViewGroup2;
	LinkAd bottomAd;
	LinearLayout homeActionLayout;
	/**
	 * Holds the paged category lists; the first batch of each is read in requestEmit and later
	 * batches are read by each section's switch button.
	 */
	private VideoSourceProvider mSourceProvider;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initialize() {
		// These lists must exist before initView, because the pager adapter is built from
		// pageViews there.
		pageViews = new ArrayList<View>();
		pageList = new ArrayList<MovieInfo>();
		mSourceProvider = new VideoSourceProvider();
		// 展示配置
		loader = ImageLoader.getInstance();
		// The same display options are reused for every banner image in initPager.
		options = application.imageOption();
		listCate = TTKVodConfig.getDynamicConfig().getHome_center();
	}

	@Override
	protected void initView() {
		homeActionLayout=(LinearLayout) findViewById(R.id.homeActionLayout);
		bottomLinkLayout = findViewById(R.id.bottomLinkLayout);
		bottomAdImage = (ImageView) findViewById(R.id.bottomAdImage);
		bottomAdTitle = (TextView) findViewById(R.id.bottomAdTitle);
		topMovieName = (TextView) findViewById(R.id.topMovieName);
		pagerParentLayout = (RelativeLayout) findViewById(R.id.pagerParentLayout);
		moviePager = (ViewPager) findViewById(R.id.moviePager);
		moviePagerGroup = (LinearLayout) findViewById(R.id.moviePagerGroup);
		// The adapter starts empty and is filled only once initPager runs after a successful
		// response.
		mHomeMoviePagerAdapter = new HomeMoviePagerAdapter(pageViews);
		moviePager.setAdapter(mHomeMoviePagerAdapter);
		moviePager.setOnPageChangeListener(new GuidePageChangeListener());
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		// On each scroll change, getLocalVisibleRect reports whether any part of an ad group is on
		// screen, and the matching report flag is set the first time that happens; after that,
		// later scrolls skip that group. Nothing runs unless both ad groups 1 and 2 exist, and any
		// exception is printed rather than thrown out of the scroll callback.
		refreshScrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try {
							if (adViewGroup1 != null&& adViewGroup2 != null){
								Rect _rect = new Rect();
								refreshScrollView.getHitRect(_rect);
								if (adViewGroup360 != null&& adViewGroup360.getLocalVisibleRect(_rect)&& isReportAd360 == false) {
									isReportAd360 = true;
								}
								if (adViewGroup1.getLocalVisibleRect(_rect)&& isReportAd1 == false ) {
									adViewGroup1.getChildAt(0);
									isReportAd1 = true;
								}
								if (adViewGroup2.getLocalVisibleRect(_rect)&& isReportAd2 == false ) {
									adViewGroup2.getChildAt(0);
									isReportAd2 = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
		refreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// A pull reloads the whole index; the response callbacks in requestEmit
						// end the refresh indicator.
						requestEmit();
					}
				});
		
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		DisplayMetrics metric = new DisplayMetrics();
		baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Integer math gives a 16:9 banner, for example width 1080 gives 1080 / 16 = 67, then 67 *
		// 9 = 603 pixels.
		pagerParentLayout.getLayoutParams().height = width / 16 * 9;
		moviePager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down or move pauses auto-scrolling while the finger is on the pager. Up or
				// cancel resumes it and sets isNextTime so the next timer tick is skipped, giving
				// a full period before the next automatic advance. Returning false leaves the
				// swipe to the pager.
				if (event.getAction() == MotionEvent.ACTION_DOWN|| event.getAction() == MotionEvent.ACTION_MOVE) {
					isAutoSroll = false;
				}else if (event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					isAutoSroll = true;
					isNextTime = true;
				}
				return false;
			}
		});
		// On the very first run the flag is stored as false at once, a progress dialog shows for
		// three seconds, and then the request is made; on every later run the request is made
		// immediately.
		if (TTKVodConfig.getBooleanByKey("FirstRequest", true)) {
			baseActivity.progressDialog.DialogCreate();
			TTKVodConfig.setBooleanByKey("FirstRequest", false);
			baseActivity.postDelayed(new Runnable() {
				@Override
				public void run() {
					baseActivity.progressDialog.dismiss();
					requestEmit();
				}
			}, 3000);
		} else {
			requestEmit();
		}
	}

	// load data
	public void setMovieList(final int type, List<MovieInfo> list,
			boolean showSwitchBatch,List<VideoItem>spList, String sptitle) {
		// Adds one category section to listLayout. The type selects the batch source in the switch
		// below: 0 hot, 1 movie, 2 teleplay, 3 cartoon, 4 variety. A null list adds nothing.
		if (list != null) {
			String typeText = MovieInfo.getTypeText(type);
			View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_home_list, null);
			final GridView movieGridView = (GridView) view.findViewById(R.id.movieGridView);
			ImageView actionGO = (ImageView) view.findViewById(R.id.actionGO);
			TextView textTitle = (TextView) view.findViewById(com.selmeno.dlna.R.id.title);
			TextView movieMoreText = (TextView) view.findViewById(R.id.movieMoreText);
			View switchBatch = view.findViewById(R.id.parent_switch_batch);
			View moreBtn = view.findViewById(R.id.parent_more_batch);
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.adLayout);
			LinearLayout spLayout=(LinearLayout) view.findViewById(R.id.spLayout);

			movieGridView.setFocusable(false);
			view.setFocusable(false);

			// The switch button is offered only when the caller found more than one batch for this
			// category.
			if (showSwitchBatch) {
				switchBatch.setVisibility(View.VISIBLE);
			} else {
				switchBatch.setVisibility(View.GONE);
			}
			
			// The topic strip is built from a copy of the list and placed inside this section's
			// spLayout.
			if (spList!=null) {
				List<VideoItem>s=new  ArrayList<VideoItem>();
				s.addAll(spList);
				setSpItem(s,spLayout,sptitle);
			}

			// Type 0 uses a fixed heading; every other type takes its heading from
			// MovieInfo.getTypeText.
			textTitle.setText(type == 0 ? "热播推荐" : typeText);
			if (linkAd!=null) {
				movieMoreText.setText(type==0?linkAd.getTitle():"更多");
			}else{
				movieMoreText.setText(type==0?"":"更多");
			}

			// The hot section shows the link text and hides the more button, while the other
			// sections hide the text and the arrow and rely on the more button.
			if (type==0) {
				moreBtn.setVisibility(View.GONE);
				movieMoreText.setVisibility(View.VISIBLE);
				actionGO.setVisibility(View.INVISIBLE);
				movieMoreText.setTextColor(getResources().getColor(R.color.home_tab_selected));
			}else{
				movieMoreText.setVisibility(View.GONE);
				actionGO.setVisibility(View.GONE);
				movieMoreText.setTextColor(getResources().getColor(R.color.text_shallow_content));
			}
			
			// tempList is the grid's backing list; the switch button clears and refills this same
			// list and then calls notifyDataSetChanged instead of building a new adapter.
			final List<MovieInfo> tempList = new ArrayList<MovieInfo>();
			tempList.addAll(list);
			final MovieGridAdapter gridAdapter = new MovieGridAdapter(baseActivity, tempList);
			gridAdapter.setShowPoint(true);
			movieGridView.setAdapter(gridAdapter);
			movieGridView.setOnItemClickListener(new OnTTKItemClickListener() {
				@Override
				public void OnTTKItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					baseActivity.goMovieInfo(gridAdapter.getItem(position).getId());
				}
			});

			// 换一批
			switchBatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<MovieInfo> newResource;
					tempList.clear();
					// Each click reads the next batch and advances that category's cursor,
					// wrapping to the first batch after the last one. Because requestEmit already
					// read batch 1, the first click shows batch 2; for example, 14 hot items give
					// batches of 6, 6 and 2, then batch 1 again. Any unknown type empties the
					// grid.
					switch (type) {
					case 0:
						newResource = mSourceProvider.getHotResource();
						break;
					case 1:
						newResource = mSourceProvider.getMovieResource();
						break;
					case 2:
						newResource = mSourceProvider.getTeleplayResource();
						break;
					case 3:
						newResource = mSourceProvider.getCartoomResource();
						break;
					case 4:
						newResource = mSourceProvider.getVarietyResource();
						break;
					default:
						newResource = new ArrayList<MovieInfo>();
						break;
					}
					tempList.addAll(newResource);
					gridAdapter.notifyDataSetChanged();
				}
			});

			movieMoreText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For the hot section the text opens linkAd's URL in WebActivity with a close
					// button; for the others it opens the category list for this type.
					if (type==0) {
							if (linkAd == null) {
								return;
							}
							Intent intent = new Intent(baseActivity, WebActivity.class);
							intent.putExtra("url", linkAd.getUrl());
							intent.putExtra("isShowClose", true);
							startActivity(intent);
					} else {
						Intent intent = new Intent(baseActivity, CateListNewActivity.class);
						intent.putExtra("type", type);	
						startActivity(intent);
					}
				}
			});
			
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseActivity, CateListNewActivity.class);
					intent.putExtra("type", type);
					startActivity( intent);

				}
			});
			
			listLayout.addView(view);
		}
	}
	
  public void setSpItem(final List<VideoItem>lists, final ViewGroup viewGroup,final String sptitle) {
	  // Builds a strip of topic cards and appends it to viewGroup; a null or empty list adds
	  // nothing.
	  if (lists != null && lists.size() != 0) {
		  View view=baseActivity.getLayoutView(R.layout.home_sp_layout);
		  View spParentLayout=view.findViewById(R.id.spParentLayout);
		  View movieMoreText=view.findViewById(R.id.parent_more_batch);
		  TextView title = (TextView) view.findViewById(com.selmeno.dlna.R.id.title);
		  LinearLayout layout=(LinearLayout) view.findViewById(R.id.adLayout);
		  LinearLayout spLayout=(LinearLayout) view.findViewById(R.id.topPicLayout);
		  View actionGO = view.findViewById(R.id.actionGO);
		  actionGO.setVisibility(View.GONE);
		  title.setText(sptitle);
		  movieMoreText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseActivity, TopicListActivity.class);
				// The strip title also picks the tab opened in the topic list: hot 0, movie 1, TV
				// 2, anime 3, and any other title 0.
				switch (sptitle) {
				case MOVIE_SP_TITLE:
					intent.putExtra("extra_topic_index", 1);
					break;
				case TV_SP_TITLE:
					intent.putExtra("extra_topic_index", 2);
					break;
				case ANIME_SP_TITLE:
					intent.putExtra("extra_topic_index", 3);
					break;
				case HOT_SP_TITLE:
					intent.putExtra("extra_topic_index", 0);
					break;
				default:
					intent.putExtra("extra_topic_index", 0);
					break;
				}
				baseActivity.startActivity(intent);
			}
		  });
		  // Each card shows the item's time formatted as yyyy-MM-dd, its view count formatted by
		  // NumUtils, its name and its picture; tapping the picture opens that topic's detail
		  // page.
		  for (int i = 0; i < lists.size(); i++) {
				final VideoItem videoItem = lists.get(i);
				View spView=baseActivity.getLayoutView(R.layout.list_item_sp_layout);
				ImageView spImage=(ImageView) spView.findViewById(R.id.img_topic);
				TextView spText=(TextView) spView.findViewById(R.id.label_topic_desc);
				TextView  numView=(TextView) spView.findViewById(R.id.numView);
				TextView  timeText=(TextView) spView.findViewById(R.id.timeText);
				timeText.setText(ComputingTime.getInitTime("yyyy-MM-dd", videoItem.getTime()));
				numView.setText(NumUtils.initNum(videoItem.getView()));
				spText.setText(videoItem.getName());
				 ImageLoader.getInstance().displayImage(videoItem.getPic(), spImage,application.imageOption());
				 spImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
						intent.putExtra("topic_id",videoItem.getId());
						intent.putExtra("topic_title",videoItem.getName());
						baseActivity.startActivity(intent);
					}
				});
				 spLayout.addView(spView);
			}
		 
			// Only the hot topic strip gets a 1dp top margin, converted to pixels for the current
			// screen.
			if (sptitle.equals(HOT_SP_TITLE)) {
				LinearLayout.LayoutParams ll=(LinearLayout.LayoutParams) spParentLayout.getLayoutParams();	
				
				ll.setMargins(0, BitmapCondense.DIPtoPX(baseActivity,1),0, 0);
			}
		  viewGroup.addView(view);
	  }
  }

	/**
	 * Rebuilds the banner from pageList: it clears the old dots and pages, creates one image page
	 * per entry, adds one dot per entry, and restarts or stops the auto-scroll timer. Call it
	 * after pageList has been refilled.
	 */
	public void initPager() {
		moviePagerGroup.removeAllViews();
		pageViews.clear();
		currentIndex = 0;
		List<MovieInfo> tempList = new ArrayList<MovieInfo>();
		int pagesize = pageList.size();
		baseActivity.debugError("pagesize = " + pagesize);
		
		// Both branches copy pageList exactly once, so page i always matches pageList entry i.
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
			imageView.setScaleType(ScaleType.FIT_XY);
			loader.displayImage(tempList.get(i).getPic(), imageView, options);
			imageView.setTag(tempList.get(i));
			// The click reads the entry from the view tag. Type 1 opens ad_url in WebActivity
			// unless is_download is 1, in which case nothing happens; type 0 opens movie details;
			// type 2 opens the topic detail; any other type does nothing.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MovieInfo movieInfo=(MovieInfo) v.getTag();
				if (movieInfo.getType()==1) {
						if (movieInfo.getIs_download()!=1) {
							Intent intent = new Intent(baseActivity, WebActivity.class);
							intent.putExtra("url", movieInfo.getAd_url());
							startActivity(intent);
						}
					}else if (movieInfo.getType()==0) {
						baseActivity.goMovieInfo(movieInfo.getId());
					}else if (movieInfo.getType()==2) {
						Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
						intent.putExtra("topic_id",movieInfo.getId());
						intent.putExtra("topic_title",movieInfo.getName());
						startActivity(intent);
					}
				}
			});
			pageViews.add(imageView);
		}

		// Dots are 10 by 10 pixels with a 10-pixel right margin, and only the first one starts
		// selected.
		mGuideImageViews = new ImageView[pageList.size()];
		for (int i = 0; i < pageList.size(); i++) {
			mGuideCurSelect = new ImageView(baseActivity);
			LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(10, 10);
			rl.setMargins(0, 0, 10, 0);
			mGuideCurSelect.setLayoutParams(rl);
			mGuideCurSelect.setScaleType(ScaleType.CENTER);
			mGuideImageViews[i] = mGuideCurSelect;
			if (i == 0) {
				mGuideImageViews[i].setBackgroundResource(R.drawable.guide_select_true);
			} else {
				mGuideImageViews[i].setBackgroundResource(R.drawable.guide_select_false);
			}
			moviePagerGroup.addView(mGuideImageViews[i]);
		}

		// With zero or one entry there is nothing to page through, so the dot row is hidden.
		if (pageList.size() <= 1) {
			moviePagerGroup.setVisibility(View.GONE);
		} else {
			moviePagerGroup.setVisibility(View.VISIBLE);
		}

		mHomeMoviePagerAdapter.notifyDataSetChanged();
		if (!pageList.isEmpty()) {
			topMovieName.setText(pageList.get(0).getName());
		}
		moviePager.setCurrentItem(0);
		

		// Any earlier timer is cancelled first so only one ticks at a time. The first tick comes
		// after 3 seconds and the rest follow every 3 seconds. With one or no entries the timer is
		// stopped and the banner stays still.
		if (pageList.size() > 1) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The tick runs on the Timer thread, so it only sends message 1 and leaves the
					// pager change to mHandler.
					if (isAutoSroll) {
						if (isNextTime) {
							isNextTime = false;
							return;
						}
						mHandler.sendEmptyMessage(1);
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

	Timer timer;
	boolean isAutoSroll = true;
	boolean isNextTime = false;
	/**
	 * Runs on the looper of the thread that created the fragment. It steps timerIndex forward and
	 * wraps it to zero, for example with 4 pages, index 3 goes to 4 and then becomes 0, and it
	 * switches the page without animation. onPageSelected then updates the title and dots.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			timerIndex++;
			if (timerIndex >= pageViews.size()) {
				timerIndex = 0;
			}
			moviePager.setCurrentItem(timerIndex, false);
		}
	};
	
	/**
	 * Only page selection matters here; it keeps timerIndex, currentIndex, the title text and the
	 * dots in step with the shown page.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				timerIndex = position;
				// With pages one-to-one with pageList the modulo leaves the position unchanged. If
				// pageList is empty, the division throws, and the catch below swallows the error.
				currentIndex = position % pageList.size();
				topMovieName.setText(pageList.get(currentIndex).getName());
				for (int i = 0; i < mGuideImageViews.length; i++) {
					mGuideImageViews[currentIndex].setBackgroundResource(R.drawable.guide_select_true);
					if (currentIndex != i) {
						mGuideImageViews[i].setBackgroundResource(R.drawable.guide_select_false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by the scroll listener the first time each ad group becomes visible, and never cleared
	 * afterwards.
	 */
	boolean isReportAd360;
	boolean isReportAd1;
	boolean isReportAd2;
	/**
	 * Requests the home index and rebuilds all sections and the banner from the response.
	 */
	public void requestEmit() {
		MovieManage.getInstance().homeIndex(new OnHttpResponseListener() {
			@Override
			public void onSucces(Object object, boolean isCache) {
				// The section list is cleared on every success, including a cached one. Content is
				// rebuilt only when the device is offline or the response is not from cache, so
				// while online a cached reply leaves the list empty and the refresh indicator
				// running until the fresh reply arrives.
				listLayout.removeAllViews();
				if (!baseActivity.checkNetState() || !isCache) {
					refreshScrollView.onRefreshComplete();
					final MovieIndex movieIndex = (MovieIndex) object;
					// A status other than 1 counts as a failure, and the server's error text is
					// shown instead of content.
					if (movieIndex.getS() != 1) {
						baseActivity.showMsg(movieIndex.getErr_str());
					} else {						
						if (movieIndex.getD() != null) {
							// 设置新的数据源
							mSourceProvider.setSource(movieIndex.getD().getHot(),
									movieIndex.getD().getTeleplay(),
									movieIndex.getD().getMovie(),
									movieIndex.getD().getAnime(),
									movieIndex.getD().getVariety());
							// 获取数据源
							final List<MovieInfo> hotList = mSourceProvider.getHotResource();
							// Reading the first batch here moves each cursor on, to batch 2, or
							// back to 1 when a list has only one batch.
							final List<MovieInfo> movieList = mSourceProvider.getMovieResource();
							final List<MovieInfo> teleplayList = mSourceProvider.getTeleplayResource();
							final List<MovieInfo> cartoomList = mSourceProvider.getCartoomResource();
							final List<MovieInfo> varietyList = mSourceProvider.getVarietyResource();

							// The delays set the order of sections in listLayout: hot at 200 ms,
							// teleplay at 400, movie at 600, cartoon at 800, variety at 1000, and
							// the hot topic strip at 1200. An empty first batch skips its section.
							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (hotList.size() > 0) {
										setMovieList(0, hotList, mSourceProvider.hotMaxBatch() <= 1 ? false : true, null,"");
									}
								}
							}, 200);
							
							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (teleplayList.size() > 0) {
										setMovieList(2, teleplayList, mSourceProvider.teleplayMaxBatch() <= 1 ? false : true,
												movieIndex.getD().getSp_tv(), TV_SP_TITLE);
									}
								}
							}, 400);
							
							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (movieList.size() > 0) {
										setMovieList(1, movieList, mSourceProvider.movieMaxBatch() > 1 ? true : false,
												movieIndex.getD().getSp_movie(),MOVIE_SP_TITLE);
									}
								}
							}, 600);
							
							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (cartoomList.size() > 0) {
										setMovieList(3, cartoomList, mSourceProvider.cartoomMaxBh() <= 1 ? false : true,
												movieIndex.getD().getSp_anime(),ANIME_SP_TITLE);
									}
								}
							}, 800);

							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (varietyList.size() > 0) {
										setMovieList(4, varietyList, mSourceProvider.varietyMaxBh() <= 1 ? false : true, null,"");
									}
								}
							}, 1000);
							
							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									 setSpItem(movieIndex.getD().getSp_hot(),listLayout,HOT_SP_TITLE);
								}
							}, 1200);
							
							// The banner is rebuilt at once rather than delayed. A null top list
							// leaves pageList empty, so initPager shows no pages and stops the
							// timer.
							pageList.clear();
							if (movieIndex.getD().getTop() != null) {
								pageList.addAll(movieIndex.getD().getTop());
							}
							initPager();						
						}
					}
				}
			}

			@Override
			public void onError(String error) {
				// Failures only stop the refresh indicator, so the previous content stays on
				// screen.
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onNetDisconnect() {
				refreshScrollView.onRefreshComplete();
			}
			
		});
	}

	/**
	 * The body is empty, so the base class behaviour for menu visibility does not run.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
	}

	@Override
	public void onDestroy() {
		// Stopping the timer and removing queued message 1 keeps ticks and handler calls from
		// touching the pager once the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mHandler.removeMessages(1);
		super.onDestroy();
	}
	
	/**
	 * Cuts five category lists into batches of BATCH_SIZE and keeps a 1-based cursor per list;
	 * each get call returns the batch at the cursor and then moves the cursor on.
	 */
	private static class VideoSourceProvider {
		private List<MovieInfo> mHotList, mMovieList, mTeleplayList, mCartoomList, mVarietyList;
		private  final static int BATCH_SIZE = 6;
		private int mHotBh, mTeleplayBh, mMovieBh, mCartoomBh, mVarietyBh;
		private int mHotMaxBh, mTeleplayMaxBh, mMovieMaxBh,mCartoomMaxBh, mVarietyMaxBh;

		public VideoSourceProvider() {
		}

		public VideoSourceProvider(List<MovieInfo> hot, List<MovieInfo> teleplay,
				List<MovieInfo> move, List<MovieInfo> aime, List<MovieInfo> variety) {
			setSource(hot, teleplay, move, aime, variety);
		}

		/**
		 * Stores the given list references, resets every cursor to batch 1 and recomputes the
		 * batch counts.
		 */
		public void setSource(List<MovieInfo> hot, List<MovieInfo> teleplay,
				List<MovieInfo> move, List<MovieInfo> aime, List<MovieInfo> variety) {
			// 设置数据源
			mHotList = hot;
			mTeleplayList = teleplay;
			mMovieList = move;
			mCartoomList = aime;
			mVarietyList = variety;
			// 重置batch标志
			mHotBh = 1;
			mTeleplayBh = 1;
			mMovieBh = 1;
			mCartoomBh = 1;
			mVarietyBh = 1;
			// 计算最大batch
			measureMaxBh();
		}

		/**
		 * Counts batches by rounding up, for example 13 items give 13 / 6 = 2 plus 1 for the
		 * remainder, so 3, while 12 items give exactly 2. A null or empty list leaves that
		 * category's previous count in place, which starts at 0.
		 */
		private void measureMaxBh() {
			if ((mHotList != null) && (mHotList.size() > 0)) {
				mHotMaxBh = (mHotList.size()) % BATCH_SIZE == 0 ? (mHotList.size())/ BATCH_SIZE : (mHotList.size())/ BATCH_SIZE + 1;
			}

			if ((mTeleplayList != null) && (mTeleplayList.size() > 0)) {
				mTeleplayMaxBh = (mTeleplayList.size()) % BATCH_SIZE == 0 ? (mTeleplayList.size())/ BATCH_SIZE : (mTeleplayList.size())/ BATCH_SIZE + 1;
			}
			
			if ((mMovieList != null) && (mMovieList.size() > 0)){
				mMovieMaxBh = (mMovieList.size()) % BATCH_SIZE == 0 ? (mMovieList.size())/ BATCH_SIZE
						: (mMovieList.size()) / BATCH_SIZE + 1;
			}
			
			if ((mCartoomList != null) && (mCartoomList.size() > 0)){
				mCartoomMaxBh = (mCartoomList.size()) % BATCH_SIZE == 0 ? mCartoomList.size()/ BATCH_SIZE
						: (mCartoomList.size()) / BATCH_SIZE + 1;
			}
			
			if ((mVarietyList != null) && (mVarietyList.size() > 0)){
				mVarietyMaxBh = (mVarietyList.size()) % BATCH_SIZE == 0 ? (mVarietyList.size())/ BATCH_SIZE
						: (mVarietyList.size())/ BATCH_SIZE + 1;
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
		public int varietyMaxBh(){
			return mVarietyMaxBh;
		}

		/**
		 * 获取热门单页数据
		 * */
		public List<MovieInfo> getHotResource(){
			// Returns the current batch, then advances the cursor, going back to 1 after the last
			// batch.
			List<MovieInfo> result = getBatch(mHotList, mHotBh);
			mHotBh = mHotBh == mHotMaxBh ? 1 : mHotBh + 1;
			return result;
		}

		/**
		 * 获取电视剧单页数据
		 * */
		public List<MovieInfo> getTeleplayResource() {
			List<MovieInfo> result = getBatch(mTeleplayList, mTeleplayBh);
			mTeleplayBh = mTeleplayBh == mTeleplayMaxBh ? 1 : mTeleplayBh + 1;
			return result;
		}
		
		public List<MovieInfo> getMovieResource() {
			List<MovieInfo> result = getBatch(mMovieList, mMovieBh);
			mMovieBh = mMovieBh == mMovieMaxBh ? 1 : mMovieBh + 1;
			return result;
		}
		
		public List<MovieInfo> getCartoomResource() {
			List<MovieInfo> result = getBatch(mCartoomList, mCartoomBh);
			mCartoomBh = mCartoomBh == mCartoomMaxBh ? 1 : mCartoomBh + 1;
			return result;
		}
		
		public List<MovieInfo> getVarietyResource() {
			List<MovieInfo> result = getBatch(mVarietyList, mVarietyBh);
			mVarietyBh = mVarietyBh == mVarietyMaxBh ? 1 : mVarietyBh + 1;
			return result;
		}

		private List<MovieInfo> getBatch(final List<MovieInfo> source,
				final int batch) {
			List<MovieInfo> result;
			// A null or empty source, or a batch number below 1, yields an empty list.
			if (source == null || source.size() == 0 || batch <= 0) {
				result = new ArrayList<MovieInfo>();
			}else {
				result = new ArrayList<MovieInfo>();
				// Reads indices from (batch-1)*6 up to batch*6-1, clipped to the list size, for
				// example batch 3 of 14 items reads indices 12 and 13. Each call returns a new
				// list.
				for (int i = (batch - 1)* BATCH_SIZE; (i < batch * BATCH_SIZE)&& (i < source.size()); ++i){
					result.add(source.get(i));
				}
			}
			return result;
		}
	}

	/**
	 * These titles serve both as the topic strip headings and as the keys that setSpItem uses to
	 * choose the topic list tab.
	 */
	public static final String HOT_SP_TITLE="精彩专题";
	public static final String MOVIE_SP_TITLE="电影专题";
	public static final String TV_SP_TITLE="电视剧专题";
	public static final String ANIME_SP_TITLE="动漫专题";
}
