/*
 * Builds and drives the detail panel for one title. getInfoView inflates the layout and caches its
 * child views, and setDatas stores the title, its play sources and its recommendations. initData
 * fills the views, builds the source strip and comment-sort tabs and wires click handling, and
 * initFav later refreshes the favourite, comment-count, rating and tab-count state. A broadcast
 * receiver and an EventBus subscriber, both registered in the constructor, keep the favourite icon
 * and comment counts in step with other screens. Download states for the source strip are read off
 * the main thread through selectDown and posted back to the adapter.
 */
package com.lorvinex.ttkvod.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.ActorInfo;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.entity.push.AddCommentPush;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.sql.model.MovieInfoModel;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.TtkShare;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.download.SelectDownActivity;
import com.lorvinex.ttkvod.home.AdClickListener;
import com.lorvinex.ttkvod.home.MovieGridAdapter;
import com.lorvinex.ttkvod.home.NewListFragment;
import com.lorvinex.ttkvod.play.PlayHelp;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.util.AsyncExecutor;

public class MovieInfoView {

    /**
     * Display options and loader for remote images; both are set in getInfoView, so any image call
     * before it finds them null.
     */
    DisplayImageOptions options;
    ImageLoader loader;
    public TextView movieNum;//影片集数
    public TextView movieSource;
    public TextView pointText;
    public RelativeLayout movieNameLayout;
    public TextView movieName;//影片名字
    public TextView movieDetailName;//影片名字
    public TextView moviePoint;//影片的评分
    public TextView movieMark;//影片的tag
    public TextView movieDirectors;//导演
    public TextView movieActors;  //演员
    public TextView movieTags; // 使用tag标签
    public TextView movieYears;//影片的上映年份
    public TextView movieDesText;//影片的描述

    public TextView descmovieActors;//影片的演员说明
    public TextView descmovieTags;  //类型说明
    public TextView descYearText;
   

    ImageView movieFavImage;
    ImageView movieDownImage;
    ImageView moviePointImage;
    public LinearLayout desLayout;
    ImageView movieInfoActionImage;
    View emptyView;
    //收藏提示
    View favAlertLayout, favUnLoginAlertLayout;

    /**
     * Title currently shown; set by setDatas and changed in place by the favourite, status and
     * comment-count handlers.
     */
    MovieInfo movieInfo;
    MovieBaseActivity baseActivity;
    TTKBroadcast ttkBroadcast;
    FavMovieModel favMovieModel;

    RecyclerView sourceRecyclerView;
    SourceAdapter sourceAdapter;
    View infoSourceLayout;
    LinearLayout phLayout;
    LinearLayout adParentLayout;
    View phParentLayout;
    View gifListLayout;
    View gifMoreBtn;
    View phMoreLayout;
    public TextView allMovieNum;
    View commBtnLayout;
    View commentBtn;
    View commentNumLayout;//全部评论的数量
    TextView commentText;

    RecyclerView gifListView;
    View allSourceBtn;
    /**
     * Recommendation list kept by reference from setDatas; initData shows at most its first three
     * entries.
     */
    List<MovieInfo> tjLists;
    GridView tjGridView;
    View tjBtn;
    View gameAdLayout;
    View imageLayout;
    View desPointLayout;
    TextView desPointText;
    TextView playModelText;
    View pointSpaceLine;
    TextView tjNum;
    ImageView userHead;
    View shareBtn;
    TextView commentNumText;
    TextView adBtnText;
    ImageView adImage;
    TextView adName;
    TextView adDownText;
    TextView adDesText;
    ImageView movieReportImage;
    LinearLayout actorListLayout;
    TextView tempMenuTitle;
    ViewGroup menuLayout;
    View tribeBtn;
    //所有的下载信息
    List<Download> cacheDownloadList;
    /**
     * One text view per comment-sort tab in tag order, rebuilt by crateTitleItem; initFav
     * addresses the tabs at index 2 and 3 directly.
     */
    List<TextView> textViewList = new ArrayList<>();
    boolean isReturn = true;
    /**
     * Maps an episode number to its download state as built by selectDown, and is handed to the
     * source adapter for drawing.
     */
    Map<Integer, Integer> downMap;
    LinearLayout modelAdLayout;
    /**
     * One-based index of the selected comment-sort tab; it starts at 1 because crateTitleItem
     * marks the first tab as selected.
     */
    int sort = 1;
    /**
     * Private copy of the play sources made in setDatas; initData may reverse it, and every
     * position passed by the source adapter indexes this reversed order.
     */
    List<MoviePlayData.PlayData> playDatas;
    /**
     * Host callbacks for scrolling to sources, recommendations, trailers or comments and for
     * changes in the comment sort; each use checks for null, so leaving one unset only silences
     * that action.
     */
    OnShowSourceListener onShowSourceListener;
    OnShowCommentListener onShowCommentListener;
    boolean isRequestAd = false;

    public void setOnShowSourceListener(OnShowSourceListener onShowSourceListener) {
        this.onShowSourceListener = onShowSourceListener;
    }

    public void setOnShowCommentListener(OnShowCommentListener onShowCommentListener) {
        this.onShowCommentListener = onShowCommentListener;
    }

    public void setSelectPlayType(int selectPlayType) {
        this.selectPlayType = selectPlayType;
    }

    int selectPlayType;

    /**
     * Created lazily on the first source selection and destroyed in onDestory, so it stays null if
     * the user never picks a source.
     */
    PlayHelp playHelp;

    /**
     * Registers the favourite-change receiver and the EventBus subscriber at once; every instance
     * must later get onDestory, which is the only place both are unregistered.
     */
    public MovieInfoView(MovieBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        ttkBroadcast = new TTKBroadcast();
        IntentFilter intentFilter = new IntentFilter("com.lorvinex.fav.action");
        baseActivity.registerReceiver(ttkBroadcast, intentFilter);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Only a comment-push type of 0 adds one to the stored count; any other type redraws both
     * labels from the unchanged count. For example, a count of 4 and type 0 give 5, so
     * commentNumText shows the number followed by the comment label, while a count of 0 shows the
     * label with no number.
     */
    @Subscribe
    public void onEvent(AddCommentPush addCommentPush) {
        // commentText is only set by getInfoView, so pushes that arrive before the view exists are
        // ignored.
        if (commentText != null) {
            int commNum = movieInfo.getComm_num();
            if (addCommentPush.getType() == 0) {
                movieInfo.setComm_num(commNum + 1);
                commentText.setText("评论" + (commNum + 1) + "条");
                commentNumText.setText((movieInfo.getComm_num() == 0 ? "" : movieInfo.getComm_num()) + "评论");
            } else {
                commentText.setText("评论" + commNum + "条");
                commentNumText.setText((movieInfo.getComm_num() == 0 ? "" : movieInfo.getComm_num()) + "评论");
            }
        }
    }

    /**
     * Does nothing to the source strip until initData has created sourceAdapter, which also
     * guarantees that playDatas is set.
     */
    public void onResume() {
        if (sourceAdapter != null) {
            // Each resume clears downMap and the cached download list, so the database is read
            // again and downloads started elsewhere are shown.
            downMap = null;
            cacheDownloadList = null;
            // The database read runs on a background thread, and notifyDataSetChanged is posted
            // through the RecyclerView so the adapter is redrawn on the main thread.
            AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                @Override
                public void run() throws Exception {
                    downMap = selectDown();
                    sourceAdapter.setDownMap(downMap);
                    sourceRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            // Scrolls to the first source whose id equals the activity-wide selected source id, so
            // the strip follows a source chosen on another screen.
            for (int i = 0; i < playDatas.size(); i++) {
                if (playDatas.get(i).getId() == MovieBaseActivity.srouceId) {
                    sourceRecyclerView.scrollToPosition(i);
                    break;
                }
            }
            // Redraws at once with the map the adapter already holds; the new download states
            // appear later through the posted refresh.
            sourceAdapter.notifyDataSetChanged();
        }

        // The avatar is reloaded on each resume because the user may have logged in or out on
        // another screen.
        if (UserHelper.isLogin(baseActivity, false)) {
            if (TextUtils.isEmpty(TTKVodConfig.getLoginAccount().getAvatar())) {
                userHead.setImageResource(R.drawable.ic_empty_user_header);
            } else {
                loader.displayImage(TTKVodConfig.getLoginAccount().getAvatar(), userHead, options);
            }
        } else {
            userHead.setImageResource(R.drawable.ic_empty_user_header);
        }
    }

    /**
     * The receiver is checked before unregistering because the constructor is the only place that
     * sets it.
     */
    public void onDestory() {
        if (ttkBroadcast != null) {
            baseActivity.unregisterReceiver(ttkBroadcast);
        }
        if (playHelp != null) {
            playHelp.onDestroy();
        }
        //卸载EventBus
        EventBus.getDefault().unregister(this);
    }

    public void setFavUnLoginAlertLayout(View favUnLoginAlertLayout) {
        this.favUnLoginAlertLayout = favUnLoginAlertLayout;
    }

    public void setFavAlertLayout(View favAlertLayout) {
        this.favAlertLayout = favAlertLayout;
    }

    /**
     * Must run before setDatas, initData and initFav, since they write into the views cached here.
     * The favourite model is tied to the user id current at this moment, so a later login does not
     * rebind it.
     */
    public View getInfoView() {
        loader = ImageLoader.getInstance();
        options = baseActivity.application.imageOption();
        favMovieModel = new FavMovieModel(baseActivity, TTKVodConfig.getUserId());
        View view = baseActivity.getLayoutView(R.layout.movie_info_view_layout);
        movieNameLayout = (RelativeLayout) view.findViewById(R.id.movieNameLayout);
        movieName = (TextView) view.findViewById(R.id.movieName);
        movieDetailName = (TextView) view.findViewById(R.id.movieDetailName);
        moviePoint = (TextView) view.findViewById(R.id.moviePoint);
        movieMark = (TextView) view.findViewById(R.id.movieMark);
        movieDirectors = (TextView) view.findViewById(R.id.movieDirectors);
        movieActors = (TextView) view.findViewById(R.id.movieActors);
        movieTags = (TextView) view.findViewById(R.id.movieTags);
        movieYears = (TextView) view.findViewById(R.id.movieYears);
        movieDesText = (TextView) view.findViewById(R.id.movieDesText);
        pointText = (TextView) view.findViewById(R.id.pointText);
        movieFavImage = (ImageView) view.findViewById(R.id.movieFavImage);
        movieDownImage = (ImageView) view.findViewById(R.id.downBtn);
        movieNum = (TextView) view.findViewById(R.id.movieNum);
        movieInfoActionImage = (ImageView) view.findViewById(R.id.movieInfoActionImage);
        moviePointImage = (ImageView) view.findViewById(R.id.moviePointImage);
        movieSource = (TextView) view.findViewById(R.id.movieSource);
        movieReportImage = (ImageView) view.findViewById(R.id.movieReportImage);
        emptyView = view.findViewById(R.id.emptyView);
        desLayout = (LinearLayout) view.findViewById(R.id.desLayout);
        descmovieTags = (TextView) view.findViewById(R.id.descmovieTags);
        descmovieActors = (TextView) view.findViewById(R.id.descmovieActors);
        sourceRecyclerView = (RecyclerView) view.findViewById(R.id.sourceRecyclerView);
        infoSourceLayout = view.findViewById(R.id.infoSourceLayout);
        allMovieNum = (TextView) view.findViewById(R.id.allMovieNum);
        commBtnLayout = view.findViewById(R.id.commBtnLayout);
        commentBtn = view.findViewById(R.id.commentBtn);
        commentText = (TextView) view.findViewById(R.id.commentText);
        allSourceBtn = view.findViewById(R.id.allSourceBtn);
        tjGridView = (GridView) view.findViewById(R.id.tjGridView);
        tjBtn = view.findViewById(R.id.tjBtn);
        tjNum = (TextView) view.findViewById(R.id.tjNum);
        userHead = (ImageView) view.findViewById(R.id.userHead);
        shareBtn = view.findViewById(R.id.shareBtn);
        commentNumText = (TextView) view.findViewById(R.id.commentNumText);
        commentNumLayout = view.findViewById(R.id.commentNumLayout);
        pointSpaceLine = view.findViewById(R.id.pointSpaceLine);
        descYearText = (TextView) view.findViewById(R.id.descYearText);
        desPointLayout = view.findViewById(R.id.desPointLayout);
        desPointText = (TextView) view.findViewById(R.id.desPointText);
        playModelText = (TextView) view.findViewById(R.id.playModelText);
        gameAdLayout = view.findViewById(R.id.gameAdLayout);
        imageLayout = view.findViewById(R.id.imageLayout);
        adBtnText = (TextView) view.findViewById(R.id.adBtnText);
        adImage = (ImageView) view.findViewById(R.id.adImage);
        adName = (TextView) view.findViewById(R.id.adName);
        adDownText = (TextView) view.findViewById(R.id.adDownText);
        adDesText = (TextView) view.findViewById(R.id.adDesText);
        phParentLayout = view.findViewById(R.id.phParentLayout);
        phLayout = (LinearLayout) view.findViewById(R.id.phLayout);
        phMoreLayout = view.findViewById(R.id.phMoreLayout);
        gifListView = (RecyclerView) view.findViewById(R.id.gifListView);
        adParentLayout = (LinearLayout) view.findViewById(R.id.adParentLayout);
        modelAdLayout = (LinearLayout) view.findViewById(R.id.modelAdLayout);
        actorListLayout = (LinearLayout) view.findViewById(R.id.actorListLayout);
        gifListLayout = view.findViewById(R.id.gifListLayout);
        gifMoreBtn = view.findViewById(R.id.gifMoreBtn);
        tribeBtn = view.findViewById(R.id.tribeBtn);
        menuLayout = (ViewGroup) view.findViewById(R.id.menuLayout);

        return view;
    }

    /**
     * Copying into a new list keeps the reversal in initData away from the caller's list, and a
     * null list becomes an empty one, so later size checks see zero rather than null.
     */
    public void setDatas(MovieInfo movieInfo, List<MoviePlayData.PlayData> playDatas, List<MovieInfo> tjLists) {
        this.playDatas = new ArrayList<>();
        if (playDatas != null) {
            this.playDatas.addAll(playDatas);
        }
        this.movieInfo = movieInfo;
        this.tjLists = tjLists;
    }

    /**
     * Favourite state comes from the server flag when logged in and from the local favourite table
     * otherwise, and the same source decides the icon and the status update below.
     */
    public void initFav() {
        if (UserHelper.isLogin(baseActivity, false)) {
            movieFavImage.setImageResource(movieInfo.getIs_favorite() == 1 ? R.drawable.movie_fav_icon : R.drawable.user_fav_icon);
            // A favourited title whose status is not 3 is forced to status 1 and initStatus runs
            // again, which turns on the download button; the activity then redraws its title
            // image.
            if (movieInfo.getIs_favorite() == 1 && movieInfo.getStatus() != 3) {
                movieInfo.setStatus(1);
                initStatus();
                baseActivity.initMovieImage();
            }
        } else {
            boolean isFav = favMovieModel.isExit(movieInfo.getId());
            movieFavImage.setImageResource(isFav ? R.drawable.movie_fav_icon : R.drawable.user_fav_icon);
            if (isFav && movieInfo.getStatus() != 3) {
                movieInfo.setStatus(1);
                initStatus();
                baseActivity.initMovieImage();
            }
        }
        try {
            // The try block stops a text error from skipping the emptiness, rating and tab updates
            // that follow. Here the second label shows the count in parentheses, such as (12),
            // replacing the wording initData used.
            commentNumText.setText((movieInfo.getComm_num() == 0 ? "" : movieInfo.getComm_num()) + "评论");
            commentText.setText("(" + movieInfo.getComm_num() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty placeholder shows exactly when the title has no comments.
        if (movieInfo.getComm_num() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // 评分高亮
        if (movieInfo.getPoint() > 0) {
            pointText.setText("" + movieInfo.getPoint());
            pointText.setTextColor(baseActivity.getResources().getColor(R.color.home_tab_selected));
        } else {
            pointText.setText("暂无评分");
            pointText.setTextColor(baseActivity.getResources().getColor(R.color.movie_point_color));
        }

        //初始化Gif列表
        if (movieInfo.getGifList() == null || movieInfo.getGifList().size() == 0) {
            gifListLayout.setVisibility(View.GONE);
        } else {
            gifListLayout.setVisibility(View.VISIBLE);
            gifListView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
            GifListAdapter gifListAdapter = new GifListAdapter(baseActivity, movieInfo.getGifList());
            gifListView.setAdapter(gifListAdapter);
            gifListAdapter.setOnItemClickListner(new GifListAdapter.OnItemClickListner() {
                @Override
                public void onItemClick(View view, int postion) {
                    // The tapped position is passed so the full list opens at that item.
                    Intent intent = new Intent(baseActivity, MovieGifListActivity.class);
                    intent.putExtra("extra_movie_id", movieInfo.getId());
                    intent.putExtra("extraPosition", postion);
                    baseActivity.startActivity(intent);
                }
            });

        }
        // Needs initData to have run first, because only crateTitleItem fills textViewList and
        // index 2 must exist. A zero count hides the tab, and any other count is appended to the
        // label, for example 5 gives the label followed by 5.
        if (movieInfo.getPicCommNum() == 0) {
            textViewList.get(2).setText("有图");
            textViewList.get(2).setVisibility(View.GONE);
        } else {
            textViewList.get(2).setText("有图" + movieInfo.getPicCommNum());
            textViewList.get(2).setVisibility(View.VISIBLE);
        }

        // Same rule as above for the tab at index 3, driven by the video comment count.
        if (movieInfo.getGifCommNum() == 0) {
            textViewList.get(3).setText("视频");
            textViewList.get(3).setVisibility(View.GONE);
        } else {
            textViewList.get(3).setText("视频" + movieInfo.getGifCommNum());
            textViewList.get(3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until setDatas has supplied a title, and expects getInfoView to have cached the
     * views.
     */
    public void initData() {
        if (movieInfo != null) {
            baseActivity.debugError("playDatas MovieInfoView = " + playDatas);
            // For types 2, 3 and 4 that are not finished the source order is reversed, so sources
            // [1, 2, 3] are shown as [3, 2, 1]; a second call on the same list would reverse it
            // back.
            if ((movieInfo.getType() == 2 || movieInfo.getType() == 3 || movieInfo.getType() == 4) && movieInfo.getIs_end() == 0) {
                Collections.reverse(playDatas);
            }

            sourceAdapter = new SourceAdapter(baseActivity, playDatas, movieInfo.getType());
            // On the first call the download map is loaded in the background and the adapter is
            // refreshed when it arrives; later calls reuse the map already in memory.
            if (downMap == null) {
                AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {
                        downMap = selectDown();
                        sourceAdapter.setDownMap(downMap);
                        sourceRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                sourceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                sourceAdapter.setDownMap(downMap);
            }
            sourceRecyclerView.setAdapter(sourceAdapter);
            sourceRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
            // Taps are accepted at most once every 2000 ms: with taps at 0, 1500 and 2100 ms after
            // an accepted tap, only the one at 2100 opens the player. The position indexes the
            // possibly reversed playDatas.
            sourceAdapter.setOnSelectPlayListener(new SourceAdapter.OnSelectPlayListener() {
                @Override
                public void onSelect(int position) {
                    if (System.currentTimeMillis() - clickTime >= 2000) {
                        clickTime = System.currentTimeMillis();
                        Intent intent = new Intent(baseActivity, PlayVideoActivity.class);
                        intent.putExtra("movieInfo", movieInfo);
                        intent.putExtra("playData", playDatas.get(position));
                        intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
                        if (playHelp == null) {
                            playHelp = new PlayHelp(baseActivity);
                        }
                        playHelp.startActivityForResult(intent, 1);
                    }
                }
            });
            // There is no break, so if several sources are marked as playing the strip ends on the
            // last of them.
            for (int i = 0; i < playDatas.size(); i++) {
                if (playDatas.get(i).getIsPlaying() == 1) {
                    sourceRecyclerView.scrollToPosition(i);
                }
            }

            // Guarded like initFav so a text error does not stop the rest of the setup; here the
            // count is followed by the comment wording.
            try {
                commentNumText.setText((movieInfo.getComm_num() == 0 ? "" : movieInfo.getComm_num()) + "评论");
                commentText.setText(movieInfo.getComm_num() + "条评论");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (movieInfo.getComm_num() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            movieName.setText(movieInfo.getName());
            // 评分高亮
            if (movieInfo.getPoint() > 0) {
                pointText.setVisibility(View.VISIBLE);
                pointText.setText("" + movieInfo.getPoint());
                pointText.setTextColor(baseActivity.getResources().getColor(R.color.home_tab_selected));

                desPointText.setText("" + movieInfo.getPoint());
            } else {
                pointText.setVisibility(View.GONE);
            }
            pointSpaceLine.setVisibility(pointText.getVisibility());
            desPointLayout.setVisibility(pointText.getVisibility());
            MovieConfig.initMark(movieMark, movieInfo);

            movieTags.setText("" + movieInfo.getTag());
            descmovieTags.setText("类型：" + movieInfo.getTag());

            movieSource.setVisibility(View.GONE);
            // A year of 0 is shown as the unknown-year text, and the description line copies
            // whatever the year label ends up showing.
            movieYears.setText("" + (movieInfo.getYear() == 0 ? "不详" : movieInfo.getYear() + ""));
            descYearText.setText("年份：" + movieYears.getText().toString());
            movieDesText.setText(movieInfo.getDescription());
            // Types 1 and 2 get actor cells, type 4 also gets the host line and loses the director
            // line, and type 3 hides both the director and actor description lines.
            if (movieInfo.getType() == 2 || movieInfo.getType() == 1) {
                createActorsView(actorListLayout, movieInfo.getActorInfos());
            } else if (movieInfo.getType() == 4) {
                createActorsView(actorListLayout, movieInfo.getActorInfos());
                descmovieActors.setText("主持人：" + movieInfo.getActors());
                descmovieActors.setVisibility(View.VISIBLE);
                movieDirectors.setVisibility(View.GONE);
            } else if (movieInfo.getType() == 3) {
                movieDirectors.setVisibility(View.GONE);
                descmovieActors.setVisibility(View.GONE);
            }

            //电影集数显示

            if (movieInfo.getType() == 1) {
                if (playDatas.size() == 1) {
                    infoSourceLayout.setVisibility(View.GONE);
                } else {
                    infoSourceLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(movieInfo.getMark())) {
                    playModelText.setVisibility(View.VISIBLE);
                    playModelText.setText("[" + movieInfo.getMark() + "]");
                }
                sourceRecyclerView.getLayoutParams().height = BitmapCondense.DIPtoPX(baseActivity, 60);
            } else if (movieInfo.getType() == 3 || movieInfo.getType() == 2) {
                // The mark is read as the latest episode number and falls back to 1 when it does
                // not parse. For example, mark 12, not finished and 40 episodes in total gives the
                // update text for 12 followed by the total of 40.
                int num = 1;
                try {
                    num = Integer.parseInt(movieInfo.getMark());
                } catch (Exception e) {
                }
                if (movieInfo.getIs_end() == 1) {
                    movieNum.setText(num + "集完");
                } else {
                    movieNum.setText("更新至" + num + "集");
                    if (movieInfo.getEpisode() > 0) {
                        movieNum.setText(movieNum.getText().toString() + "/共" + movieInfo.getEpisode() + "集");
                    }
                }
                // The full-list label mirrors the episode text, and this strip uses the shorter 40
                // dp height.
                allMovieNum.setText(movieNum.getText());
                sourceRecyclerView.getLayoutParams().height = BitmapCondense.DIPtoPX(baseActivity, 40);
            } else if (movieInfo.getType() == 4) {
                sourceRecyclerView.getLayoutParams().height = BitmapCondense.DIPtoPX(baseActivity, 60);
                // For type 4, a finished title with sources shows the all label; otherwise the
                // first 10 characters of the first source's extra field are shown. An empty list
                // or a shorter extra field throws, and the catch leaves the label as it was.
                try {
                    if (movieInfo.getIs_end() == 1 && playDatas.size() > 0) {
                        allMovieNum.setText("全部");
                    } else {
                        allMovieNum.setText("更新至 " + playDatas.get(0).getExtra().substring(0, 10) + " 期");
                    }
                } catch (Exception e) {
                }
            }
            // Runs after the source strip was shown or hidden above, so a status other than 1 can
            // still hide it.
            initStatus();

            // One shared listener handles all these views and tells them apart by view id.
            movieNameLayout.setOnClickListener(mOnClickListener);
            movieFavImage.setOnClickListener(mOnClickListener);
            movieDownImage.setOnClickListener(mOnClickListener);
            moviePointImage.setOnClickListener(mOnClickListener);
            movieReportImage.setOnClickListener(mOnClickListener);
            commentBtn.setOnClickListener(mOnClickListener);
            allSourceBtn.setOnClickListener(mOnClickListener);
            tjBtn.setOnClickListener(mOnClickListener);
            commentNumLayout.setOnClickListener(mOnClickListener);
            gameAdLayout.setOnClickListener(mOnClickListener);
            phMoreLayout.setOnClickListener(mOnClickListener);
            gifMoreBtn.setOnClickListener(mOnClickListener);
            tribeBtn.setOnClickListener(mOnClickListener);
            // The share button is hidden, but its listener is still attached so it works if the
            // button is made visible.
            shareBtn.setVisibility(View.GONE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TtkShare ttkShare = new TtkShare();
                    ttkShare.setMovieId(movieInfo.getId());
                    ttkShare.setTitle("我正在用《全视频TV》看：" + movieInfo.getName());
                    ttkShare.setImageUrl(movieInfo.getPic());
                    ttkShare.setContent(movieInfo.getDescription());
                    // The share link is the share prefix from the dynamic config followed by the
                    // title id.
                    ttkShare.setUrl(TTKVodConfig.getDynamicConfig().getShare() + movieInfo.getId());
                    ttkShare.setTarget_type(1);
                    ttkShare.setType(4);
                    ttkShare.setTargetId(movieInfo.getId());
                    ttkShare.setTargetName(movieInfo.getName());
                    ShareMenu shareMenu = new ShareMenu(baseActivity);
                    shareMenu.setTtkShare(ttkShare);
                    shareMenu.create();
                    shareMenu.show();
                }
            });

            // The avatar falls back to the empty-user image when logged out or when the account
            // has no avatar; the favourite icon uses the same login split as initFav.
            if (UserHelper.isLogin(baseActivity, false)) {
                if (TextUtils.isEmpty(TTKVodConfig.getLoginAccount().getAvatar())) {
                    userHead.setImageResource(R.drawable.ic_empty_user_header);
                } else {
                    loader.displayImage(TTKVodConfig.getLoginAccount().getAvatar(), userHead, options);
                }
                movieFavImage.setImageResource(movieInfo.getIs_favorite() == 1 ? R.drawable.movie_fav_icon : R.drawable.user_fav_icon);
            } else {
                movieFavImage.setImageResource(favMovieModel.isExit(movieInfo.getId()) ? R.drawable.movie_fav_icon : R.drawable.user_fav_icon);
                userHead.setImageResource(R.drawable.ic_empty_user_header);
            }
            // The grid gets at most the first three recommendations, while the count label shows
            // the full size: 7 recommendations give three cells and the label 7.
            if (tjLists != null && tjLists.size() > 0) {
                final ArrayList<MovieInfo> lists = new ArrayList<>();

                int len = 3;
                if (tjLists.size() < 3) {
                    len = tjLists.size();
                }

                for (int i = 0; i < len; i++) {
                    lists.add(tjLists.get(i));
                }
                tjNum.setText(tjLists.size() + "");
                MovieGridAdapter adapter = new MovieGridAdapter(baseActivity, lists);
                adapter.setShowPoint(false);
                tjGridView.setAdapter(adapter);
                // The capped copy is captured, so grid positions map onto the three shown items.
                tjGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        baseActivity.goMovieInfo(lists.get(position).getId());
                    }
                });
                tjBtn.setVisibility(View.VISIBLE);
            } else {
                tjBtn.setVisibility(View.GONE);
            }

            // The trailer section is hidden for a null or empty trailer list.
            if (movieInfo.getTrailer() == null || movieInfo.getTrailer().size() == 0) {
                phParentLayout.setVisibility(View.GONE);
            } else {
                phParentLayout.setVisibility(View.VISIBLE);
                createNewsItem(phLayout, movieInfo.getTrailer());
            }

            // Rebuilding the tabs here resets the selection to the first tab and refills
            // textViewList for initFav.
            crateTitleItem(menuLayout, TribeCommentFragment.tags);
        }

    }

    /**
     * Clears the container and textViewList, then adds one tab per tag, colouring the first as
     * selected and remembering it in tempMenuTitle. A tap on another tab swaps the colours, sets
     * sort to the tab's index plus one and reports it to the host after 500 ms.
     */
    public void crateTitleItem(ViewGroup viewGroup, String[] tags) {
        viewGroup.removeAllViews();

        textViewList.clear();
        for (int i = 0; i < tags.length; i++) {
            View view = baseActivity.getLayoutView(R.layout.item_cate_menu);
            final TextView textView = (TextView) view.findViewById(R.id.menuItemText);
            textView.setText(tags[i]);
            //根据不同的颜色重新渲染
            textView.setTextColor(baseActivity.getResources().getColor(R.color.home_tab_noselected));
            textView.setBackgroundResource(R.drawable.round_bg);
            final View menuLine = view.findViewById(R.id.menuItemLine);
            textViewList.add(textView);
            if (i == 0) {
                tempMenuTitle = textView;
                //根据不同的颜色重新渲染
                textView.setTextColor(baseActivity.getResources().getColor(R.color.home_tab_selected));
                textView.setBackgroundResource(R.drawable.round_bg);
            }
            // The index stored as the tag becomes the sort value when the tab is tapped, so tab 0
            // reports sort 1.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the tab that is already selected does nothing, so the same sort is
                    // never reported twice in a row.
                    if (textView != tempMenuTitle) {
                        //根据不同的颜色重新渲染
                        textView.setTextColor(baseActivity.getResources().getColor(R.color.home_tab_selected));
                        textView.setBackgroundResource(R.drawable.round_bg);
                        menuLine.setVisibility(View.INVISIBLE);
                        if (tempMenuTitle != null) {
                            //根据不同的颜色重新渲染
                            tempMenuTitle.setTextColor(baseActivity.getResources().getColor(R.color.home_tab_noselected));
                            tempMenuTitle.setBackgroundResource(R.drawable.round_bg);
                        }
                        tempMenuTitle = textView;
                        //刷新列表
                        int commSort = (Integer) (view.getTag() == null ? 0 : view.getTag());
                        sort = commSort + 1;
                        // The runnable reads the field sort when it runs rather than capturing it,
                        // so if two tabs are tapped within 500 ms both callbacks report the later
                        // sort.
                        baseActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (onShowSourceListener != null) {
                                    onShowSourceListener.onSelectCommSort(sort);
                                }
                            }
                        }, 500);
                    }
                }
            });
            // Layout params exist only after addView, and the cast assumes a LinearLayout parent;
            // weight 1 gives every tab an equal width.
            viewGroup.addView(view);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
        }
    }

    /**
     * Builds one row per trailer with its image, title and duration; a null list leaves the
     * container's current rows untouched.
     */
    private void createNewsItem(ViewGroup viewGroup, List<TrailerInfo> lists) {
        if (lists != null) {
            viewGroup.removeAllViews();
            for (int i = 0; i < lists.size(); i++) {
                TrailerInfo trailerInfo = lists.get(i);
                View view = baseActivity.getLayoutView(R.layout.item_recomm_news);
                ImageView mvImage = (ImageView) view.findViewById(R.id.mvImage);
                TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
                TextView playNumText = (TextView) view.findViewById(R.id.playNumText);
                ImageLoader.getInstance().displayImage(trailerInfo.getPic(), mvImage, options);
                newsTitle.setText(trailerInfo.getTitle());
                playNumText.setText(trailerInfo.getDuration());
                // The trailer is stored on the row so the shared click handler can read which item
                // was tapped.
                view.setTag(trailerInfo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewListFragment.goPlayNews(baseActivity, (TrailerInfo) view.getTag(), FullVideoActivity.TYPE_PH);
                    }
                });
                viewGroup.addView(view);
            }
        }
    }

    private void addActorsTag(ViewGroup viewGroup, List<String> actors, final boolean isActor) {
        if (actors != null) {
            viewGroup.removeAllViews();
            for (final String tag : actors) {
                if (!TextUtils.isEmpty(tag)) {
                    View view = baseActivity.getLayoutView(R.layout.item_tag_layout);
                    TextView tagText = (TextView) view.findViewById(R.id.tagText);
                    final View bgView = view.findViewById(R.id.bgLayout);
                    tagText.setText(tag);
                    if (tag.lastIndexOf("不详") == -1 && tag.lastIndexOf("未知") == -1 && tag.lastIndexOf("内详") == -1) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(baseActivity, ActorInfoActivity.class);
                                intent.putExtra("isActor", isActor);
                                intent.putExtra("extraName", tag);
                                baseActivity.startActivity(intent);
                            }
                        });
                    } else {
                        bgView.setBackgroundColor(baseActivity.getResources().getColor(R.color.transparen));
                    }
                    viewGroup.addView(view);
                }
            }
        }
    }

    /**
     * Adds one cell per non-null actor, showing the director badge when the actor's director flag
     * is 1. A null list leaves the container as it was.
     */
    private void createActorsView(ViewGroup viewGroup, List<ActorInfo> actorInfos) {
        if (actorInfos != null) {
            viewGroup.removeAllViews();
            for (final ActorInfo actorInfo : actorInfos) {
                if (actorInfo != null) {
                    View view = baseActivity.getLayoutView(R.layout.item_movieinfo_actor_layout);
                    final TextView nameText = (TextView) view.findViewById(R.id.actorName);
                    final ImageView actorImage = (ImageView) view.findViewById(R.id.actorImage);
                    ImageLoader.getInstance().displayImage(actorInfo.getAvatar(), actorImage, baseActivity.application.imageOption());
                    View directorTip = view.findViewById(R.id.directorTip);
                    nameText.setText(actorInfo.getName());
                    if (actorInfo.getIsDirector() == 1) {
                        directorTip.setVisibility(View.VISIBLE);
                    } else {
                        directorTip.setVisibility(View.GONE);
                    }
                    // Names that contain any of the three placeholder words get no click handler,
                    // so only real names open the actor page.
                    if (actorInfo.getName().lastIndexOf("不详") == -1 && actorInfo.getName().lastIndexOf("未知") == -1 && actorInfo.getName().lastIndexOf("内详") == -1) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(baseActivity, ActorInfoActivity.class);
                                // Directors open the page with the actor flag false; everyone else
                                // opens it with true.
                                intent.putExtra("isActor", actorInfo.getIsDirector() == 1 ? false : true);
                                intent.putExtra("extraName", actorInfo.getName());
                                baseActivity.startActivity(intent);
                            }
                        });
                    }
                    viewGroup.addView(view);
                }
            }
        }
    }

    /**
     * Status 1 enables the download button and shows the source strip when there is more than one
     * source, unless the forbid flag is 1, which disables downloading again. Any other status
     * disables downloading and hides the strip.
     */
    public void initStatus() {
        if (movieInfo.getStatus() == 1) {
            movieDownImage.setImageResource(R.drawable.movie_down_true_icon);
            movieDownImage.setEnabled(true);
            if (playDatas.size() > 1) {
                infoSourceLayout.setVisibility(View.VISIBLE);
            }
            if (movieInfo.getIsForbin() == 1) {
                movieDownImage.setImageResource(R.drawable.movie_down_false_icon);
                movieDownImage.setEnabled(false);
            }
        } else {
            movieDownImage.setImageResource(R.drawable.movie_down_false_icon);
            movieDownImage.setEnabled(false);
            infoSourceLayout.setVisibility(View.GONE);
        }
    }

    /*
	查询所有的下载信息
	 */
    public Map<Integer, Integer> selectDown() {
        // Called on a background thread from initData and onResume; with no title set it returns
        // the current downMap unchanged.
        if (movieInfo == null)
            return downMap;

        // The database is read only while no list is cached. Otherwise the map is rebuilt from the
        // cached list.
        if (cacheDownloadList == null) {
            DownLoadModel model = new DownLoadModel(baseActivity);
            cacheDownloadList = model.findAllByMovieId(movieInfo.getId());
        }

        // Keys are episode numbers, so two downloads with the same number leave only the later
        // entry's state; a null list from the model gives an empty map.
        Map<Integer, Integer> map = new HashMap<>();
        if (cacheDownloadList != null) {
            for (Download temp : cacheDownloadList) {
                map.put(temp.getNum(), temp.getState());
            }
        }
        return map;
    }

    /*点击事件*/
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Dispatches by view id; several branches depend on movieInfo and the host listeners set
        // earlier through setDatas and the setters.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Opens the title's community page with its id and current favourite flag.
                case R.id.tribeBtn:
                    Intent tribeIntent = new Intent(baseActivity, MovieTribeInfoActivity.class);
                    tribeIntent.putExtra("movieId", movieInfo.getId());
                    tribeIntent.putExtra("isFav", movieInfo.getIs_favorite());
                    baseActivity.startActivity(tribeIntent);
                    break;
                case R.id.commentNumLayout:
                    // With no comments yet the comment composer opens; otherwise the host scrolls
                    // to the comment list. Both need the login check to pass.
                    if (UserHelper.isLogin(baseActivity, true)) {
                        if (movieInfo.getComm_num() == 0) {
                            if (onShowCommentListener != null) {
                                onShowCommentListener.onShow();
                            }
                        } else {
                            if (onShowSourceListener != null) {
                                onShowSourceListener.onScrollComment();
                            }
                        }
                    }
                    break;
                case R.id.phMoreLayout:
                    // 更多预告片
                    if (onShowSourceListener != null) {
                        onShowSourceListener.onShowPhView();
                    }
                    break;
                case R.id.gifMoreBtn:
                    // 更多Gif
                    Intent intent = new Intent(baseActivity, MovieGifListActivity.class);
                    intent.putExtra("extra_movie_id", movieInfo.getId());
                    baseActivity.startActivity(intent);
                    break;
                case R.id.tjBtn:
                    // 跳转到相关推荐
                    if (onShowSourceListener != null) {
                        onShowSourceListener.onShowTjView();
                    }
                    break;
                case R.id.gameAdLayout:
                    // Any failure while handling the ad click, such as a missing ad, is caught so
                    // the tap cannot crash the screen.
                    try {
                        AdClickListener adClickListener = new AdClickListener(baseActivity, movieInfo.getAd());
                        adClickListener.onClick(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.allSourceBtn:
                    // 跳转到剧集上
                    if (onShowSourceListener != null) {
                        // Asks the host to scroll to its source section, passing 1 as the
                        // position.
                        onShowSourceListener.onShow(1);
                    }
                    break;
                case R.id.commentBtn:
                    //判断是否是登录状态
                    if (UserHelper.isLogin(baseActivity, true)) {
                        if (onShowCommentListener != null) {
                            onShowCommentListener.onShow();
                        }
                    }
                    break;
                case R.id.movieFavImage:
                    // Reports a missing title and stops, since every branch below reads it.
                    if (movieInfo == null) {
                        baseActivity.showMsg("movieInfo null");
                        return;
                    }
                    Intent action;
                    final Intent infoFavAction;
                    boolean isFav;
                    boolean isLogin = UserHelper.isLogin(baseActivity, false);
                    if (isLogin) { //处于登录状况下
                        isFav = (movieInfo.getIs_favorite() == 1);
                    } else { //处于未登录状况下
                        isFav = favMovieModel.isExit(movieInfo.getId());
                    }

                    MovieInfoModel movieInfoModel = new MovieInfoModel(baseActivity);
                    action = new Intent("com.lorvinex.fav.action");
                    action.putExtra("movieInfo", movieInfo);
                    infoFavAction = new Intent("infoFavAction");

                    // When logged in, the server request in favorite does the change and the
                    // broadcasts. When logged out, the local favourite and title rows are deleted
                    // or inserted here, and the same two broadcasts are sent with type 1 for
                    // removal and 2 for addition.
                    if (isFav) { //acction == 2

                        //当前为取消收藏
                        if (isLogin) {
                            favorite(2);
                        } else {
                            favMovieModel.delete(movieInfo.getId());
                            movieInfoModel.delete(movieInfo.getId());
                            movieFavImage.setImageResource(R.drawable.user_fav_icon);
                            favUnLoginAlertLayout.setVisibility(View.GONE);
                            baseActivity.showMsg("已取消收藏");
                            movieInfo.setIs_favorite(0);
                            action.putExtra("type", 1);
                            infoFavAction.putExtra("type", 1);
                            baseActivity.sendTTKBroadcast(action);
                            baseActivity.sendTTKBroadcast(infoFavAction);
                        }
                    } else { // acction == 1

                        if (isLogin) {
                            favorite(1);
                        } else {

                            FavMovie favMovie = new FavMovie();
                            favMovie.setMovieId(movieInfo.getId());
                            // The favourite time is stored in whole seconds since the epoch, cast
                            // to int.
                            favMovie.setTime((int) (System.currentTimeMillis() / 1000));
                            favMovieModel.insert(favMovie);
                            movieInfoModel.insert(movieInfo);
                            movieFavImage.setImageResource(R.drawable.movie_fav_icon);
                            movieInfo.setIs_favorite(1);
                            favUnLoginAlertLayout.setVisibility(View.VISIBLE);

                            // The logged-out favourite notice stays visible for 2 seconds.
                            baseActivity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    favUnLoginAlertLayout.setVisibility(View.GONE);
                                }
                            }, 2000);
                            action.putExtra("type", 2);
                            infoFavAction.putExtra("type", 2);
                            baseActivity.sendTTKBroadcast(action);
                            baseActivity.sendTTKBroadcast(infoFavAction);
                        }

                    }
                    break;
                case R.id.downBtn:
                    // The source list is wrapped in IntentPlayData and sent with the selected
                    // source id and the title, so the download picker opens on the current source.
                    Intent intent1 = new Intent(baseActivity, SelectDownActivity.class);
                    IntentPlayData intentPlayData = new IntentPlayData();
                    intentPlayData.setPlayDatas(playDatas);
                    intent1.putExtra("playDatas", intentPlayData);
                    intent1.putExtra("playData_id", MovieBaseActivity.srouceId);
                    intent1.putExtra("movieInfo", movieInfo);
                    baseActivity.startActivity(intent1);
                    baseActivity.overridePendingTransition(R.anim.push_top_in, R.anim.anim_nochange);
                    break;
                case R.id.movieNameLayout:
                    // Each tap on the title row toggles the description panel and swaps the open
                    // and close arrow.
                    if (desLayout.getVisibility() == View.GONE) {
                        desLayout.setVisibility(View.VISIBLE);
                        movieInfoActionImage.setImageResource(R.drawable.movie_info_close);
                    } else {
                        desLayout.setVisibility(View.GONE);
                        movieInfoActionImage.setImageResource(R.drawable.movie_info_open);
                    }
                    break;
                case R.id.movieReportImage:
                    ReportDialog reportDialog = new ReportDialog.Builder(baseActivity)
                            .setMovieInfo(movieInfo)
                            .create();
                    reportDialog.show();
                    break;
                case R.id.moviePointImage:
                    // A title already rated by this user only shows a message; otherwise the
                    // rating dialog opens after a login check.
                    if (movieInfo.getIs_point() == 1) {
                        baseActivity.showMsg("您已经评过分了");
                    } else {
                        if (UserHelper.isLogin(baseActivity, true)) {
                            PointDialog pointDialog = new PointDialog.Builder(baseActivity).setMovieInfo(movieInfo).create();
                            pointDialog.show();
                        }
                    }
                    break;
                case R.id.playBtn:
                    // isClick blocks repeat play taps for 1 second, after which the delayed
                    // runnable clears it.
                    if (!isClick) {
                        baseActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClick = false;
                            }
                        }, 1000);
                        isClick = true;
                        if (baseActivity instanceof MovieBaseActivity) {
                            baseActivity.clickPlay();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Time of the last accepted source tap; it starts at 0, so the first tap always passes the
     * 2000 ms check.
     */
    long clickTime;
    boolean isClick = false;

    /**
     * Follows favourite changes made elsewhere: when the broadcast carries this title's id, type 2
     * marks it favourite and any other non-zero type clears it. A missing title or a type of 0 is
     * ignored.
     */
    protected class TTKBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MovieInfo mInfo = (MovieInfo) intent.getSerializableExtra("movieInfo");
            int type = intent.getIntExtra("type", 0);
            if (mInfo != null && type != 0) {
                if (movieInfo.getId() == mInfo.getId()) {
                    movieFavImage.setImageResource(type == 2 ? R.drawable.movie_fav_icon : R.drawable.user_fav_icon);
                    if (type == 2) {
                        movieInfo.setIs_favorite(1);
                    } else {
                        movieInfo.setIs_favorite(0);
                    }
                }
            }
        }
    }

    /**
     * Sends an add request for ac 1 and a remove request for ac 2. isFavReturn drops taps while a
     * request is pending and is cleared on success, error and disconnect, so a failed request does
     * not lock the button.
     */
    public void favorite(final int ac) {
        if (isFavReturn)
            return;
        isFavReturn = true;
        MovieManage.getInstance().favoriteMovie(movieInfo.getId(), ac, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object entity, boolean isCache) {
                isFavReturn = false;
                BaseEntity baseEntity = (BaseEntity) entity;
                // A status other than 1 shows the server's error text and changes nothing locally.
                if (baseEntity.getS() != 1) {
                    baseActivity.showMsg(baseEntity.getErr_str());
                } else {
                    if (ac == 1) {// 收藏
                        favAlertLayout.setVisibility(View.VISIBLE);
                        baseActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                favAlertLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                        movieFavImage.setImageResource(R.drawable.movie_fav_icon);
                        movieInfo.setIs_favorite(1);
                    } else { // 取消
                        movieFavImage.setImageResource(R.drawable.user_fav_icon);
                        baseActivity.showMsg("已取消收藏");
                        favAlertLayout.setVisibility(View.GONE);
                        movieInfo.setIs_favorite(0);
                    }
                    /*广播收藏状态的改变*/
                    Intent intent = new Intent("com.lorvinex.fav.action");
                    intent.putExtra("movieInfo", movieInfo);
                    // The broadcast type is the new favourite flag plus one, so adding sends 2 and
                    // removing sends 1, the same codes the logged-out branch uses and the receiver
                    // checks.
                    intent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    baseActivity.sendTTKBroadcast(intent);
                    Intent infoFavAction = new Intent("infoFavAction");
                    infoFavAction.putExtra("type", movieInfo.getIs_favorite() + 1);
                    baseActivity.sendTTKBroadcast(infoFavAction);
                }
            }

            @Override
            public void onError(String error) {
                isFavReturn = false;
            }

            @Override
            public void onNetDisconnect() {
                isFavReturn = false;
            }
        });
    }

    boolean isFavReturn; //收藏请求是否进行中

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Implemented by the host screen; onSelectCommSort receives the one-based tab index worked out
     * in crateTitleItem.
     */
    public interface OnShowSourceListener {
        void onShow(int postion);

        void onShowTjView();

        void onShowPhView();

        void onSelectCommSort(int sort);

        void onScrollComment();
    }

    /**
     * Implemented by the host to open the comment composer; it is called only after a login check
     * passes.
     */
    public interface OnShowCommentListener {
        void onShow();
    }
}
