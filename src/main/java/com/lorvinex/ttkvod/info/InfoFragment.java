/*
 * Shows a movie's detail page with two tabs, info and comments. Their child fragments share one
 * container and are swapped by hand through a FragmentPagerAdapter keyed by the tab layout ids.
 * getInfoView builds the info header from the MovieInfo of the injected MovieInfoBaseFragment, so
 * setMovieInfoBaseFragment has to be called before initialize runs. Header clicks drive play,
 * favorite, download, report, rating and expand/collapse actions. Favorites go to the server when
 * logged in and to local tables otherwise, and each change is broadcast; an ADD_COMMENT broadcast
 * raises the shown comment count.
 */
package com.lorvinex.ttkvod.info;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.sql.model.MovieInfoModel;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.download.SelectDownActivity;

import java.util.HashMap;

public class InfoFragment extends BaseFragment {
	public static final String ADD_COMMENT = "addComment";
	LinearLayout commentLayout, infoLayout;
	TextView infoText, commentText;
	View infoLine, commentLine;
	private RelativeLayout mFragmentContent;
	/**
	 * Maps a tab layout id to its fragment; the id also serves as the adapter position, so getItem
	 * receives an id, not an index.
	 */
	private HashMap<Integer, BaseFragment> mFragmentMap;
	private FragmentPagerAdapter fmAdapter;
	MovieInfoBaseFragment movieInfoBaseFragment;
	LinearLayout infoView;
	CommentFragment commentFragment;
	ImageLoader loader;
	DisplayImageOptions options;
	/**
	 * Must be called before initialize; without it only the comment tab is registered and
	 * movieInfo stays null, so getInfoView inflates a header with no data and no click handlers.
	 */
	public void setMovieInfoBaseFragment(
			MovieInfoBaseFragment movieInfoBaseFragment) {
		this.movieInfoBaseFragment = movieInfoBaseFragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_info;
	}

	@Override
	protected void initialize() {
		commentFragment = new CommentFragment();
		mFragmentMap = new HashMap<Integer, BaseFragment>();

		// The comment tab is always registered; the info tab only when a MovieInfoBaseFragment was
		// supplied.
		mFragmentMap.put(R.id.commentLayout, commentFragment);
		if (movieInfoBaseFragment != null) {
			mFragmentMap.put(R.id.infoLayout, movieInfoBaseFragment);
			commentFragment.setMovieInfo(movieInfoBaseFragment.getMovieInfo(),
					movieInfoBaseFragment.getPlayDatas());
			movieInfo=movieInfoBaseFragment.getMovieInfo();
		}
		mFragmentContent = (RelativeLayout) findViewById(R.id.fragmentcContent);
		// The adapter is never attached to a ViewPager; addFragment calls instantiateItem,
		// destroyItem and finishUpdate directly, and the child fragment manager tags fragments by
		// container and id so they are reused.
		fmAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentMap.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				// arg0 is the tab layout id given by addFragment, e.g. instantiateItem(container,
				// R.id.commentLayout) arrives here with that id and returns commentFragment.
				return mFragmentMap.get(arg0);
			}
		};
		registerTTKFragmentBroadcast(ADD_COMMENT);
	}

	@Override
	protected void onTTKFragmentReceive(Context context, Intent intent) {
		super.onTTKFragmentReceive(context, intent);
		// Each broadcast counts one new comment: with comm_num 5 the model is set to 6 and the
		// label shows 6. The favorite action registered in getInfoView also reaches this receiver
		// and is not handled here. The null check skips broadcasts that arrive before initView has
		// found the label.
		if (null != commentText && ADD_COMMENT.equals(intent.getAction())) {
			int commNum = movieInfoBaseFragment.getMovieInfo().getComm_num();
			movieInfoBaseFragment.getMovieInfo().setComm_num(commNum + 1);
			commentText.setText("评论" + (commNum + 1) + "条");
		}
	}

	/**
	 * Layout id of the tab currently attached, or NO_ID before the first addFragment.
	 */
	private int mCurrentTabId = View.NO_ID;

	/**
	 * Ids missing from mFragmentMap are ignored, so the current tab stays attached. Depends on
	 * mFragmentMap and fmAdapter created in initialize.
	 */
	public void addFragment(int id) {
		if (!mFragmentMap.containsKey(id)) {
			return;
		}
		// The tab shown before is detached first through destroyItem.
		if (mCurrentTabId != View.NO_ID && mCurrentTabId != id) {
			fmAdapter.destroyItem(mFragmentContent, mCurrentTabId, mFragmentMap.get(mCurrentTabId));
		}
		// instantiateItem reattaches the fragment the manager already holds for this id or gets a
		// new one from getItem; setPrimaryItem marks it as the visible one and finishUpdate
		// commits the pending attach and detach.
		Fragment fragment = (Fragment) fmAdapter.instantiateItem(mFragmentContent, id);
		fmAdapter.setPrimaryItem(mFragmentContent, 0, fragment);
		fmAdapter.finishUpdate(mFragmentContent);
		mCurrentTabId = id;
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.infoLayout:
			case R.id.commentLayout:
				setShowTab(v.getId());
				break;
			}
		}
	};

	@Override
	protected void initView() {
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		infoLayout = (LinearLayout) findViewById(R.id.infoLayout);

		infoText = (TextView) findViewById(R.id.infoText);
		commentText = (TextView) findViewById(R.id.commentText);
		// Any exception here, such as when no MovieInfoBaseFragment was set, is printed and the
		// label keeps its layout text.
		try {
			commentText.setText("评论" + movieInfoBaseFragment.getMovieInfo().getComm_num()
					+ "条");
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoLine = findViewById(R.id.infoLine);
		commentLine = findViewById(R.id.commentLine);
		commentLayout.setOnClickListener(onClick);
		infoLayout.setOnClickListener(onClick);

		
		infoView = (LinearLayout) findViewById(R.id.infoView);
		infoView.addView(getInfoView());
		// Opens on the info tab without setShowTab, so tab colors and underlines stay as the
		// layout defines them.
		addFragment(R.id.infoLayout);
		
	}

	/**
	 * Any id other than infoLayout styles the comment tab as selected; addFragment still ignores
	 * ids that have no fragment.
	 */
	public void setShowTab(int tab) {
		if (tab == R.id.infoLayout) {
			infoText.setTextColor(getResources().getColor(R.color.home_tab_selected));
			commentText.setTextColor(getResources().getColor(R.color.text_deep_content));
			infoLine.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.INVISIBLE);
		} else {
			infoText.setTextColor(getResources().getColor(R.color.text_deep_content));
			commentText.setTextColor(getResources().getColor(R.color.home_tab_selected));
			infoLine.setVisibility(View.INVISIBLE);
			commentLine.setVisibility(View.VISIBLE);
		}
		addFragment(tab);
	}

	public LinearLayout movieInfoLayout;
	public TextView movieName;
	public TextView movieDetailName;
	public TextView movieDesText;
	public TextView moviePoint;
	public TextView movieMark;
	public TextView movieDirectors;
	public TextView movieActors;
	
	ImageView movieImage;
	public TextView movieTags;
	public TextView pointText;
	public TextView movieYears;
	ImageView movieReportImage;
	ImageView movieFavImage;
	View movieDownImage;
	public TextView movieNum;
	public RelativeLayout movieNameLayout;
	ImageView movieInfoActionImage;
	ImageView moviePointImage;
	Button playBtn;
	MovieInfo movieInfo;
	FavMovieModel favMovieModel;
	public TextView movieSource;

	/**
	 * Registers the favorite broadcast on every call. The inflated views are kept in fields so the
	 * click listener and the favorite callback can change them later.
	 */
	public View getInfoView() {
		registerTTKFragmentBroadcast("com.lorvinex.fav.action");
		loader = ImageLoader.getInstance();
		options = application.imageOption();
		favMovieModel = new FavMovieModel(baseActivity,
				TTKVodConfig.getUserId());
		View view = baseActivity.getLayoutView(R.layout.info_layout);
		movieNameLayout = (RelativeLayout) view
				.findViewById(R.id.movieNameLayout);
		movieInfoLayout = (LinearLayout) view
				.findViewById(R.id.movieInfoLayout);
		movieName = (TextView) view.findViewById(R.id.movieName);
		movieDetailName = (TextView) view.findViewById(R.id.movieDetailName);
		movieImage = (ImageView) view.findViewById(R.id.movieImage);
		moviePoint = (TextView) view.findViewById(R.id.moviePoint);
		movieMark = (TextView) view.findViewById(R.id.movieMark);
		movieDirectors = (TextView) view.findViewById(R.id.movieDirectors);
		movieActors = (TextView) view.findViewById(R.id.movieActors);
		movieTags = (TextView) view.findViewById(R.id.movieTags);
		movieYears = (TextView) view.findViewById(R.id.movieYears);
		movieDesText = (TextView) view.findViewById(R.id.movieDesText);
		pointText = (TextView) view.findViewById(R.id.pointText);
		movieFavImage = (ImageView) view.findViewById(R.id.movieFavImage);
		movieDownImage = view
				.findViewById(R.id.downBtn);
		movieNum = (TextView) view.findViewById(R.id.movieNum);
		movieInfoActionImage = (ImageView) view
				.findViewById(R.id.movieInfoActionImage);

		moviePointImage = (ImageView) view.findViewById(R.id.moviePointImage);
		playBtn = (Button) view.findViewById(R.id.playBtn);
		movieSource = (TextView) view.findViewById(R.id.movieSource);
		movieReportImage = (ImageView) view.findViewById(R.id.movieReportImage);
		
		// Stays hidden even though its text is filled below.
		pointText.setVisibility(View.GONE);
		if (movieInfo != null) {
			movieName.setText(movieInfo.getName());
			movieDetailName.setText(movieInfo.getName());
			loader.displayImage(movieInfo.getPic(), movieImage,options);
			moviePoint.setText("" + movieInfo.getPoint());
			pointText.setText("评分:" + movieInfo.getPoint());
			MovieConfig.initMark(movieMark, movieInfo);
			movieDirectors.setText("导演：" + movieInfo.getDirectors());
			movieActors.setText("主演：" + movieInfo.getActors());
			movieTags.setText("类型：" + movieInfo.getTag());
			movieSource.setText("来源：" + movieInfo.getSource_name());
			

			// A year of 0 shows the unknown text; 2015 shows "2015年".
			movieYears
					.setText("上映："
							+ (movieInfo.getYear() == 0 ? "不详" : movieInfo
									.getYear() + "年"));
			movieDesText.setText(movieInfo.getDescription());
			// Type 1 opens with the detail section expanded and the collapse icon shown.
			if (movieInfo.getType() == 1) {
				movieInfoLayout.setVisibility(View.VISIBLE);
				movieInfoActionImage
						.setImageResource(R.drawable.movie_info_close);
			}

			if (movieInfo.getType() == 2
					|| movieInfo.getType() == 3) {
				// For types 2 and 3 the mark holds the episode count, with 1 used when it is not
				// numeric. With mark "12", is_end 1 gives "12集完", any other value "更新至12集".
				int num = 1;
				try {
					num = Integer.parseInt(movieInfo.getMark());
				} catch (Exception e) {
				}
				if (movieInfo.getIs_end()==1) {
					movieNum.setText(num+"集完");
				} else {
					movieNum.setText("更新至"+num+"集");
					
				}
			}
			movieNameLayout.setOnClickListener(mOnClickListener);
			movieFavImage.setOnClickListener(mOnClickListener);
			movieDownImage.setOnClickListener(mOnClickListener);
			moviePointImage.setOnClickListener(mOnClickListener);

			playBtn.setOnClickListener(mOnClickListener);
			movieReportImage.setOnClickListener(mOnClickListener);
			movieDownImage.setVisibility(View.VISIBLE);

			// Logged-in users see the server's is_favorite flag; guests see whether the local
			// favorites table holds the movie id.
			if (UserHelper.isLogin(baseActivity, false)) {
				movieFavImage
						.setImageResource(movieInfo.getIs_favorite() == 1 ? R.drawable.movie_fav_icon
								: R.drawable.user_fav_icon);
				
			} else {
				movieFavImage
				.setImageResource(!favMovieModel.isExit(movieInfo
						.getId()) ? R.drawable.user_fav_icon
						: R.drawable.movie_fav_icon);
				
			}

		}
		return view;
	}

	/**
	 * Stays true for one second after a play click, so further taps in that window are dropped.
	 */
	boolean isClick = false;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.playBtn:
				if (!isClick) {
					// Clears the flag 1000 ms later, enabling play again.
					baseActivity.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClick = false;
						}
					}, 1000);
					isClick = true;
					if (baseActivity instanceof MovieBaseActivity) {
						((MovieBaseActivity) baseActivity).clickPlay();
					}
				}
				break;
			case R.id.movieFavImage:
				if (movieInfo == null) {
					baseActivity.showMsg("movieInfo null");
					return;
				}
				// Login state decides where favorite status is read from: the server flag or the
				// local FavMovieModel.
				boolean isLogin = UserHelper.isLogin(baseActivity, false);
				boolean isFav;
				if (isLogin) {
					isFav = movieInfo.getIs_favorite() == 1 ? true : false;
				} else {
					isFav = favMovieModel.isExit(movieInfo.getId());
				}

				MovieInfoModel movieInfoModel = new MovieInfoModel(baseActivity);
				// The broadcast carries the movie and a type, 1 for removal and 2 for addition; it
				// is sent right after the branch, before any server request from favorite has
				// answered.
				Intent intent = new Intent("com.lorvinex.fav.action");
				intent.putExtra("movieInfo", movieInfo);
				// 已经收藏过删除收藏
				if (isFav) {
					if (isLogin) {
						// Server path: 1 removes, 0 adds; icon and is_favorite change only in the
						// success callback.
						favorite(1);
					} else {
						// Guest path: both the local favorite row and the stored MovieInfo are
						// deleted, and the icon changes at once.
						favMovieModel.delete(movieInfo.getId());
						movieInfoModel.delete(movieInfo.getId());
						movieFavImage.setImageResource(R.drawable.user_fav_icon);
						baseActivity.showMsg("已取消收藏");
					}
					intent.putExtra("type", 1);
				} else {
					if (isLogin) {
						favorite(0);
					} else {
						FavMovie favMovie = new FavMovie();
						favMovie.setMovieId(movieInfo.getId());
						// Stored time is in seconds since the epoch.
						favMovie.setTime((int) (System.currentTimeMillis() / 1000));
						favMovieModel.insert(favMovie);
						movieInfoModel.insert(movieInfo);
						movieFavImage
								.setImageResource(R.drawable.movie_fav_icon);
						baseActivity.showMsg("已添加到我的收藏");
					}
					intent.putExtra("type", 2);
				}
				sendTTKBroadcast(intent);
				break;
			case R.id.downBtn:
				// The download screen gets all play sources wrapped in IntentPlayData, the
				// currently selected source id and the movie.
				Intent selectIntent = new Intent(baseActivity, SelectDownActivity.class);
				IntentPlayData intentPlayData =new IntentPlayData();
				intentPlayData.setPlayDatas(movieInfoBaseFragment.getPlayDatas());
				selectIntent.putExtra("playDatas", intentPlayData);
				selectIntent.putExtra("playData_id", MovieBaseActivity.srouceId);
				selectIntent.putExtra("movieInfo", movieInfo);
				startActivity(selectIntent);
				baseActivity.overridePendingTransition(R.anim.push_top_in, R.anim.anim_nochange);
				break;
			case R.id.movieReportImage:
				ReportDialog reportDialog = new ReportDialog.Builder(baseActivity).setMovieInfo(movieInfo).create();
				reportDialog.show();
				break;
			case R.id.movieNameLayout:
				// Toggles the detail section; any visibility other than GONE collapses it.
				if (movieInfoLayout.getVisibility()==View.GONE) {
					movieInfoLayout.setVisibility(View.VISIBLE);
					movieInfoActionImage
					.setImageResource(R.drawable.movie_info_close);
				} else {
					movieInfoLayout.setVisibility(View.GONE);
					movieInfoActionImage
					.setImageResource(R.drawable.movie_info_open);
				}
				break;
			
			case R.id.moviePointImage:
				// Rating is refused for a movie already rated before login is checked; isLogin is
				// called with true here where the other checks pass false.
				if (movieInfo.getIs_point()==1) {
					baseActivity.showMsg("您已经评过分了");
					return;
				}
				if (!UserHelper.isLogin(baseActivity, true)) {
					return;
				}
				PointDialog pointDialog = new PointDialog.Builder(baseActivity).setMovieInfo(movieInfo).create();
				pointDialog.show();
				break;
			}
		}
	};
	
	
	/**
	 * Sends the favorite request for movieInfo with ac 0 to add or 1 to remove. When s is 1 the
	 * icon and is_favorite are updated, so the next click takes the opposite branch; any other s
	 * shows the server's error text. Network loss and errors leave the UI unchanged.
	 */
	public void favorite(final int ac) {

		MovieManage.getInstance().favoriteMovie(movieInfo.getId(), ac,
				new OnHttpResponseListener() {

					@Override
					public void onSucces(Object response, boolean isCache) {

						BaseEntity baseEntity = (BaseEntity) response;

						if (baseEntity.getS() != 1) {
							baseActivity.showMsg(baseEntity.getErr_str());
						} else {
							if (ac == 0) {
								movieFavImage
										.setImageResource(R.drawable.movie_fav_icon);
								baseActivity.showMsg("已添加到我的收藏");
								movieInfo.setIs_favorite(1);
							} else {
								movieFavImage
										.setImageResource(R.drawable.user_fav_icon);
								baseActivity.showMsg("已取消收藏");
								movieInfo.setIs_favorite(0);
							}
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
}
