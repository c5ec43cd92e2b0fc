/*
 * Builds the detail panel for one movie, with an info tab and a comment tab, and keeps several
 * such panels in step through broadcasts. The constructor registers three receivers, getInfoView
 * inflates the layout, fills it from movieInfo and wires two click listeners, and onDestory
 * unregisters the receivers and resets the shared description state. Clicks on the title,
 * favourite, download, rating, report, play and comment controls either act directly or send
 * broadcasts. The receivers react to description toggles, comment additions and favourite changes
 * for the same movie id. The type field decides which tab this panel represents.
 */
package com.lorvinex.ttkvod.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.sql.model.MovieInfoModel;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.SelectDownActivity;

import java.util.List;

public class InfoView {

	View movieDownImage;
	ImageView movieFavImage, movieInfoActionImage;
	Button playBtn;
	ImageView movieReportImage, moviePointImage;
	public TextView movieNum;
	public TextView movieName, movieDetailName, moviePoint, movieTags, movieActors,
			movieDirectors, movieSource, movieYears, movieMark, movieDesText, pointText;
	ImageView movieImage;
	public RelativeLayout movieNameLayout;
	public LinearLayout movieInfoLayout;
	BaseActivity baseActivity;

	ImageLoader loader;
	DisplayImageOptions options;

	MovieInfo movieInfo;
	/**
	 * Static, so every InfoView shares one open or closed description state: getInfoView reads it
	 * to start collapsed (0) or expanded, the title click sets it, and onDestory resets it to 0.
	 */
	public static int isOpenDesc = 0;
	List<MoviePlayData.PlayData> playDatas;
	public static final String CHANGE_INFO_ACTION = "changeInfoAction";
	FavMovieModel favMovieModel;
	/**
	 * 0 makes this panel the info tab and any other value the comment tab; it decides the tab
	 * highlight, the comment row, the empty view and how comment broadcasts are counted.
	 */
	int type;
	View emptyView;
	View commBtnLayout, commentBtn;
	LinearLayout commentLayout, infoLayout;
	TextView commentText, infoText;
	View infoLine, commentLine;
	/**
	 * Set through setAdapter; it receives the empty view and opens the comment menu, and both uses
	 * are skipped while it is null.
	 */
	CommentAdapter adapter;

	/**
	 * Registers the three receivers at once, so each instance must later call onDestory once to
	 * unregister them; the views those receivers touch only exist after getInfoView.
	 */
	public InfoView(BaseActivity baseActivity, MovieInfo movieInfo,
			List<MoviePlayData.PlayData> playDatas, int type) {
		this.baseActivity = baseActivity;
		this.movieInfo = movieInfo;
		this.playDatas = playDatas;
		this.type = type;
		ttkBroadcast = new TTKBroadcast();
		IntentFilter intentFilter = new IntentFilter("com.lorvinex.fav.action");
		baseActivity.registerReceiver(ttkBroadcast, intentFilter);
		changeBroadcast = new ChangeBroadcast();
		IntentFilter changeintentFilter = new IntentFilter(CHANGE_INFO_ACTION);
		baseActivity.registerReceiver(changeBroadcast, changeintentFilter);
		addCommentBroadcast = new AddCommentBroadcast();
		IntentFilter commentintentFilter = new IntentFilter("addComment");
		baseActivity.registerReceiver(addCommentBroadcast, commentintentFilter);
	}

	/**
	 * Unregisters each receiver the constructor registered and resets the shared description
	 * state, so the next panel built starts collapsed.
	 */
	public void onDestory() {
		if (ttkBroadcast != null)
			baseActivity.unregisterReceiver(ttkBroadcast);
		if (changeBroadcast != null)
			baseActivity.unregisterReceiver(changeBroadcast);
		if (addCommentBroadcast != null)
			baseActivity.unregisterReceiver(addCommentBroadcast);
		isOpenDesc = 0;
	}

	/**
	 * Call this before getInfoView, because the empty view is handed to the adapter only during
	 * that call.
	 */
	public void setAdapter(CommentAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Creates a fresh view on each call and rebinds every view field to it, so listeners and
	 * receivers act on the most recently returned view.
	 */
	public View getInfoView() {
		loader = ImageLoader.getInstance();
		options = baseActivity.application.imageOption();
		// The local favourites table is scoped to the user id and is consulted only when nobody is
		// logged in.
		favMovieModel = new FavMovieModel(baseActivity, TTKVodConfig.getUserId());
		View view = baseActivity.getLayoutView(R.layout.tag_info_layout);
		movieNameLayout = (RelativeLayout) view.findViewById(R.id.movieNameLayout);
		movieInfoLayout = (LinearLayout) view.findViewById(R.id.movieInfoLayout);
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
		movieDownImage = view.findViewById(R.id.downBtn);
		movieNum = (TextView) view.findViewById(R.id.movieNum);
		movieInfoActionImage = (ImageView) view.findViewById(R.id.movieInfoActionImage);
		moviePointImage = (ImageView) view.findViewById(R.id.moviePointImage);
		playBtn = (Button) view.findViewById(R.id.playBtn);
		movieSource = (TextView) view.findViewById(R.id.movieSource);
		movieReportImage = (ImageView) view.findViewById(R.id.movieReportImage);
		emptyView = view.findViewById(R.id.emptyView);
		commBtnLayout = view.findViewById(R.id.commBtnLayout);
		commentBtn = view.findViewById(R.id.commentBtn);

		commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
		infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
		infoText = (TextView) view.findViewById(R.id.infoText);
		commentText = (TextView) view.findViewById(R.id.commentText);
		// The try keeps a failure here, such as a null movieInfo, from stopping the rest of the
		// layout setup.
		try {
			commentText.setText("评论" + movieInfo.getComm_num() + "条");
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoLine = view.findViewById(R.id.infoLine);
		commentLine = view.findViewById(R.id.commentLine);
		commentLayout.setOnClickListener(onClick);
		infoLayout.setOnClickListener(onClick);
		// Type 0 highlights the info tab; any other type highlights the comment tab.
		setShowTab(type == 0 ? R.id.infoLayout : R.id.commentLayout);

		// Restores the shared description state, so a panel created after another was expanded
		// also opens expanded.
		if (isOpenDesc == 0) {
			movieDesText.setVisibility(View.GONE);
			movieInfoActionImage.setImageResource(R.drawable.movie_info_open);
		} else {
			movieDesText.setVisibility(View.VISIBLE);
			movieInfoActionImage.setImageResource(R.drawable.movie_info_close);
		}
		// The info panel hides the comment button row and the empty view; the comment panel shows
		// the empty view, which the adapter may then take over.
		if (type == 0) {
			commBtnLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else
			emptyView.setVisibility(View.VISIBLE);
		if (adapter != null)
			adapter.setEmptyView(emptyView);
		// The rating label is hidden here even though its text is still set below.
		pointText.setVisibility(View.GONE);
		if (movieInfo != null) {
			movieDetailName.setText(movieInfo.getName());
			loader.displayImage(movieInfo.getPic(), movieImage, options);
			moviePoint.setText(movieInfo.getPoint() + "");
			pointText.setText("评分:" + movieInfo.getPoint());
			MovieConfig.initMark(movieMark, movieInfo);
			movieDirectors.setText("导演：" + movieInfo.getDirectors());
			movieActors.setText("主演：" + movieInfo.getActors());
			movieTags.setText("类型：" + movieInfo.getTag());
			movieSource.setText("来源：" + movieInfo.getSource_name());
			// A year of 0 shows a fixed placeholder text instead of a number.
			movieYears.setText("上映："
					+ (movieInfo.getYear() == 0 ? "不详" : movieInfo.getYear() + "年"));
			movieDesText.setText(movieInfo.getDescription());
			// Type 1 leaves the episode label alone. For types 2 and 3 the mark string is read as
			// an episode count, falling back to 1 when it is not a whole number. For example, mark
			// "12" with is_end 0 gives the ongoing form with 12, and is_end 1 gives the finished
			// form.
			if (movieInfo.getType() == 1) {

			} else if (movieInfo.getType() == 2 || movieInfo.getType() == 3) {
				int num = 1;
				try {
					num = Integer.parseInt(movieInfo.getMark());
				} catch (Exception e) {
				}
				if (movieInfo.getIs_end() == 1) {
					movieNum.setText(num + "集完");
				} else {
					movieNum.setText("更新至" + num + "集");
				}
			}
			// Listeners are attached only when movieInfo exists, so a panel built without it has
			// no working buttons.
			movieNameLayout.setOnClickListener(mOnClickListener);
			movieFavImage.setOnClickListener(mOnClickListener);
			movieDownImage.setOnClickListener(mOnClickListener);
			moviePointImage.setOnClickListener(mOnClickListener);
			playBtn.setOnClickListener(mOnClickListener);
			movieReportImage.setOnClickListener(mOnClickListener);
			commentBtn.setOnClickListener(mOnClickListener);
			// Logged-in users get the favourite state from movieInfo's flag; otherwise it comes
			// from the local table, looked up by movie id.
			if (UserHelper.isLogin(baseActivity, false)) {
				movieFavImage.setImageResource(movieInfo.getIs_favorite() == 1 ? R.drawable.movie_fav_icon
						: R.drawable.user_fav_icon);
			} else {
				movieFavImage
						.setImageResource(favMovieModel.isExit(movieInfo.getId()) ? R.drawable.movie_fav_icon
								: R.drawable.user_fav_icon);
			}
		}

		return view;
	}

	public View getEmptyView() {
		return emptyView;
	}

	/**
	 * Applies a description toggle broadcast by any panel. Only type 1 is handled, and isShow
	 * carries a View visibility: 0 (VISIBLE) expands the text and any other value collapses it,
	 * and the open or close icon is swapped to match.
	 */
	protected class ChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int strType = intent.getIntExtra("type", 0);
			if (strType == 1) {
				int isShow = intent.getIntExtra("isShow", 0);
				if (isShow == 0) {
					movieDesText.setVisibility(View.VISIBLE);
					movieInfoActionImage.setImageResource(R.drawable.movie_info_close);
				} else {
					movieDesText.setVisibility(View.GONE);
					movieInfoActionImage.setImageResource(R.drawable.movie_info_open);
				}
			}
		}

	}

	/**
	 * Runs when a comment is added. Only the type-0 panel adds one to movieInfo's comment count
	 * and shows it; other panels redisplay the count already stored. The null check skips
	 * broadcasts that arrive before getInfoView has bound the label.
	 */
	protected class AddCommentBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (commentText != null) {
				int commNum = movieInfo.getComm_num();
				if (type == 0) {
					movieInfo.setComm_num(commNum + 1);
					commentText.setText("评论" + (commNum + 1) + "条");
				} else {
					commentText.setText("评论" + commNum + "条");
				}
			}
		}

	}

	/**
	 * Tab clicks do not switch tabs here. Clicking info when type is not 0, or comment when type
	 * is not 1, sends CHANGE_ACTION with showType type + 1. For example, the comment panel (type
	 * 1) tapping info sends 2, and the info panel tapping comment sends 1.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.infoLayout:
				if (type != 0) {
					Intent iintent = new Intent("CHANGE_ACTION");
					iintent.putExtra("showType", type + 1);
					baseActivity.sendTTKBroadcast(iintent);
				}
				break;
			case R.id.commentLayout:
				if (type != 1) {
					Intent cintent = new Intent("CHANGE_ACTION");
					cintent.putExtra("showType", type + 1);
					baseActivity.sendTTKBroadcast(cintent);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any id other than infoLayout selects the comment tab; the hidden underline is made INVISIBLE
	 * rather than GONE so it keeps its space in the layout.
	 */
	public void setShowTab(int tab) {
		if (tab == R.id.infoLayout) {
			infoText.setTextColor(baseActivity.getResources().getColor(
					R.color.home_tab_selected));
			commentText.setTextColor(baseActivity.getResources().getColor(
					R.color.text_deep_content));
			infoLine.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.INVISIBLE);
		} else {
			infoText.setTextColor(baseActivity.getResources().getColor(
					R.color.text_deep_content));
			commentText.setTextColor(baseActivity.getResources().getColor(
					R.color.home_tab_selected));
			infoLine.setVisibility(View.INVISIBLE);
			commentLine.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.movieNameLayout:
				// Toggles the description and the shared state, then broadcasts the new visibility
				// value (0 when shown, 8 when hidden). ChangeBroadcast receivers follow it, and
				// they also switch the arrow icon.
				if (movieDesText.getVisibility() == View.GONE) {
					movieDesText.setVisibility(View.VISIBLE);
					isOpenDesc = 1;
				} else {
					movieDesText.setVisibility(View.GONE);
					isOpenDesc = 0;
				}
				Intent intent = new Intent(CHANGE_INFO_ACTION);
				intent.putExtra("type", 1);
				intent.putExtra("isShow", movieDesText.getVisibility());
				baseActivity.sendTTKBroadcast(intent);
				break;
			case R.id.movieReportImage:
				new ReportDialog.Builder(baseActivity).setMovieInfo(movieInfo)
						.create().show();
				break;
			case R.id.commentBtn:
				// Opens the comment menu for this movie id only when the login check passes and an
				// adapter has been set.
				if (UserHelper.isLogin(baseActivity, true)) {
					if (adapter != null)
						adapter.showCommentMenu(movieInfo.getId(), 0, null, "", "");
				}
				break;
			case R.id.moviePointImage:
				// An already-rated movie gets a message and returns before any login check or
				// dialog.
				if (movieInfo.getIs_point() == 1) {
					baseActivity.showMsg("您已经评过分了");
					return;
				}
				if (UserHelper.isLogin(baseActivity, true)) {
					new PointDialog.Builder(baseActivity).setMovieInfo(movieInfo)
							.create().show();
				}
				break;
			case R.id.playBtn:
				// ignore repeated taps within one second
				if (!isClick) {
					baseActivity.postDelayed(new Runnable() {

						@Override
						public void run() {
							isClick = false;
						}
					}, 1000);
					isClick = true;
					// The flag is set before the play call and cleared one second later by the
					// posted task; play only starts when the host is a MovieBaseActivity.
					if (baseActivity instanceof MovieBaseActivity) {
						((MovieBaseActivity) baseActivity).clickPlay();
					}
				}

				break;
			case R.id.downBtn:
				Intent downIntent = new Intent(baseActivity, SelectDownActivity.class);
				// The list is wrapped in IntentPlayData so it travels as a single Serializable
				// extra, alongside the current source id and the movie.
				IntentPlayData playData = new IntentPlayData();
				playData.setPlayDatas(playDatas);
				downIntent.putExtra("playDatas", playData);
				downIntent.putExtra("playData_id", MovieBaseActivity.srouceId);
				downIntent.putExtra("movieInfo", movieInfo);
				baseActivity.startActivity(downIntent);
				baseActivity.overridePendingTransition(R.anim.push_top_in,
						R.anim.anim_nochange);
				break;
			case R.id.movieFavImage:
				if (movieInfo == null) {
					baseActivity.showMsg("movieInfo null");
					return;
				}
				// Logged-in users are handled on the server through favorite(), where 1 removes
				// and 0 adds; other users are handled at once in the local FavMovie and MovieInfo
				// tables.
				boolean isLogin = UserHelper.isLogin(baseActivity, false);
				boolean isFav = false;
				if (isLogin) {
					isFav = movieInfo.getIs_favorite() == 1 ? true : false;
				} else {
					isFav = favMovieModel.isExit(movieInfo.getId());
				}
				MovieInfoModel movieInfoModel = new MovieInfoModel(baseActivity);
				Intent favIntent = new Intent("com.lorvinex.fav.action");
				favIntent.putExtra("movieInfo", movieInfo);
				Intent infoFav = new Intent("infoFavAction");
				if (isFav) {
					if (isLogin) {
						favorite(1);
					} else {
						favMovieModel.delete(movieInfo.getId());
						movieInfoModel.delete(movieInfo.getId());
						movieFavImage.setImageResource(R.drawable.user_fav_icon);
						baseActivity.showMsg("已取消收藏");
						movieInfo.setIs_favorite(0);
						// Type 1 in both broadcasts means removed and 2 means added, matching the
						// values favorite() sends after a server success.
						favIntent.putExtra("type", 1);
						infoFav.putExtra("type", 1);
						baseActivity.sendTTKBroadcast(favIntent);
						baseActivity.sendTTKBroadcast(infoFav);
					}
				} else {
					if (isLogin) {
						favorite(0);
					} else {
						FavMovie favMovie = new FavMovie();
						favMovie.setMovieId(movieInfo.getId());
						// Stores the time as whole seconds since the epoch, cast to int.
						favMovie.setTime((int) (System.currentTimeMillis() / 1000));
						favMovieModel.insert(favMovie);
						movieInfoModel.insert(movieInfo);
						movieFavImage.setImageResource(R.drawable.movie_fav_icon);
						movieInfo.setIs_favorite(1);
						baseActivity.showMsg("已添加到我的收藏");
						favIntent.putExtra("type", 2);
						infoFav.putExtra("type", 2);
						baseActivity.sendTTKBroadcast(favIntent);
						baseActivity.sendTTKBroadcast(infoFav);
					}

				}

				break;
			}
		}
	};

	/**
	 * Guards playBtn: it stays true while a tap from the last second still blocks new ones.
	 */
	boolean isClick = false;
	/**
	 * Created in the constructor; onDestory unregisters the receivers through these fields.
	 */
	TTKBroadcast ttkBroadcast;
	ChangeBroadcast changeBroadcast;
	AddCommentBroadcast addCommentBroadcast;

	/**
	 * ac 0 asks the server to add the favourite and 1 to remove it. Only a reply with s == 1
	 * changes the icon, flag and message, and the broadcast type is is_favorite + 1, so an add
	 * sends 2 and a removal sends 1. A reply with another s shows err_str, and network or other
	 * errors change nothing.
	 */
	public void favorite(final int ac) {
		MovieManage.getInstance().favoriteMovie(movieInfo.getId(), ac,
				new OnHttpResponseListener() {

					@Override
					public void onSucces(Object response, boolean cache) {
						BaseEntity entity = (BaseEntity) response;
						if (entity.getS() != 1) {
							baseActivity.showMsg(entity.getErr_str());
						} else {
							if (ac == 0) {
								movieFavImage
										.setImageResource(R.drawable.movie_fav_icon);
								baseActivity.showMsg("已添加到我的收藏");
								movieInfo.setIs_favorite(1);
							} else {
								movieFavImage.setImageResource(R.drawable.user_fav_icon);
								baseActivity.showMsg("已取消收藏");
								movieInfo.setIs_favorite(0);
							}
							Intent intent = new Intent("com.lorvinex.fav.action");
							intent.putExtra("movieInfo", movieInfo);
							intent.putExtra("type", movieInfo.getIs_favorite() + 1);
							baseActivity.sendTTKBroadcast(intent);
							Intent infoFav = new Intent("infoFavAction");
							infoFav.putExtra("type", movieInfo.getIs_favorite() + 1);
							baseActivity.sendTTKBroadcast(infoFav);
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
	 * Keeps the favourite icon in step whenever a favourite broadcast names the same movie id as
	 * this panel.
	 */
	protected class TTKBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MovieInfo mInfo = (MovieInfo) intent.getSerializableExtra("movieInfo");
			int type = intent.getIntExtra("type", 0);
			// A missing type (0), a missing movie or another movie is ignored; type 2 shows the
			// favourite icon, any other type shows the plain one.
			if (mInfo != null && type != 0 && movieInfo != null
					&& mInfo.getId() == movieInfo.getId()) {
				movieFavImage.setImageResource(type == 2 ? R.drawable.movie_fav_icon
						: R.drawable.user_fav_icon);
			}
		}
	}

}
