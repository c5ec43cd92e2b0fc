/*
 * Shows the detail screen for one movie whose id comes from the launching intent. requestMovieData
 * fetches the movie with its play entries, recommendations, trailers and cast. It fills the
 * MovieInfoView header and a play-list fragment, and picks the entry to resume from local watch
 * history or from the intent's target source. The static srouceId holds the selected entry and is
 * read by clickPlay, the feedback dialog, the source panel and the player result handling.
 * Comments load page by page under the header, following the page and sort fields, once a network
 * movie response arrives. Play taps do nothing until movie data has loaded.
 */
package com.lorvinex.ttkvod.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.ActorInfo;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.History;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.entity.NewsData;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.StringUtils;
import com.lorvinex.tools.TtkShare;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.home.MovieGridAdapter;
import com.lorvinex.ttkvod.home.NewListFragment;
import com.lorvinex.ttkvod.play.MovieInfoBag;
import com.lorvinex.ttkvod.play.PlayHelp;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;
import com.lorvinex.ttkvod.search.SearchActivity;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.lorvinex.ttkvod.usercomment.CommentDetailActivity;
import com.lorvinex.ttkvod.usercomment.CommentUtil;
import com.lorvinex.ttkvod.usercomment.MovieCommentAdapter;
import com.lorvinex.ttkvod.usercomment.MovieCommentInfo;
import com.lorvinex.ttkvod.usercomment.MovieCommentListData;
import com.lorvinex.view.BlurImageView;
import com.lorvinex.view.RefreshListView;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieBaseActivity extends BaseActivity {
    /**
     * Request code used when starting the player through cPlayHelp; onActivityResult matches it to
     * read back the chosen source id and the playError flag.
     */
    public static final int REQUEST_PLAY_VIDEO = 1;
    /**
     * Built in initialize around this activity, used by requstPlaySource to launch the player for
     * a result, and released in onDestroy.
     */
    public PlayHelp cPlayHelp;

    public static final String EXTRA_MOVIE_ITEM_SOURCE = "sd4f5s1v1cbc56df45";
    public static final String SOURCE_INFO = "sourceInfo";
    /**
     * Request code for the comment detail screen; an OK result carries the edited comment, which
     * replaces the entry with the same id in commentInfos.
     */
    public static  final int REQUEST_COMMENT_CODE = 1924;
    /**
     * Intent extra read into targetSourceId; a nonzero value wins over the source stored in the
     * watch history when choosing what to play.
     */
    public static final String SOURCE_ID = "sourceId";
    public static final String POSITION = "position";
    public static final String DURATION = "duration";
    public static final String IS_PLAY = "isPlay";
    /**
     * When this intent extra is 1, a movie whose status is neither 1 nor 3 is still marked
     * playable (status 1) after loading.
     */
    public static final String IS_CAN_PLAY = "isCanPlay";

    public static final String MOVIE_ID = "movieId";
    public static final String TYPE = "type";
    public static final String PLAY_ACTION = "com.ttkvod.movieInfo.play";
    public static final String INFO_FAV_ACTION = "infoFavAction";
    /**
     * Id of the currently selected play entry, with 0 meaning none; findPlayData returns null for
     * 0. Being static, it is shared by every instance of this activity, which is why onPause and
     * onResume keep a per-instance copy.
     */
    public static int srouceId = 0;
    public static int num = 0;
    /**
     * Per-instance snapshot of srouceId taken in onPause; cSourceSaved stays false until the first
     * pause, so the first onResume leaves srouceId alone.
     */
    private int cSourceId;
    private boolean cSourceSaved = false;

    View playBtn;
    MovieInfo movieInfo;
    View fragmentParent;
    TextView playHisTimeText;
    ImageView movieImageTheme;

    ViewGroup adLayout;
    ImageView imageAd;
    View imageAdClose;
    View imageAdParent;

    /**
     * Trailer items from movie data, replaced by the news list fetched when the trailer panel
     * opens; newsListAdapter shows this same list.
     */
    List<TrailerInfo> trailerInfos;
    NewsListAdapter newsListAdapter;
    /**
     * Comments shown below the header row; cleared only when a first-page network response
     * arrives, and appended to for later pages.
     */
    List<MovieCommentInfo> commentInfos;
    MovieCommentAdapter adapter;
    MovieInfoView infoView;
    View headView;
    /**
     * Recommended movies from the last successful movie load, cleared and refilled each time and
     * shown in recommendGridView.
     */
    List<MovieInfo> tjLists = new ArrayList<>();
    RefreshListView listView;
    View netEmptyView;
    View referNetBtn;
    /**
     * Movie id from the intent, 0 when absent; every request in this activity is keyed by it.
     */
    int movieId = 0;
    int isPlay;
    GridView recommendGridView;
    View recommendParentLayout;
    ListView phListView;
    private MovieInfoBag cMovieInfoBag = new MovieInfoBag();
    /**
     * Comment page to request next, starting at 1. onLeadMore increments it before requesting, and
     * a failed request steps it back (never below 1), so the next load-more retries the same page.
     */
    int page = 1;
    /**
     * Comment sort chosen in the header; changing it resets page to 1.
     */
    int sort = 1;
    /**
     * True for one second after a play tap; further taps during that second are ignored.
     */
    boolean isClick = false;
    View playHisLayout;
    /**
     * Resume area texts, filled by initPlayHis.
     */
    TextView playNumText;
    BlurImageView movieImage;
    ImageView playStatusImage;
    TextView playStatusText;

    /**
     * Source id requested by the intent, 0 for none.
     */
    int targetSourceId;

    /**
     * Play entries as returned by the server. requestMovieData may reverse the list in place, and
     * clickPlay indexes it in whatever order it has at that point.
     */
    List<MoviePlayData.PlayData> playDatas;

    View ydFavLayout;
    View phParentLayout;
    /**
     * Alert layouts passed to infoView in initView.
     */
    View favAlertLayout, favUnLoginAlertLayout;

    /**
     * Bound to movieId in initialize; sends comments and receives every activity result.
     */
    CommentUtil commentUtil;

    MovieGridAdapter movieGridAdapter;
    TextView movieTitleText;
    /**
     * MoviePageFragment for movie types 2 and 3, MovieFragment otherwise. It is created on each
     * successful movie load and stays null before that, which clickPlay checks.
     */
    MovieInfoBaseFragment movieInfoBaseFragment;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_movie_base;
    }

    /**
     * Reads the intent extras before building commentUtil, which is bound to movieId, so movieId
     * must be read first.
     */
    @Override
    protected void initialize() {
        cPlayHelp = new PlayHelp(that);
        commentInfos = new ArrayList<>();
        adapter = new MovieCommentAdapter(this, commentInfos, 0);
        trailerInfos = new ArrayList<>();
        isPlay = getIntent().getIntExtra(IS_PLAY, 0);
        movieId = getIntent().getIntExtra(MOVIE_ID, 0);
        targetSourceId = getIntent().getIntExtra(SOURCE_ID, 0);
        commentUtil = new CommentUtil(that, 0, movieId);
        commentUtil.setOnSendCommSuccListener(new CommentUtil.OnSendCommSuccListener() {
            // Puts a newly sent comment at the index of the first entry flagged as a title and
            // clears that flag, so the new comment sits just ahead of it. With an empty list it
            // hides the empty view and becomes the only entry. A non-empty list with no flagged
            // entry gets nothing inserted.
            @Override
            public void onSendSucc(MovieCommentInfo movieCommentInfo) {
                if (commentInfos.size() > 0) {
                    for (int i = 0; i < commentInfos.size(); i++) {
                        MovieCommentInfo cInfo = commentInfos.get(i);
                        if (cInfo.getIsTitle() == 1) {
                            cInfo.setIsTitle(0);
                            commentInfos.add(i, movieCommentInfo);
                            break;
                        }
                    }
                } else {
                    infoView.getEmptyView().setVisibility(View.GONE);
                    commentInfos.add(0, movieCommentInfo);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Subscribes to this broadcast action; onTTKReceive handles each delivery.
        registerTTKBroadcast("com.lorvinex.ttk.his");
    }

    /**
     * Refreshes the resume area from a History sent in the broadcast, looking up its source id
     * among the loaded entries. A source id not in playDatas gives a null pd, and initPlayHis then
     * leaves the episode label unchanged.
     */
    @Override
    protected void onTTKReceive(Context context, Intent intent) {
        super.onTTKReceive(context, intent);
        History history = (History) intent.getSerializableExtra("history");
        if(history != null) {

            MoviePlayData.PlayData pd = findPlayData(history.getSource_id());
            initPlayHis(history, pd);
        }
    }

    /**
     * Places the fragment in the content container, adding it when the container is empty and
     * replacing otherwise, so repeated movie loads swap the fragment instead of stacking copies.
     * commit() schedules the transaction rather than running it immediately.
     */
    public void addFragment(Fragment fragment) {
        FragmentManager mFgManager = getSupportFragmentManager();
        Fragment f = mFgManager.findFragmentById(R.id.fragmentcContent);
        FragmentTransaction transaction = mFgManager.beginTransaction();
        if (f == null) {
            transaction.add(R.id.fragmentcContent, fragment);
        } else {
            transaction.replace(R.id.fragmentcContent, fragment);
        }
        transaction.commit();
    }

    @Override
    protected void initView() {
        ydFavLayout = findViewById(R.id.ydFavLayout);
        // The hint layout stays visible until tapped once; the tap stores a config flag, so later
        // openings hide it immediately.
        if (TTKVodConfig.getBooleanByKey("ydFavShow", false)) {
            ydFavLayout.setVisibility(View.GONE);
        } else {
            ydFavLayout.setVisibility(View.VISIBLE);
            ydFavLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TTKVodConfig.setBooleanByKey("ydFavShow", true);
                    ydFavLayout.setVisibility(View.GONE);
                }
            });
        }
        actionBgLayout = findViewById(R.id.actionBgLayout);
        favAlertLayout = findViewById(R.id.favAlertLayout);
        favUnLoginAlertLayout = findViewById(R.id.favUnLoginAlertLayout);
        canNotPlayLayout = findViewById(R.id.canNotPlayLayout);
        phListView = (ListView) findViewById(R.id.phListView);
        netEmptyView = findViewById(R.id.netEmptyView);
        referNetBtn = findViewById(R.id.referNetBtn);
        playHisLayout = findViewById(R.id.playHisLayout);
        playNumText = (TextView) findViewById(R.id.playNumText);
        playHisTimeText = (TextView) findViewById(R.id.playHisTimeText);
        movieImage = (BlurImageView) findViewById(R.id.newMovieImage);
        playStatusImage = (ImageView) findViewById(R.id.playStatusImage);
        playStatusText = (TextView) findViewById(R.id.playStatusText);
        movieImageTheme=(ImageView) findViewById(R.id.movieImageTheme);
        movieImage.setBlur(true);
        // Giving the overlay a click listener makes it consume taps, so the controls beneath it
        // cannot be reached while it is shown.
        netEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // Retry reloads movie data only when the network check passes; a successful load hides the
        // overlay.
        referNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetState()) {
                    requestMovieData();
                }
            }
        });
        // Shows the no-network overlay when the check fails at startup; the movie request at the
        // end of initView is sent either way.
        if (checkNetState()) {
            netEmptyView.setVisibility(View.GONE);
        } else {
            netEmptyView.setVisibility(View.VISIBLE);
        }
        playBtn = findViewById(R.id.playBtn);

        // Shared by the play button and the resume area. It is ignored until movieInfo has loaded.
        // isClick is raised and cleared 1000 ms later, so a second tap within one second is
        // dropped.
        View.OnClickListener playClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(movieInfo != null) {
                    if (!isClick) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClick = false;
                            }
                        }, 1000);
                        isClick = true;
                        clickPlay();
                    }
                }
            }
        };
        playBtn.setOnClickListener(playClick);
        playHisLayout.setOnClickListener(playClick);
        movieTitleText = (TextView) findViewById(R.id.movieTitleText);
        listView = (RefreshListView) findViewById(R.id.listView);
        // Builds a feedback message for the entry selected by srouceId. Type 1 uses the movie name
        // alone, types 2 and 3 add the episode number, and other types add the entry's extra text;
        // a fixed suffix follows in every case. Nothing happens when no entry matches.
        canNotPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MoviePlayData.PlayData playData = findPlayData(srouceId);
                if (playData != null) {
                    String message = movieInfo.getName();
                    if(movieInfo.getType() == 1){
                        message=movieInfo.getName();
                    } else if(movieInfo.getType() == 3 || movieInfo.getType() == 2){
                        // For example, a type 3 movie on the entry numbered 5 gets the name
                        // followed by a bracketed episode 5 label.
                        message+=" 【第"+playData.getNum()+ "集】";
                    }else {
                        message+=playData.getExtra();
                    }
                    message+=" 无法播放";
                    final String msg = message;
                    TextDialog.Builder builder = new TextDialog.Builder(that);
                    builder.setTitle("反馈");
                    builder.setMessage(msg);
                    builder.setNegativeBtnColor(getResources().getColor(R.color.home_tab_selected));
                    // Both buttons send the same feedback for the entry id. This one opens
                    // ServerInActivity once the server reports s == 1, and otherwise shows the
                    // server's error text.
                    builder.setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpManager.getInstance().sendFeedback2(ServerInActivity.MODEL, ServerInActivity.OS,
                                    TTKVodConfig.version, new Gson().toJson(SearchActivity.makeFeedbackMessage(1, msg).getMsg()), "", playData.getId(), new AbstractHttpRepsonse() {
                                        @Override
                                        public void onSucces(Object response, boolean isCache) {
                                            BaseEntity baseEntity = (BaseEntity) response;
                                            if (baseEntity.getS() != 1) {
                                                showMsg(baseEntity.getErr_str());
                                            } else {
                                                goTargetActivity(ServerInActivity.class);
                                            }
                                        }
                                    });
                        }
                    });
                    // Same feedback request; on success it only shows a confirmation message.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpManager
                                    .getInstance().sendFeedback2(ServerInActivity.MODEL, ServerInActivity.OS,
                                    TTKVodConfig.version, new Gson().toJson(SearchActivity.makeFeedbackMessage(1, msg).getMsg()), "", playData.getId(), new AbstractHttpRepsonse() {
                                        @Override
                                        public void onSucces(Object response, boolean isCache) {
                                            BaseEntity baseEntity = (BaseEntity) response;
                                            if (baseEntity.getS() != 1) {
                                                showMsg(baseEntity.getErr_str());
                                            } else {
                                                showMsg("反馈成功");
                                            }
                                        }
                                    });
                        }
                    });
                    builder.create().show();
                }
            }
        });
        listView.removeHeaderView();
        // onLeadMore asks for the next comment page; page is increased first so that
        // requestMovieComm reads the new value.
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLeadMore() {
                page++;
                requestMovieComm();
            }
        });
        listView.setOnItemClickListener(new OnTTKItemClickListener() {
            @Override
            public void OnTTKItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Position 0 is the header view, so comment i is at list position i+1. Taps on
                    // the header or a footer make the index lookup throw, and the catch absorbs
                    // it.
                    MovieCommentInfo movieCommentInfo = commentInfos.get(position - 1);
                    Intent intent = new Intent(that, CommentDetailActivity.class);
                    intent.putExtra("extraCommId", movieCommentInfo);
                    startActivityForResult(intent, REQUEST_COMMENT_CODE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Returning true consumes long presses so they trigger no further action.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
        if(UserHelper.isLogin(this, false)) MovieManage.getInstance().likeTag(movieId);

        // Ignored until movie data loads; the share link is the configured share prefix with
        // movieId appended.
        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (movieInfo == null) {
                    return;
                }
                TtkShare ttkShare = new TtkShare();
                ttkShare.setMovieId(movieId);
                ttkShare.setTitle("我正在用《全视频TV》看："+movieInfo.getName());
                ttkShare.setImageUrl(movieInfo.getPic());
                ttkShare.setContent(movieInfo.getDescription());
                ttkShare.setUrl(TTKVodConfig.getDynamicConfig().getShare() + movieId);
                ShareMenu shareMenu=new ShareMenu(that);
                shareMenu.setTtkShare(ttkShare);
                shareMenu.create();
                shareMenu.show();
            }
        });
        // Each of the three overlay panels below hides itself when its background is tapped.
        fragmentParent = findViewById(R.id.fragmentParent);
        fragmentParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentParent.setVisibility(View.GONE);
            }
        });
        recommendParentLayout = findViewById(R.id.recommendParentLayout);
        recommendParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendParentLayout.setVisibility(View.GONE);
            }
        });
        phParentLayout = findViewById(R.id.phParentLayout);
        phParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phParentLayout.setVisibility(View.GONE);
            }
        });
        infoView = new MovieInfoView(this);
        infoView.setFavAlertLayout(favAlertLayout);
        infoView.setFavUnLoginAlertLayout(favUnLoginAlertLayout);
        // Toggles the source panel only when movie data and a non-empty play list are present,
        // then passes srouceId to the fragment's invitalData.
        infoView.setOnShowSourceListener(new MovieInfoView.OnShowSourceListener() {
            @Override
            public void onShow(int isShow) {
                if(movieInfo != null && playDatas != null && playDatas.size() != 0) {
                    if (fragmentParent.getVisibility() == View.GONE) {
                        fragmentParent.setVisibility(View.VISIBLE);
                    } else {
                        fragmentParent.setVisibility(View.GONE);
                    }
                    movieInfoBaseFragment.invitalData(srouceId);
                }
            }

            // Shows the recommendation panel with a fresh adapter over tjLists each time it opens.
            @Override
            public void onShowTjView() {
                recommendParentLayout.setVisibility(View.VISIBLE);
                movieGridAdapter = new MovieGridAdapter(that, tjLists);
                movieGridAdapter.setShowPoint(false);
                recommendGridView.setAdapter(movieGridAdapter);
            }

            @Override
            public void onScrollComment() {
                // Row 1 is the first comment, since row 0 is the header.
                listView.setSelectionFromTop(1, 0);
            }

            // Shows the panel at once with the trailers already held, then requests the news list
            // for this movie and swaps it into trailerInfos on success; an error status only shows
            // the server message.
            @Override
            public void onShowPhView() {
                phParentLayout.setVisibility(View.VISIBLE);
                newsListAdapter = new NewsListAdapter(that, trailerInfos);
                phListView.setAdapter(newsListAdapter);
                phListView.setDividerHeight(0);
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("mid", movieInfo.getId());
                MovieManage.getInstance().getPhNewList(paramsMap, 2, new AbstractHttpRepsonse() {
                    @Override
                    public void onSucces(Object response, boolean isCache) {
                        NewsData newsData = (NewsData) response;
                        if (newsData.getS() != 1) {
                            showMsg(newsData.getErr_str());
                        } else {
                            trailerInfos.clear();
                            trailerInfos.addAll(newsData.getD().getData());
                            newsListAdapter.notifyDataSetChanged();
                        }
                    }
                });
                phListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Opens the tapped item in the full-screen player in TYPE_PH mode.
                        NewListFragment.goPlayNews(that, newsListAdapter.getItem(i), FullVideoActivity.TYPE_PH);
                    }
                });
            }

            // Stores the new sort, restarts at page 1 and jumps to the comments. Responses still
            // pending for the old sort are dropped in requestMovieComm, because their captured
            // sort no longer matches.
            @Override
            public void onSelectCommSort(int sort) {
                MovieBaseActivity.this.sort = sort;
                page = 1;
                listView.setSelectionFromTop(1, 0);
                requestMovieComm();
            }
        });
        infoView.setOnShowCommentListener(new MovieInfoView.OnShowCommentListener() {
            @Override
            public void onShow() {
                // Opens the comment composer for this movie through commentUtil.
                commentUtil.sendComment(movieId, 1, 0);
            }
        });
        // The header view holding the movie info becomes row 0 of the comment list, and the
        // position arithmetic in the item click handler depends on that.
        headView = infoView.getInfoView();
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        recommendGridView = (GridView) findViewById(R.id.recommendGridView);
        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, final long l) {
                recommendParentLayout.setVisibility(View.GONE);
                // The row id reported by the grid adapter is passed to goMovieInfo as the movie id
                // to open.
                goMovieInfo((int)l);
            }
        });
        // First movie load, sent whatever the network check returned.
        requestMovieData();
    }

    /**
     * Loads the poster 500 ms later, then sets the play status. Status 1 enables play; 3 shows a
     * coming-soon state and 2 or any other value a removed state, both with play disabled.
     * movieInfo must already be set.
     */
    public void initMovieImage() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(movieInfo.getPic(),movieImage,application.imageOption());
            }
        }, 500);
        if (movieInfo.getStatus() == 1) {
            playStatusImage.setImageResource(R.drawable.status_play_icon);
            playStatusText.setText("点击播放");
            playBtn.setEnabled(true);
        } else if (movieInfo.getStatus() == 3) {
            playStatusImage.setImageResource(R.drawable.movie_is_up_show_icon);
            playStatusText.setText("即将上映");
            playBtn.setEnabled(false);
        } else {
            playStatusImage.setImageResource(R.drawable.status_down_icon);
            playStatusText.setText("版权下架");
            playBtn.setEnabled(false);
        }
    }


    /**
     * Fetches the movie and, on s == 1, rebuilds the page in this order: status override, fragment
     * choice, play list, recommendations, trailers, cast, header, chosen entry, resume area and
     * fragment. Comments follow only for a network response. An error status only shows the server
     * message and leaves the earlier state in place.
     */
    public void requestMovieData() {
        MovieManage manage=MovieManage.getInstance();
        manage.movieInfo(movieId, 0, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                MovieData movieData = (MovieData) response;
                if (movieData.getS() != 1) {
                    showMsg(movieData.getErr_str());
                } else {
                    // A successful reply hides the no-network overlay.
                    netEmptyView.setVisibility(View.GONE);
                    movieInfo = movieData.getD().getInfo();
                    // For example, status 2 becomes 1 when IS_CAN_PLAY is 1 or a logged-in account
                    // has level 4 or more, so initMovieImage then enables the play button.
                    if (!((movieInfo.getStatus() == 1) || (movieInfo.getStatus() == 3))) {
                        if (getIntent().getIntExtra(IS_CAN_PLAY, 0) == 1) {
                            movieInfo.setStatus(1);
                        } else if (UserHelper.isLogin(that, false)) {
                            if (TTKVodConfig.getLoginAccount().getLevel() >= 4) {
                                movieInfo.setStatus(1);
                            }
                        }
                    }

                    movieTitleText.setText(movieInfo.getName());
                    if (movieInfo.getType() == 2 || movieInfo.getType() == 3){
                        movieInfoBaseFragment = new MoviePageFragment();
                    }else {
                        movieInfoBaseFragment = new MovieFragment();
                    }
                    // If reading the play list throws, the update stops here: no fragment is added
                    // and comments are not requested.
                    try {
                        playDatas = movieData.getD().getPlay_data();
                        movieInfo.setMoviePlayData(playDatas);
                        cMovieInfoBag.setMoviePlayData(playDatas);
                    } catch (Exception e) {
                        showMsg("获取播放列表失败");
                        return;
                    }
                    // Lists are cleared before refilling so that a reload through the retry button
                    // does not duplicate entries.
                    tjLists.clear();
                    if (movieData.getD().getRecommend()!=null) {
                        tjLists.addAll(movieData.getD().getRecommend());
                    }

                    trailerInfos.clear();
                    if (movieData.getD().getTrailer() != null) {
                        trailerInfos.addAll(movieData.getD().getTrailer());
                        movieInfo.setTrailer(movieData.getD().getTrailer());
                    }

                    // Directors are flagged with isDirector 1 and placed ahead of actors in a
                    // single list for the header.
                    List<ActorInfo> actorInfos = new ArrayList<>();
                    if (movieData.getD().getInfo().getDirectorInfo() != null) {
                        for (ActorInfo info : movieData.getD().getInfo().getDirectorInfo()) {
                            info.setIsDirector(1);
                        }
                        actorInfos.addAll(movieData.getD().getInfo().getDirectorInfo());
                    }
                    if (movieData.getD().getInfo().getActorsInfo() != null) {
                        actorInfos.addAll(movieData.getD().getInfo().getActorsInfo());
                    }

                    movieInfo.setActorInfos(actorInfos);
                    infoView.setDatas(movieInfo, playDatas, tjLists);
                    infoView.initData();

                    // Watch history is looked up per user id and movie id, so the same movie can
                    // resume differently for another account.
                    HistoryModel historyModel = new HistoryModel(application, TTKVodConfig.getUserId());
                    History history = historyModel.select(movieId);
                    MoviePlayData.PlayData pd = null;
                    // Picks the entry to mark and resume. The branches using get(0) or the last
                    // index expect playDatas to be non-empty.
                    if (history != null) {
                        if(history.getSource_id() != 0) {
                            // An intent target that differs from the stored source replaces it on
                            // the loaded History object and restarts from position 0.
                            if(history.getSource_id() != targetSourceId && targetSourceId != 0){
                                history.setSource_id(targetSourceId);
                                history.setPosition(0);
                            }
                            pd = findPlayData(history.getSource_id());
                        } else {
                            // With no stored source, a finished series (is_end 1) starts at the
                            // first entry and an unfinished one at the last; 20 unfinished entries
                            // give playDatas.get(19). A nonzero target still overrides, and a
                            // target that matches no entry leaves pd null.
                            if (movieInfo.getIs_end() == 1) {
                                pd = playDatas.get(0);
                            } else {
                                pd = playDatas.get(playDatas.size() - 1);
                            }
                            if (targetSourceId != 0) {
                                pd = findPlayData(targetSourceId);
                            }
                        }
                    } else {
                        if (movieInfo.getIs_end() == 1) {
                            pd = playDatas.get(0);
                        } else {
                            pd = playDatas.get(playDatas.size() - 1);
                        }
                        if (targetSourceId != 0) {
                            pd = findPlayData(targetSourceId);
                        }
                    }
                    // The chosen entry becomes srouceId and is flagged as playing, and the entry
                    // with the same id inside playDatas is flagged too.
                    if (pd != null) {
                        pd.setIsPlaying(1);
                        srouceId = pd.getId();
                        for (MoviePlayData.PlayData playData : playDatas) {
                            if (playData.getId() == pd.getId()) {
                                playData.setIsPlaying(1);
                                break;
                            }
                        }
                    }
                    initMovieImage();
                    initPlayHis(history, pd);
                    movieInfoBaseFragment.setActivity(MovieBaseActivity.this);
                    // For the type matching the configured prerogative level that is not finished,
                    // the list is reversed in place after the entry was chosen. [1..20] becomes
                    // [20..1] for the fragment and for later clickPlay indexing.
                    if(movieInfo.getType() == TTKVodConfig.getDynamicConfig().getPrerogative_level() &&  movieInfo.getIs_end() == 0){
                        Collections.reverse(playDatas);
                    }
                    // The fragment receives the possibly reversed list, then the chosen entry id
                    // when one was found.
                    movieInfoBaseFragment.setMovieInfo(movieInfo,playDatas,0);
                    if(pd != null) {
                        movieInfoBaseFragment.setPlayId(pd.getId());
                    }
                    cMovieInfoBag.setMovieInfo(movieInfo);
                    addFragment(movieInfoBaseFragment);
                    // A cached response fills the page but leaves the comment request to the
                    // network response.
                    if (isCache == false) {
                        requestMovieComm();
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

    /**
     * Shows the plain play button when there is no history, or when the saved position equals a
     * nonzero duration, treating that as watched to the end. Otherwise it shows the resume area:
     * an episode label for types 2 and 3, an issue label for type 4, the entry's extra text for
     * other types, plus the formatted watched position. A history with position and duration both
     * 0 lands in the resume branch.
     */
    private void initPlayHis(History history, MoviePlayData.PlayData pd) {
        if (history == null) {
            playHisLayout.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
        } else if(history.getPosition() == history.getDuration() && history.getPosition() > 0){
            playHisLayout.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
        }else{
            playBtn.setVisibility(View.GONE);
            playHisLayout.setVisibility(View.VISIBLE);
            if (movieInfo.getType() == 3 || movieInfo.getType() == 2) {
                if (pd != null) {
                    playNumText.setText("继续观看 第" + pd.getExtra() + "集");
                }
            } else if (movieInfo.getType() == 4){
                if (pd != null) {
                    playNumText.setText("继续观看 第" + pd.getExtra() + "期");
                }
            } else {
                if (pd != null) {
                    playNumText.setText("继续观看 "+pd.getExtra());
                }
            }
            playHisTimeText.setText("已看至 " + StringUtils.generateTime(history.getPosition()));
        }
    }

    /**
     * Linear search by id, where the first match wins. Returns null before playDatas loads, for id
     * 0, or when no entry has that id.
     */
    public MoviePlayData.PlayData findPlayData(int id) {
        if(playDatas != null) {
            if (id == 0) {
                return null;
            }
            for (MoviePlayData.PlayData playData : playDatas) {
                if (id == playData.getId()) {
                    return playData;
                }
            }
        }
        return null;
    }

    /**
     * First asks ParseWebView whether comments are forbidden for this movie, then requests the
     * current page and sort. A forbidden flag of 1 adds no comments and sets the comment count to
     * 0.
     */
    public void requestMovieComm() {
        ParseWebView.getInstance(that).isForbinComment(movieId, new ParseWebView.OnForbinCommentListener() {
            @Override
            public void onForbinComm(final int isForbin) {
                // Snapshots of sort and page taken at request time and compared in the callback,
                // so replies to stale requests can be told apart.
                final int reqSort = sort;
                final int reqPage = page;
                CommentManage.getInstance().getMovieTypeComment(movieId, 1, sort, page, new OnHttpResponseListener() {
                    @Override
                    public void onSucces(Object response, boolean isCache) {
                        // Cached responses and answers for an earlier sort are ignored, so paging
                        // reacts only to network results of the current sort.
                        if (isCache == false && reqSort == sort) {
                            // The list is cleared only when page 1 actually arrives, so the old
                            // comments stay on screen until then.
                            if (reqPage == 1) {
                                commentInfos.clear();
                            }
                            // Stops the load-more indicator for every network reply of the current
                            // sort, including error statuses.
                            listView.onLeadMoreComplete();
                            MovieCommentListData movieCommentListData = (MovieCommentListData) response;
                            if (movieCommentListData.getS() != 1) {
                                showMsg(movieCommentListData.getErr_str());
                            } else {
                                // With no data block, the empty view follows whether any comments
                                // remain, and the movie summary is not updated.
                                if(movieCommentListData.getD() == null){
                                    if(commentInfos.size() == 0){
                                        infoView.getEmptyView().setVisibility(View.VISIBLE);
                                    }else{
                                        infoView.getEmptyView().setVisibility(View.GONE);
                                    }
                                    return;
                                }
                                if (movieCommentListData.getD().getData() != null && movieCommentListData.getD().getData().size() > 0) {
                                    if(page == 1){
                                    }
                                    if (isForbin == 0) commentInfos.addAll(movieCommentListData.getD().getData());

                                } else {
                                    // An empty page is treated as the end of the list, and the
                                    // footer is removed.
                                    listView.removeFooterView();
                                }
                                adapter.notifyDataSetChanged();
                                if(commentInfos.size() == 0){
                                    infoView.getEmptyView().setVisibility(View.VISIBLE);
                                }else{
                                    infoView.getEmptyView().setVisibility(View.GONE);
                                }

                                // Copies favourite, rating, comment count, ad and picture/GIF
                                // counts from the comment reply into movieInfo and redraws the
                                // favourite state; this is skipped while movieInfo is still null.
                                if(movieCommentListData.getD().getInfo() != null && movieInfo != null) {
                                    movieInfo.setIs_favorite(movieCommentListData.getD().getInfo().getIs_favorite());
                                    movieInfo.setIs_point(movieCommentListData.getD().getInfo().getIs_point());
                                    movieInfo.setComm_num((isForbin == 1) ? 0 : movieCommentListData.getD().getInfo().getComm_num());
                                    movieInfo.setPoint(movieCommentListData.getD().getInfo().getPoint());
                                    movieInfo.setAd(movieCommentListData.getD().getAd());
                                    movieInfo.setGifList(movieCommentListData.getD().getGifList());
                                    movieInfo.setPicCommNum(movieCommentListData.getD().getPicNum());
                                    movieInfo.setGifCommNum(movieCommentListData.getD().getGifNum());
                                    movieInfo.setIsForbin(isForbin);
                                    infoView.initFav();
                                }

                            }
                        }
                    }

                    // Stops the indicator and steps page back so the failed page is requested
                    // again; page 3 failing returns to 2, and the next load-more asks for 3.
                    @Override
                    public void onError(String error) {
                        listView.onLeadMoreComplete();
                        if (page > 1) page--;
                    }

                    // Same rollback when the network is disconnected.
                    @Override
                    public void onNetDisconnect() {
                        listView.onLeadMoreComplete();
                        if (page > 1) page--;
                    }
                });

            }
        });

    }

    View actionBgLayout;
    /**
     * Feedback bar shown after the player reports a play error; tapping it opens the feedback
     * dialog.
     */
    View canNotPlayLayout;
    /**
     * Chooses the entry to play at tap time, reading the history again. Without history, types 1
     * and 4 start at the first entry and other types follow is_end. With history, its source id is
     * used, or srouceId when that id is 0, after the same intent-target override as in
     * requestMovieData. Movie data must have loaded.
     */
    public void clickPlay() {
        if(movieInfoBaseFragment != null){
            HistoryModel historyModel = new HistoryModel(application, TTKVodConfig.getUserId());
            History history = historyModel.select(movieId);
            MoviePlayData.PlayData pd;
            if (history == null) {
                if(movieInfo.getType() == 4 || movieInfo.getType() == 1) {
                    pd = playDatas.get(0);
                }else{
                    if(movieInfo.getIs_end() == 1) {
                        pd = playDatas.get(0);
                    }else{
                        pd = playDatas.get(playDatas.size() - 1);
                    }
                }
                if(targetSourceId != 0){
                    pd = findPlayData(targetSourceId);
                }

            } else {
                if(history.getSource_id() != targetSourceId && targetSourceId != 0){
                    history.setSource_id(targetSourceId);
                    history.setPosition(0);
                }
                pd = findPlayData(history.getSource_id() != 0 ? history.getSource_id() : srouceId);
                long pos = history.getPosition();
                long dur = history.getDuration();
            }
            // An entry id that no longer exists deletes that history record and falls back to the
            // first entry in the list's current order.
            if (pd == null) {
                if (history != null) {
                    historyModel.delete(history.getId(), history.getHis_type());
                }
                pd = playDatas.get(0);
            }
            if (pd != null) {
                pd.setIsPlaying(1);
                srouceId = pd.getId();
            }
            // The selected entry becomes srouceId before the player starts, so the feedback dialog
            // and source panel refer to it.
            if (pd != null) {
                requstPlaySource(pd);
            }
        }
    }

    /**
     * Hides the source panel and launches the player for a result, passing the movie, the entry,
     * the start-screen marker and selectPlayType.
     */
    public void requstPlaySource(MoviePlayData.PlayData playData) {
        fragmentParent.setVisibility(View.GONE);
        Intent intent = new Intent(that, PlayVideoActivity.class);
        intent.putExtra("movieInfo", movieInfo);
        intent.putExtra("playData", playData);
        intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
        intent.putExtra("extraPlayType", selectPlayType);
        cPlayHelp.startActivityForResult(intent, REQUEST_PLAY_VIDEO);
    }

    /**
     * On API levels below 11, when the intent carries FLAG_OTHERS_APP_INVOKE, the main screen is
     * opened on its index tab before this screen closes.
     */
    @Override
    public void finish() {
        if (Build.VERSION.SDK_INT < 11 && getIntent().getBooleanExtra("FLAG_OTHERS_APP_INVOKE", false)) {
            application.setMenuId(R.id.indexRadio);
            goTargetActivity(MainActivity.class);
        }
        super.finish();
    }

    /**
     * Releases the header view and the play helper before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (infoView != null) {
            infoView.onDestory();
        }
        cPlayHelp.onDestroy();
        super.onDestroy();
    }

    /**
     * Restores this instance's srouceId, because the static field may have been changed by another
     * instance while this one was paused.
     */
    @Override
    protected void onResume() {
        if (cSourceSaved) {
            srouceId = cSourceId;
        }
        if(infoView != null) {
            infoView.onResume();
        }
        super.onResume();
    }

    /**
     * Snapshot taken on every pause.
     */
    @Override
    protected void onPause() {
        cSourceId = srouceId;
        cSourceSaved = true;
        super.onPause();
    }

    /**
     * Play type sent to the player as extraPlayType; starts at 0.
     */
    int selectPlayType = 0;
    /**
     * commentUtil sees every result first. A play result delivers the chosen source id, and
     * setting cSourceId too keeps the onResume that runs after this callback from restoring the
     * value saved at pause.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(commentUtil != null) {
            commentUtil.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == REQUEST_PLAY_VIDEO && resultCode == RESULT_OK && data != null){
            srouceId = data.getIntExtra("DG4DF5SGD5631XCB", 0);
            cSourceId = srouceId;
            boolean playError = data.getBooleanExtra("playError", false);
            // A play error shows the can-not-play bar and switches the header to play type 1.
            if(playError){
                canNotPlayLayout.setVisibility(View.VISIBLE);
                infoView.setSelectPlayType(1);
            }
        } else if(requestCode == REQUEST_PLAY_VIDEO && resultCode == RESULT_CANCELED && data != null){
            // A cancelled play keeps srouceId unchanged but still reports play errors the same
            // way.
            boolean playError = data.getBooleanExtra("playError", false);
            if(playError){
                infoView.setSelectPlayType(1);
                canNotPlayLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(requestCode == REQUEST_COMMENT_CODE && resultCode == RESULT_OK){
            // Replaces the comment that has the edited copy's id, in place, and refreshes the
            // list.
            MovieCommentInfo movieCommentInfo = (MovieCommentInfo) data.getSerializableExtra("extraCommId");
            for(int i = 0; i < commentInfos.size(); i++){
                if(movieCommentInfo.getId() == commentInfos.get(i).getId()){
                    commentInfos.remove(i);
                    commentInfos.add(i, movieCommentInfo);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
