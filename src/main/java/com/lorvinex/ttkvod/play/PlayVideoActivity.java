/*
 * Runs full-screen playback of one episode, streamed from resolved addresses or from downloaded
 * files, through the shared ijkplayer-backed Player drawn into a GSYTextureView. Startup either
 * reads the addresses from the launch intent (initSource) or asks RequestPlayUtil for them
 * (requestSource), whose reply intent goes to initSource or initChange. Both paths end in
 * selectQuality/instead, then prepare, playVideo and prepareMediaPlayer. Multi-segment sources are
 * joined into one file and played from the local HTTP socket server. Player callbacks drive
 * loading UI, next episode, one retry per source, and finish() with source id and quality as the
 * result. Casting to a DLNA renderer, favorites, history, quality switching, brightness,
 * screenshots and GIF capture share the fields cExtraMIBag, cExtraSourceId, cExtraQuality and
 * playData.
 */
package com.lorvinex.ttkvod.play;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotSaveListener;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.FileUtils;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;
import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.service.manager.ClingManager;
import com.lorvinex.broadcast.NetStateBroadcast;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.History;
import com.lorvinex.entity.IsFavorite;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.entity.SaveHistory;
import com.lorvinex.entity.event.ShowGoldEventMessage;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.tools.WifiPlayDialog;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.CacheCompleteActivity;
import com.lorvinex.ttkvod.info.RequestPlayUtil;
import com.lorvinex.ttkvod.play.concat.DurationReader;
import com.lorvinex.ttkvod.play.concat.MakeOne;
import com.lorvinex.ttkvod.play.gif.GifHelper;
import com.lorvinex.ttkvod.play.server.FileHttpService;
import com.lorvinex.ttkvod.play.server.SocketServer;
import com.lorvinex.ttkvod.tvdlna.EventDlanPlayMessage;
import com.lorvinex.ttkvod.tvdlna.TvDlnaManager;
import com.lorvinex.view.GetSizeRelativeLayout;
import com.lorvinex.view.ShowBrightness;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放
 */

public class PlayVideoActivity extends BaseActivity implements SurfaceHolder.Callback, DramaFragment.OnInteractionListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, IGSYSurfaceListener {
    /**
     * ACTION_PLAY_DOWNLOADED makes initialize() and the retry button read addresses straight from
     * the launch intent instead of requesting them. ACTION_PLAY_HISTORY is checked once in
     * playVideo and then cleared from the intent.
     */
    public static final String ACTION_PLAY_HISTORY = "action_play_history";
    public static final String ACTION_PLAY_DOWNLOADED = "action_play_downloaded";
    public static final String ACTION_SELECTED_MOVIE = "action_selected_movie";
    /**
     * Read only on the FROM_MI path of initSource; the movie id drives the favorite lookup and the
     * info request when no MovieInfoBag arrives with the intent.
     */
    public static final String EXTRA_MOVIE_ID = "extra_movie_id";
    public static final String EXTRA_PLAY_NUM = "extra_play_num";
    /**
     * Read in initialize() into selectPlayType; a positive value overrides the automatic player
     * type passed to every Player.reset call.
     */
    public static final String EXTRA_PLAY_TYPE = "extraPlayType";
    /**
     * 视频视频名字
     *
     * @type String
     */
    public static final String EXTRA_VIDEO_NAME = "extra_video_name";
    /**
     * 视频地址
     *
     * @type String
     */
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    /**
     * 视频地址
     *
     * @type String
     */
    public static final String EXTRA_VIDEO_PATHS = "extra_video_paths";
    /**
     * 开始播放开始位置
     *
     * @type long
     */
    public static final String EXTRA_PLAY_POS = "extra_play_pos";
    /**
     * 视频资源ID
     *
     * @type int
     */
    public static final String EXTRA_VIDEO_SOURCE_ID = "dgdf1hd1f3h1dfh";

    /**
     * 视频质量
     *
     * @type int
     */
    public static final String EXTRA_VIDEO_QUALITY = "ds1g32ads15f5";

    /**
     * Result keys written by finish(): the source id whenever it is nonzero, and the quality only
     * when that is nonzero as well.
     */
    public static final String OUT_SOURCE_ID = "DG4DF5SGD5631XCB";
    public static final String OUT_VIDEO_QUALITY = "dsga1g2312sdg";
    /**
     * Holds FROM_MI or FROM_LIVE; initialize() defaults it to -1, and then neither start-mode
     * branch in initSource runs.
     */
    public static final String EXTRA_START_FROM = "extra_start_from";
    /**
     * When true, onConnecting skips the mobile-data warning dialog even with the wifiPlay setting
     * on.
     */
    public static final String EXTRA_PLAY_ON_GPRS = "extra_play_on_gprs";

    /**
     * Serialized PlaySourceInfo carrying per-quality address lists, durations, user agent and
     * headers for one source.
     */
    public static final String EXTRA_VIDEO_SOURCE_INFO = "extra_video_source_info";
    public Stack<Object> adDataRefStack;
    /**
     * Key in the activity's private preferences; every brightness gesture saves the clamped value,
     * and create() restores it with 0.5 as default.
     */
    private final String PREF_BRIGHTNESS = "PREF_BRIGHTNESS";
    /**
     * Both keys are written in onSaveInstanceState and read back in onRestoreInstanceState so lock
     * state and pending resume survive recreation.
     */
    private final String KEY_IS_LOCKED = "KEY_IS_LOCKED";
    private final String KEY_NEED_RESUME = "KEY_NEED_RESUME";
    /**
     * Lifecycle markers written into cState by create(), onStart, onResume, onPause, onStop,
     * onRestart and onDestroy.
     */
    private final int STATE_CREATE = 1;
    private final int STATE_START = 2;
    private final int STATE_RESUME = 3;
    private final int STATE_PAUSE = 4;
    private final int STATE_STOP = 5;
    private final int STATE_DESTROY = 6;
    private final int STATE_RESTART = 7;

    /**
     * Milliseconds after a prepare starts before cOverTimeRun runs; onPrepared removes the pending
     * run, so it only fires on slow loads.
     */
    private final long LOAD_OVERTIME = 5000;
    //记录当前状态
    private int cState;
    //加载动画超时
    private Runnable cOverTimeRun = new Runnable() {
        @Override
        public void run() {
            if (cFullVideoCtrl.isLoadingBarShowing()) {
                cFullVideoCtrl.setLoadTipText(R.string.load_out_time);
            }
        }
    };
    /**
     * Message id for the network speed refresh loop driven by freshTcpSpeed and cHandler.
     */
    private final int HMSG_TCP_SEEPD = 10001;
    private final int HMSG_PLAY_TIME = 10002;
    /**
     * Static, so it outlives this activity: create() constructs it only when null and always calls
     * createMediaPlayer on it, so a later instance reuses the same object.
     */
    public static Player cPlayer;
    //是否正在播放广告
    private boolean isAdsPlaying;
    private ViewGroup imageAdParent;
    //定时刷新网速显示
    private Handler cHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HMSG_TCP_SEEPD:
                    long tcpSpeed = (Long) msg.obj;
                    // Local files have no network transfer, so the speed label is cleared instead.
                    if (isLocalPath) {
                        cFullVideoCtrl.setVideoSpeed(null);
                    } else {
                        // Passing 1000 ms as elapsed time displays the sample as bytes per second,
                        // e.g. 2,500,000 gives "2.50 MB/s".
                        cFullVideoCtrl.setVideoSpeed(formatedSpeed(tcpSpeed, 1000));
                    }
                    freshTcpSpeed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Container the texture view is added to; its size callback feeds applySurfaceSize.
     */
    private GetSizeRelativeLayout cSurfaceParent;


    /**
     * Single reusable runnable; applySurfaceSize updates its target size and reposts it.
     */
    private CheckCallBack cCheckCallBack;

    private ShowBrightness cBrightness;
    private FullVideoCtrl cFullVideoCtrl;
    private View cControllerView;

    //视频分集信息
    private MovieInfoBag cExtraMIBag;


    //视频播放起始时间
    private long cExtraPlayPos;

    //视频名字
    private String cExtraVideoName;

    //视频播放地址
    private String cExtraVideoPath;

    //视频播放地址
    private String[] cExtraVideoPaths;

    //广告容器
    private FrameLayout cAdsContainer;
    //用于抽屉的黑色块
    private View cDramaFragmentOutside;
    //分集抽屉容器
    private View cFrameDramaContainer;
    //分集抽屉
    private DramaFragment cDramaFragment;
    /**
     * Set by onPause when the player was playing, consumed once by onResume to restart, and kept
     * across instance-state saves.
     */
    private boolean cNeedResume;
    //恢复时是否需要重新加载媒体容器
    private boolean cNeedRestore;
    //显示清晰度的控件
    private TextView cQualityLabel;
    /**
     * View id of the quality button currently shown as selected; 0 means none, so selectQuality
     * skips clearing an old selection.
     */
    private int cSelectedQualityId;


    //视频播放地址列表对应的播放来源来源
    private MovieItemSource.PlaySourceInfo cExtraPlaySourceInfo;

    //视频播放地址源的ID（服务器上的ID）
    private int cExtraSourceId;

    //视频播放地址清晰度
    private int cExtraQuality;

    /**
     * Surface sizing needs both the video size and the layout size; whichever callback arrives
     * second calls applySurfaceSize.
     */
    private boolean cGetVideoSize;
    private boolean cGetLayoutSize;
    /**
     * Toggled by the controller's lock listener; while true, the back key shows the lock hint
     * instead of leaving.
     */
    private boolean cLocked;

    //当前播放影片ID
    private int cMovieId;
    //当前播放分集
    private int cPlayNum;
    //重试请求播放信息ID
    private int cRetrySourceId;
    //重试请求播放信息次数
    private int cRetryCount;
    /**
     * Local favorites store used when the user is not logged in; created only on the FROM_MI path
     * of initSource.
     */
    private FavMovieModel cFavMovieModel;
    //标记 从哪里来播放
    private int cExtraStartFrom;
    /**
     * Created in initSource with listeners that depend on the start mode; shown by onConnecting on
     * mobile data when the wifiPlay setting is on and mobile playback was not allowed.
     */
    private WifiPlayDialog cWifiPlayDialog;
    //标记 是否允许使用流量播放
    private boolean cExtraPlayOnGPRS;

    //标记 网络恢复时是否需要继续播放
    private boolean cDisconnectResume;

    //是否需要广告
    private boolean cNeedAdv;
    //标记是否是切换源播放
    private boolean cChangQuality;
    /**
     * Casting overlay views, looked up each time dlnaView runs.
     */
    View quitDlnaBtn;
    TextView dlnaDeviceName;
    private View ydPlayLayout;
    private View ydPlayImage;
    private View ydTvDlnaImage;
    View dlnaViewLayout;
    /**
     * Live mode resets the player whenever the surface goes away or the activity pauses; FROM_MI
     * keeps the player prepared and only detaches the display.
     */
    public static final int FROM_MI = 1;
    public static final int FROM_LIVE = 2;
    /**
     * Download records used by getNextCached to find completed episodes; created only on the
     * FROM_MI path.
     */
    private DownLoadModel mModel;
    //是否是本地视频
    private boolean isLocalPath;
    View cutImageMenu;
    ImageView cutImage;
    View cancelGifBtn;
    /**
     * Duration reported by onStopGif, passed on to the GIF share menu.
     */
    private int gifDuration;

    int playAdTime;
    TextView playAdTimeText;
    View netEmptyView;
    View referNetBtn;
    /**
     * Set true in onPause and false in onResume, both only while not casting.
     */
    private boolean isPaused;

    @Subscribe
    public void onEvent(EventDlanPlayMessage eventDlanPlayMessage) {
    }

    /**
     * Logged-in favorite change: ac 1 adds, 2 removes, as chosen in onCollect. On success the
     * button, the MovieInfo flag and two broadcasts are updated; the broadcast type is is_favorite
     * + 1, i.e. 2 after adding and 1 after removing, matching the values onCollect sends when not
     * logged in.
     */
    public void favorite(int ac, MovieInfo movieInfo) {
        MovieManage.getInstance().favoriteMovie(movieInfo.getId(), ac, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object data, boolean isCache) {
                BaseEntity baseEntity = (BaseEntity) data;
                // Any status other than 1 only shows the server's message; button and flag stay
                // unchanged.
                if (baseEntity.getS() != 1) {
                    showMsg(baseEntity.getErr_str());
                } else {
                    if (ac == 1) {
                        findViewById(R.id.video_btn_collect).setSelected(true);
                        cFullVideoCtrl.showCollectTip(R.string.collect_in_login);

                        movieInfo.setIs_favorite(1);
                    } else {
                        findViewById(R.id.video_btn_collect).setSelected(false);
                        showMsg("已取消收藏");

                        movieInfo.setIs_favorite(0);
                    }
                    Intent intent = new Intent("com.lorvinex.fav.action");
                    intent.putExtra("movieInfo", movieInfo);
                    intent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    sendTTKBroadcast(intent);


                    Intent intent1 = new Intent("infoFavAction");
                    intent1.putExtra("type", movieInfo.getIs_favorite() + 1);
                    sendTTKBroadcast(intent1);
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    /**
     * Tapping the dark area beside the drawer closes it.
     */
    private View.OnClickListener cOnDramaFragmentOutsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDramaList();
        }
    };

    /**
     * 显示选集抽屉
     */
    private void showDramaList(int action) {
        // The drawer needs an episode list, so nothing opens before one is known.
        if (cExtraMIBag == null || cExtraMIBag.getMoviePlayData() == null) {
            return;
        }
        if (cExtraMIBag == null || cExtraMIBag.getMoviePlayData() == null) {
            return;
        }

        // Hides the control bar at once so it does not overlap the drawer.
        cFullVideoCtrl.hideControlBarImmediately();
        cFrameDramaContainer.setVisibility(View.VISIBLE);
        // The bag is handed over only once; later openings reuse the fragment's data and just
        // update the playing episode and panel.
        if (!cDramaFragment.hasMovieData()) {
            cDramaFragment.setMovieInfoBag(cExtraMIBag);
        }
        // Re-registered on every opening; the chosen rate goes to the player and the label, e.g.
        // 1.5f shows "1.5X".
        cDramaFragment.setOnSelectSpeedListener(new SpeedFragment.OnSelectSpeedListener() {
            @Override
            public void onSelectSpeed(float speed) {
                cPlayer.setSpeed(speed);
                cFullVideoCtrl.setSpeedText(speed + "X");
            }
        });
        cDramaFragment.setPlayingNum(cPlayNum);
        cDramaFragment.setPlayingSourceId(cExtraSourceId);
        cDramaFragment.changeAction(action);

    }

    /**
     * Linear search of the episode list by id; returns null when the list is missing, the id is 0
     * or nothing matches. cExtraMIBag itself must not be null here.
     */
    public MoviePlayData.PlayData findPlayData(int id) {
        if (cExtraMIBag.getMoviePlayData() == null || id == 0) {
            return null;
        }

        for (MoviePlayData.PlayData playData : cExtraMIBag.getMoviePlayData()) {
            if (id == playData.getId()) {
                return playData;
            }
        }
        return null;
    }


    /**
     * 关闭分集抽屉
     */
    private void closeDramaList() {
        // Only hides the container; the fragment keeps its data for the next opening.
        cFrameDramaContainer.setVisibility(View.GONE);
    }

    /**
     * Handed to FullVideoCtrl in create(); each control-bar button routes to one of these
     * callbacks.
     */
    private ControlInterface component = new ControlInterface() {
        @Override
        public void onSpeedClick() {
            showDramaList(DramaFragment.ACTION_SPEED);
        }

        @Override
        public void onGoldClick() {
            showDramaList(DramaFragment.ACTION_GOLD);
            // Opens the gold panel and also posts ShowGoldEventMessage to EventBus for its
            // subscribers.
            EventBus.getDefault().post(new ShowGoldEventMessage());
        }

        @Override
        public void onTvClick() {
            // History is saved first so the current position is stored before casting. Without
            // wifi only a hint appears; with no renderer chosen the device picker opens; otherwise
            // addresses are resolved with TYPE_DLNA.
            saveHistory();
            if (!CheckNetState.isWifi(that)) {
                showMsg("请打开WIFI,并确保投屏设备和手机在同一个局域网内");
            } else if (ClingManager.getInstance().getSelectedDevice() == null) {
                showDramaList(DramaFragment.ACTION_DMR);
            } else {

                RequestPlayUtil requestPlayUtil = new RequestPlayUtil(that, movieInfo, new RequestPlayUtil.OnSendSource() {
                    @Override
                    public void onSend(Intent intent) {
                        // The resolved addresses and start position are sent to the renderer, the
                        // position truncated to int, and the screen switches to the casting
                        // overlay.
                        String[] paths = intent.getStringArrayExtra(PlayVideoActivity.EXTRA_VIDEO_PATHS);
                        if (paths != null && paths.length != 0) {
                            long position = intent.getLongExtra(EXTRA_PLAY_POS, 0);
                            TvDlnaManager.getInstance().play(TvDlnaManager.getPlayUrl(paths), (int) position, movieInfo.getName());
                            dlnaView();
                        }

                    }

                    @Override
                    public void onCache(boolean isCache) {

                    }

                    @Override
                    public void onError() {

                    }
                });
                requestPlayUtil.requestPlaySource(findPlayData(cExtraSourceId), new RequestPlayUtil.OnChangeSource() {
                    @Override
                    public void onChange() {

                    }
                }, 0, RequestPlayUtil.TYPE_DLNA);
            }
        }

        @Override
        public void onDown() {
            showDramaList(DramaFragment.ACTION_DOWNLOAD);
        }

        // isCollect is the current state, so true means remove. Returns true only when movie info
        // is known. Logged-in users go through the server via favorite(); otherwise the local
        // store changes and the same two broadcasts go out with type 1 for removed and 2 for
        // added.
        @Override
        public boolean onCollect(boolean isCollect) {
            boolean isControllable = false;
            if (cExtraMIBag != null && cExtraMIBag.getMovieInfo() != null) {
                final MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
                isControllable = true;
                final Intent intent = new Intent("com.lorvinex.fav.action");
                intent.putExtra("movieInfo", movieInfo);

                final Intent intent1 = new Intent("infoFavAction");
                boolean isLogin = UserHelper.isLogin(PlayVideoActivity.this, false);
                if (isCollect) {//如果已收藏
                    if (isLogin) {//已登录
                        favorite(2, movieInfo);
                    } else {//未登录
                        cFavMovieModel.delete(movieInfo.getId());
                        showMsg("已取消收藏");

                        movieInfo.setIs_favorite(0);
                        intent.putExtra("type", 1);
                        intent1.putExtra("type", 1);
                        sendTTKBroadcast(intent);
                        sendTTKBroadcast(intent1);
                    }
                } else {//如果未收藏
                    if (isLogin) {//已登录
                        favorite(1, movieInfo);
                    } else {//未登录
                        FavMovie favMovie = new FavMovie();
                        favMovie.setMovieId(movieInfo.getId());
                        // Stored as Unix seconds cast to int.
                        favMovie.setTime((int) (System.currentTimeMillis() / 1000));
                        cFavMovieModel.insert(favMovie);
                        movieInfo.setIs_favorite(1);
                        cFullVideoCtrl.showCollectTip(R.string.collect_not_login);

                        intent.putExtra("type", 2);
                        intent1.putExtra("type", 2);
                        sendTTKBroadcast(intent);
                        sendTTKBroadcast(intent1);
                    }
                }
            }

            return isControllable;
        }

        @Override
        public void onNext() {
            nextDrama();
        }

        @Override
        public void onSelect() {
            showDramaList(DramaFragment.ACTION_SELECT);
        }
    };

    /**
     * 当退出选集抽屉时
     *
     * @param fragment
     */
    @Override
    public void removeDramaFragment(DramaFragment fragment) {
        // Closing the drawer from inside the fragment just hides its container.
        closeDramaList();
    }

    @Override
    public void selectDmrSucc() {
        // Called after a renderer is chosen in the drawer; it only switches the screen to the
        // casting overlay.
        dlnaView();
    }

    /**
     * 播放下一集
     */
    private void nextDrama() {
        // Used by playback completion, the next button and seeking to the end. getNextIndex
        // returning -1 means the last episode, so the activity finishes; -2 means the current id
        // is not in the list, and nothing happens.
        if (cExtraMIBag == null || cExtraMIBag.getMoviePlayData() == null || cExtraMIBag.getMovieInfo() == null) {
            return;
        }
        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        MovieInfo movieInfo = cExtraMIBag.getMovieInfo();

        int index = getNextIndex(playDataList, cExtraSourceId, movieInfo.getType());

        if (index == -1) {
            finish();
            showMsg("影片播放完毕");
        } else if (index != -2) {

            // Stored first so later error handling and history refer to the new episode.
            playData = playDataList.get(index);
            requestPlaySource(playDataList.get(index));
        }
    }

    /**
     * 更新主屏幕上的集标题
     */
    private void updateDramaTitle() {
        // The bare name is set first so a title shows even without episode data.
        cFullVideoCtrl.setVideoName(cExtraVideoName);

        if (cExtraMIBag == null) {
            return;
        }
        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        // Episode selection is offered only when there are at least two episodes.
        boolean isSelectEnabled = playDataList != null && playDataList.size() > 1;
        cFullVideoCtrl.setSelectEnabled(isSelectEnabled);

        MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
        int position = -1;
        int size = playDataList == null ? 0 : playDataList.size();
        for (int i = 0; i < size; i++) {
            MoviePlayData.PlayData playData = playDataList.get(i);
            if (cExtraSourceId == playData.getId()) {
                position = i;
                break;
            }
        }
        if (isSelectEnabled && cExtraVideoName != null && position != -1) {
            // Types 2 and 3 get an episode-number title, e.g. name "X" with extra "5" shows "X
            // 第5集"; other types append the extra directly.
            if (movieInfo.getType() == 2
                    || movieInfo.getType() == 3) {
                cFullVideoCtrl.setVideoName(String.format("%1$s 第%2$s集", cExtraVideoName, playDataList.get(position).getExtra()));
            } else {
                cFullVideoCtrl.setVideoName(cExtraVideoName + playDataList.get(position).getExtra());
            }
        }
    }


    MoviePlayData.PlayData playData;

    /**
     * A null episode, e.g. when getNextCached finds nothing, ends playback. History is saved for
     * the outgoing episode first. While casting the request goes through requestSource, which
     * sends the result to the renderer; otherwise the reply switches the episode in place via
     * initChange.
     */
    public void requestPlaySource(final MoviePlayData.PlayData playData) {
        if (playData == null) {
            finish();
        } else {
            saveHistory();
            if (isDlna) {
                requestSource(playData, false);
            } else {
                RequestPlayUtil requestPlayUtil = new RequestPlayUtil(this, cExtraMIBag.getMovieInfo(), new RequestPlayUtil.OnSendSource() {
                    @Override
                    public void onSend(Intent intent) {
                        debugError("playError onSend");
                        initChange(intent);
                    }

                    @Override
                    public void onCache(boolean isCache) {
                        debugError("playError onCache");
                        if (!isCache && cNeedAdv) {
                        }
                    }

                    @Override
                    public void onError() {
                        debugError("playError 解析失败");
                        // Read by finish(), which then adds a "playError" flag to the result
                        // intent.
                        playError = true;
                    }
                });
                // Set before the request so stop(), error handling and history all see the episode
                // being loaded.
                this.playData = playData;
                requestPlayUtil.requestPlaySource(playData, new RequestPlayUtil.OnChangeSource() {
                    @Override
                    public void onChange() {
                        // When the request asks for a source change, the next episode with a
                        // completed download is tried, recursing into this method.
                        requestPlaySource(getNextCached(playData));
                    }
                }, RequestPlayUtil.TYPE_PLAYER);
            }
        }
    }

    /**
     * 请求播放源
     *
     * @param playData
     * @param isInit
     */
    public void requestSource(final MoviePlayData.PlayData playData, final boolean isInit) {
        // isInit true replies through initChange (switch in place); false goes through initSource,
        // which re-reads every field from the reply intent. While casting, the addresses go to the
        // renderer instead. Uses the movieInfo read from the launch intent, not the bag.
        RequestPlayUtil requestPlayUtil = new RequestPlayUtil(that, movieInfo, new RequestPlayUtil.OnSendSource() {
            @Override
            public void onSend(Intent intent) {
                if (!isDlna) {
                    if (isInit) {
                        initChange(intent);
                    } else {
                        initSource(intent);
                    }
                } else {
                    String[] paths = intent.getStringArrayExtra(PlayVideoActivity.EXTRA_VIDEO_PATHS);
                    if (paths != null && paths.length != 0) {
                        long position = intent.getLongExtra(EXTRA_PLAY_POS, 0);
                        TvDlnaManager.getInstance().play(TvDlnaManager.getPlayUrl(paths), (int) position, movieInfo.getName());
                        dlnaView();
                    }

                }

            }

            @Override
            public void onCache(boolean isCache) {
                if (!isDlna) {
                    debugError("isCache = " + isCache);
                    if (!isCache && cNeedAdv) {
                    }

                    // A cached reply means playback can go on without network, so the no-network
                    // panel is hidden.
                    if (isCache) {
                        netEmptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError() {
                debugError("playError 解析失败");

                if (!isDlna) {
                    playError = true;
                }
            }
        });
        this.playData = playData;
        requestPlayUtil.requestPlaySource(playData, null, isDlna ? RequestPlayUtil.TYPE_DLNA : RequestPlayUtil.TYPE_PLAYER);
    }

    /**
     * 当前播放源播放失败时请求等待切换的播放源
     */
    private boolean retryPlaySource() {
        // Allows one retry per source id: a second failure on the same id returns false so onError
        // can finish. Example: source 42 fails, count becomes 1 and a retry starts; when 42 fails
        // again, 42 == 42 and 1 >= 1, so false. Also false when the current id is not in the list.
        if (cExtraMIBag == null || ((cExtraSourceId == cRetrySourceId) && (cRetryCount >= 1)))
            return false;

        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        boolean dataEnabled = playDataList != null && playDataList.size() > 0;

        if (dataEnabled) {
            int position = -1;
            int size = playDataList.size();
            for (int i = 0; i < size; i++) {
                MoviePlayData.PlayData playData = playDataList.get(i);
                if (cExtraSourceId == playData.getId()) {
                    position = i;
                    break;
                }
            }
            if (position == -1) return false;
            // A different failing source restarts the count from zero.
            if (cRetrySourceId != cExtraSourceId) {
                cRetrySourceId = cExtraSourceId;
                cRetryCount = 0;
            }
            cRetryCount++;
            playData = playDataList.get(position);
            requestPlaySourceRetry(playDataList.get(position));

        }
        // True whenever the list is non-empty and the id was found, meaning a retry was started.
        return dataEnabled;
    }

    /**
     * Asks for alternate addresses of the same episode and plays them directly through playVideo,
     * without changing the stored source info or quality UI.
     */
    public void requestPlaySourceRetry(MoviePlayData.PlayData playData) {
        RequestPlayUtil requestPlayUtil = new RequestPlayUtil(this, cExtraMIBag.getMovieInfo(), new RequestPlayUtil.OnSendSource() {
            @Override
            public void onSend(Intent intent) {

            }

            @Override
            public void onCache(boolean isCache) {

            }

            @Override
            public void onError() {
                playError = true;
            }
        });
        this.playData = playData;
        requestPlayUtil.retryPlaySource(playData, new RequestPlayUtil.OnRetrySourceListener() {
            @Override
            public void onNewSource(int playingSourceId, String[] url) {
                playVideo(url);
            }

            @Override
            public void onError(String error) {
                debugError("playError 解析失败 requestPlaySourceRetry");
            }
        }, RequestPlayUtil.TYPE_PLAYER);
    }

    /**
     * Empty address arrays are ignored. The source info is stored first because stop() and
     * selectQuality read it. stop() resets the player with this source's user agent and headers
     * before instead() plays the new addresses.
     */
    private void changeSource(MovieItemSource.PlaySourceInfo playSourceInfo, String[] url) {
        if (url == null || url.length == 0) {
            return;
        }
        this.cExtraPlaySourceInfo = playSourceInfo;
        stop();
        instead(url);
        // Called with the current quality, so sameQuality is true and it only refreshes the label,
        // selected button and duration list without restarting.
        selectQuality(cExtraQuality);
        updateQualityEnable(cExtraPlaySourceInfo);

        checkNextEnabled();
        updateDramaTitle();
    }

    /**
     * The next button is enabled only when getNextIndex returns a real index, not -1 or -2.
     */
    private void checkNextEnabled() {
        if (cExtraMIBag == null || cExtraMIBag.getMoviePlayData() == null || cExtraMIBag.getMovieInfo() == null || cFullVideoCtrl == null) {
            return;
        }
        MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        int index = getNextIndex(playDataList, cExtraSourceId, movieInfo.getType());
        boolean isNextEnabled = !(index == -1 || index == -2);
        cFullVideoCtrl.setNextBtnEnabled(isNextEnabled);
    }

    /**
     * Builds a map from episode number to "download complete", then walks from the current episode
     * in playback direction and returns the first later episode whose download finished; null when
     * none exists or episode data is missing. Needs mModel, which only the FROM_MI path creates.
     */
    public MoviePlayData.PlayData getNextCached(MoviePlayData.PlayData playData) {
        MoviePlayData.PlayData nextPlayData = null;

        if (cExtraMIBag == null || cExtraMIBag.getMoviePlayData() == null || cExtraMIBag.getMovieInfo() == null) {
            return nextPlayData;
        }
        MovieInfo movieInfo = cExtraMIBag.getMovieInfo();

        List<Download> downloadList = mModel.findAllByMovieId(movieInfo.getId());
        SparseBooleanArray downStateList = new SparseBooleanArray(downloadList.size());
        for (Download download : downloadList) {
            // Duplicate episode numbers overwrite each other, so the last record for a number
            // wins; missing numbers read back as false from SparseBooleanArray.
            downStateList.put(download.getNum(), download.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE);
        }
        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        boolean isFinding = false;
        int type = movieInfo.getType();
        int size = playDataList.size();
        // The matching episode itself is never returned: isFinding is set in the same pass, and
        // checks start at its neighbour. For type 4 the index walks down, and the loop ends once i
        // passes 0 or size.
        for (int i = 0; i >= 0 && i < size; ) {
            MoviePlayData.PlayData data = playDataList.get(i);
            if (isFinding) {
                if (downStateList.get(data.getNum())) {
                    nextPlayData = data;
                    break;
                }
            } else if (data.getNum() == playData.getNum()) {
                isFinding = true;
            }
            if (isFinding) {
                if (type == 4) {
                    i--;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
        return nextPlayData;
    }

    /**
     * 根据播放Id获得下一集
     *
     * @param playDataList
     * @param playId
     * @param type
     * @return 0或大于0:下一集的索引  -1:已经是最后一集  -2:没有找到playId 不知道有没有下一集
     */
    private int getNextIndex(List<MoviePlayData.PlayData> playDataList, int playId, int type) {
        // Returns at the first matching id. Type 4 moves to the lower index, others to the higher.
        // Example with 5 episodes and the match at index 4: type 1 gives -1, type 4 gives 3; a
        // match at index 0 with type 4 gives -1.
        int nextIndex = -1;
        int size = playDataList.size();
        for (int i = 0; i < size; i++) {
            MoviePlayData.PlayData playData = playDataList.get(i);
            if (playData.getId() != playId) {
                continue;
            }
            if (type == 4) {
                if (i != 0) {
                    nextIndex = i - 1;
                }
            } else {
                if (i + 1 != size) {
                    nextIndex = i + 1;
                }
            }
            return nextIndex;
        }
        return -2;
    }

    /**
     * Logged in, the flag on MovieInfo decides; otherwise the local store does. A null MovieInfo
     * shows not favorite.
     */
    private void updateIsFavorite(MovieInfo movieInfo) {
        boolean isFav = false;
        if (movieInfo != null) {
            if (UserHelper.isLogin(this, false) == true) {
                if (movieInfo.getIs_favorite() == 1) {
                    isFav = true;
                } else {
                    isFav = false;
                }
            } else {
                isFav = cFavMovieModel.isExit(movieInfo.getId());
            }
        }
        updateIsFavorite(isFav);
    }

    /**
     * Local store only; used before movie info has arrived.
     */
    private void updateIsFavorite(int movieId) {
        boolean isFav = cFavMovieModel.isExit(movieId);
        updateIsFavorite(isFav);
    }

    private void updateIsFavorite(boolean isFav) {
        findViewById(R.id.video_btn_collect).setSelected(isFav);
    }

    //从网络获取信息
    private void requestMovieInfo(int movieId) {
        // Id 0 means no movie to look up. Two independent requests follow: one sets the favorite
        // button, the other builds the episode bag. Their replies may arrive in either order.
        if (movieId == 0) {
            return;
        }

        MovieManage.getInstance().isFavorite(movieId, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object data, boolean isCache) {
                IsFavorite isFavorite = (IsFavorite) data;
                if (isFavorite.getD() != null) {
                    boolean isCollect = isFavorite.getD().getIs_favorite() == 1;
                    updateIsFavorite(isCollect);
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });

        MovieManage.getInstance().movieInfo(movieId, 0, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object data, boolean isCache) {
                MovieData movieData = (MovieData) data;
                if (movieData.getS() != 1) {
                    showMsg(movieData.getErr_str());
                } else if (movieData.getD() != null) {
                    MovieInfo movieInfo = movieData.getD().getInfo();
                    List<MoviePlayData.PlayData> playDatas = movieData.getD().getPlay_data();
                    // Type 4 lists not yet ended are reversed in place before storing, so every
                    // index-based walk, getNextIndex included, sees the reversed order.
                    if (movieInfo.getType() == 4 && movieInfo.getIs_end() == 0) {
                        Collections.reverse(playDatas);
                    }

                    MovieInfoBag movieInfoBag = new MovieInfoBag();
                    movieInfoBag.setMovieInfo(movieInfo);
                    movieInfoBag.setMoviePlayData(playDatas);
                    applyMovieInfoBag(movieInfoBag);
                }

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    /**
     * Replaces the bag, takes the display name from its info, then refreshes the next button and
     * the title, both of which depend on the new list.
     */
    private void applyMovieInfoBag(MovieInfoBag movieInfoBag) {
        if (movieInfoBag != null) {
            this.cExtraMIBag = movieInfoBag;
            MovieInfo movieInfo = movieInfoBag.getMovieInfo();
            if (movieInfo != null) {
                cExtraVideoName = movieInfo.getName();
            }
            checkNextEnabled();
            updateDramaTitle();

        }
    }

    /**
     * Reaching the end moves on to the next episode, or finishes after the last one.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        debugError("影片播放完毕");
        nextDrama();
    }

    /**
     * Only buffering start and end change the UI; every info code is reported as handled.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                cFullVideoCtrl.showLoadingBar();

                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                cFullVideoCtrl.hideLoadingBar();
                break;
        }

        return true;
    }

    /**
     * Clears the preparing flag, cancels the load timeout and restores the normal tip text. Live
     * mode binds the controller and starts at once. FROM_MI marks the episode as watched, applies
     * any pending start position, and starts only when no ad is playing.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        cPlayer.setPrepared(true);
        cPlayer.setPreparing(false);
        cFullVideoCtrl.hideLoadingBar();

        removeCallbacks(cOverTimeRun);
        cFullVideoCtrl.setLoadTipText(R.string.video_loading);

        if (cExtraStartFrom == FROM_LIVE) {
            cFullVideoCtrl.setControlBase(cPlayer);

            cFullVideoCtrl.start();
            cSurfaceView.setVisibility(View.VISIBLE);
        } else if (cExtraStartFrom == FROM_MI) {

            CacheCompleteActivity.updateVideoWatchStatus(cExtraSourceId, true);
            // The start position is applied once and cleared, so later prepares after errors or
            // retries do not jump back to it.
            if (cExtraPlayPos != 0) {
                cPlayer.seekTo(cExtraPlayPos);
                cExtraPlayPos = 0;
            }
            if (!isAdsPlaying) {
                // Keeps the earliest start time; onDestroy uses it to report watched seconds.
                if (playTime == 0) {
                    playTime = System.currentTimeMillis();
                }
                cControllerView.setVisibility(View.VISIBLE);
                cFullVideoCtrl.setControlBase(cPlayer);
                cFullVideoCtrl.start();
                cSurfaceView.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Any completed seek cancels a pending start position.
        cExtraPlayPos = 0;
    }

    /**
     * Records that the video size is known; the layout size may still be missing, in which case
     * onSizeChanged applies the size later.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        cGetVideoSize = true;
        if (cGetLayoutSize) {
            applySurfaceSize(width, height, cSurfaceParent.getWidth(), cSurfaceParent.getHeight());
        }
    }

    int indexPlay = 0;
    boolean playError = false;

    /**
     * The error text is only logged. The first unknown error in the activity switches
     * selectPlayType to 1 and requests the same episode again, skipping the reset and retry below.
     * Any other error resets the player, tries retryPlaySource, and if that cannot retry, marks
     * the failure and finishes unless an ad is playing.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        String errorInfo = null;
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorInfo = "不支持的视频格式";
                break;
            case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                errorInfo = "错误的视频流";
                break;
            case IMediaPlayer.MEDIA_ERROR_IO:
                errorInfo = "资源读取错误";
                break;
            case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errorInfo = "解码超时";
                break;
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                errorInfo = "未知错误，无法播放";

                if (indexPlay == 0) {
                    indexPlay = 1;
                    selectPlayType = 1;
                    requestPlaySource(playData);
                    return true;
                }
                break;
            case 200:
                errorInfo = "播放错误";
                break;
        }
        if (errorInfo != null) {
            debugError("播放 = " + errorInfo);
        }
        // Player type: selectPlayType when positive, otherwise 2 for source 20 and 1 for the rest,
        // e.g. selectPlayType 0 with source 20 gives 2. stop() and playVideo use the same rule.
        cPlayer.reset(cExtraPlaySourceInfo != null ? cExtraPlaySourceInfo.getUser_agent() : null,
                cExtraPlaySourceInfo != null ? cExtraPlaySourceInfo.getHeads() : null, selectPlayType > 0 ? selectPlayType : (playData != null && playData.getSource() == 20) ? 2 : 1);
        if (!retryPlaySource()) {
            playError = true;
            if (!isAdsPlaying) {
                finish();
            }
        }

        return true;
    }

    /**
     * A non-positive interval gives "0 B/s", a non-positive byte count gives an empty string.
     * Units are decimal: 1500 bytes in 1000 ms gives "1.5 KB/s", 999 gives "999 B/s", 3,000,000
     * gives "3.00 MB/s".
     */
    private String formatedSpeed(long bytes, long elapsed_milli) {
        if (elapsed_milli <= 0) {
            return "0 B/s";
        }

        if (bytes <= 0) {
            return "";
        }

        float bytes_per_sec = ((float) bytes) * 1000.f / elapsed_milli;
        if (bytes_per_sec >= 1000 * 1000) {
            return String.format(Locale.US, "%.2f MB/s", bytes_per_sec / 1000 / 1000);
        } else if (bytes_per_sec >= 1000) {
            return String.format(Locale.US, "%.1f KB/s", bytes_per_sec / 1000);
        } else {
            return String.format(Locale.US, "%d B/s", (long) bytes_per_sec);
        }
    }

    /**
     * Posted 1200 ms after applySurfaceSize; if the texture view still has not taken the requested
     * size, the parent is asked to lay out again. A zero target makes it do nothing.
     */
    private class CheckCallBack implements Runnable {

        private int cNeedUseWidth;
        private int cNeedUseHeight;

        @Override
        public void run() {
            if (cNeedUseWidth == 0 || cNeedUseHeight == 0) {
                return;
            }
            int width = cSurfaceView.getWidth();
            int height = cSurfaceView.getHeight();
            if (cNeedUseWidth != width || cNeedUseHeight != height) {
                cSurfaceParent.requestLayout();
            }
        }
    }

    /**
     * Watches every system setting, descendants included, so volume changes trigger onChange. The
     * observer is unregistered in onSurfaceDestroyed.
     */
    private void registerVolumeChangeReceiver() {
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
    }

    private void unregisterVolumeChangeReceiver() {
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    SettingsContentObserver mSettingsContentObserver;

    /**
     * Only acts while casting: the phone's music volume is mapped to 0–100 for the renderer, e.g.
     * 7 of 15 gives 46.66 and is sent as 46.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            System.out.println("volume = " + TvDlnaManager.getInstance().getCurMovieId());
            if (isDlna) {

                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int nowVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                float rate = (float) nowVolume / (float) maxVolume;
                rate *= 100;
                TvDlnaManager.getInstance().setVolume((int) rate);
            }

        }
    }

    MovieInfo movieInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * Uses cFullVideoCtrl, which create() builds from initialize(), so that must have run before
     * this.
     */
    @Override
    protected void initView() {
        imageAdParent = (ViewGroup) findViewById(R.id.imageAdParent);
        registerVolumeChangeReceiver();
        ydPlayLayout = findViewById(R.id.ydPlayLayout);
        ydTvDlnaImage = findViewById(R.id.ydTvDlnaImage);
        ydPlayImage = findViewById(R.id.ydPlayImage);
        cutImage = findViewById(R.id.cutImage);
        cancelGifBtn = findViewById(R.id.cancelGifBtn);
        // The screenshot file is kept in the layout's tag; a tap with no file set does nothing,
        // otherwise a share menu opens and the thumbnail hides.
        cFullVideoCtrl.cutImageLayout.setOnClickListener((View v) -> {
            File parent = (File) cFullVideoCtrl.cutImageLayout.getTag();
            if (parent != null) {
                final ShareGifMenu shareGifMenu = new ShareGifMenu.Builder(that)
                        .setFile(parent).setType(ShareGifMenu.TYPE_IMAGE).create();
                shareGifMenu.show();
                cFullVideoCtrl.cutImageLayout.setVisibility(View.GONE);
            }
        });
        // Cancelling a recording stops both the frame capture and the button's countdown, then
        // hides the cancel bar.
        cancelGifBtn.setOnClickListener((View v) -> {
            showMsg("已取消录制");
            gifHelper.cancel();
            cFullVideoCtrl.stopGifBtn.cancel();
            ((View) (cancelGifBtn.getParent())).setVisibility(View.GONE);
        });

        // The guide overlay shows until the first tap, which stores the flag so it never appears
        // again. The first tap shows the control bar and switches to the casting hint; a second
        // tap hides the overlay.
        if (TTKVodConfig.getBooleanByKey("isYdPlayShow", false)) {
            ydPlayLayout.setVisibility(View.GONE);
        } else {
            ydPlayLayout.setVisibility(View.VISIBLE);
            ydPlayImage.setVisibility(View.VISIBLE);
            ydTvDlnaImage.setVisibility(View.GONE);
            ydPlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ydPlayImage.getVisibility() == View.VISIBLE) {
                        cFullVideoCtrl.showControlBar(true);
                        ydPlayImage.setVisibility(View.GONE);
                        ydTvDlnaImage.setVisibility(View.VISIBLE);
                    } else if (ydTvDlnaImage.getVisibility() == View.VISIBLE) {
                        ydTvDlnaImage.setVisibility(View.GONE);
                        ydPlayLayout.setVisibility(View.GONE);
                    }
                    TTKVodConfig.setBooleanByKey("isYdPlayShow", true);
                }
            });
        }
    }

    /**
     * Wall-clock start of watching in milliseconds; zero means not yet started.
     */
    long playTime;
    GifHelper gifHelper;

    /**
     * 0 lets the source decide the player type; onError sets it to 1 after the first unknown
     * error.
     */
    private int selectPlayType = 0;

    /**
     * 页面加载
     */
    @Override
    protected void initialize() {

        // Startup order: player, surface and controller are built in create() before the GIF
        // helper, ad state, network panel and source request use them.
        if (playTime == 0) {
            playTime = System.currentTimeMillis();
        }

        this.selectPlayType = getIntent().getIntExtra(EXTRA_PLAY_TYPE, 0);
        // Needed for the ServiceStartMessage subscriber; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // 初始化播放界面
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Native library profiling started right after the ijkplayer libraries are loaded.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");


        create();
        // The result is posted to the main thread. Files whose path contains "gif" open the share
        // menu with duration and a title of name, episode extra and unit, where the unit is 集 for
        // types 2 and 3 and 期 for type 4. Other files become the screenshot thumbnail.
        gifHelper = new GifHelper(new GSYVideoGifSaveListener() {
            @Override
            public void result(boolean success, final File file) {
                if (success) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (file.getAbsolutePath().toLowerCase().indexOf("gif") != -1) {
                                String extra = "";
                                if (movieInfo.getType() == 3 || movieInfo.getType() == 2) {
                                    extra = "集";
                                } else if (movieInfo.getType() == 4) {
                                    extra = "期";
                                }
                                final ShareGifMenu shareGifMenu = new ShareGifMenu.Builder(that)
                                        .setDuration(gifDuration)
                                        .setFile(file).setExtra(movieInfo.getName() + playData.getExtra() + extra).setType(ShareGifMenu.TYPE_GIF)
                                        .setMid(movieInfo.getId()).create();
                                shareGifMenu.show();
                            } else {
                                cFullVideoCtrl.cutImageLayout.setTag(file);
                                cFullVideoCtrl.cutImageLayout.setVisibility(View.VISIBLE);
                                Glide.with(that).load(file).into(cutImage);
                            }
                        }
                    }, 0);

                } else {
                    debugError("gif图片压缩失败");
                }
            }

            @Override
            public void process(int curPosition, int total) {
                Debuger.printfError(" current " + curPosition + " total " + total);
            }
        }, 0, 2, 3, 50);
        // Nothing is prepared yet, so playVideoOnAdsClosed shows the controller with the loading
        // bar and starts the load timeout.
        cFullVideoCtrl.hideControlBarImmediately();

        cControllerView.setVisibility(View.GONE);
        isAdsPlaying = false;
        playVideoOnAdsClosed();


        if (playError) {
            finish();
        }

        cFullVideoCtrl.start();
        // Episode and movie come from the launch intent; a missing start mode is -1, which
        // initSource handles in neither branch.
        movieInfo = (MovieInfo) getIntent().getSerializableExtra("movieInfo");
        playData = (MoviePlayData.PlayData) getIntent().getSerializableExtra("playData");
        cExtraStartFrom = getIntent().getIntExtra(EXTRA_START_FROM, -1);

        netEmptyView = findViewById(R.id.netEmptyView);
        referNetBtn = findViewById(R.id.referNetBtn);
        // A click listener makes the panel consume taps so they do not reach the player beneath
        // it.
        netEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (checkNetState()) {
            netEmptyView.setVisibility(View.GONE);
        } else {
            netEmptyView.setVisibility(View.VISIBLE);
        }

        // Once the network is back, the retry button repeats the same choice as the first load:
        // direct intent data or a fresh source request.
        referNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetState()) {
                    netEmptyView.setVisibility(View.GONE);
                    if (ACTION_PLAY_DOWNLOADED.equals(getIntent().getAction()) || cExtraStartFrom == FROM_LIVE) {
                        initSource(getIntent());
                    } else {
                        requestSource(playData, false);
                    }
                }
            }
        });

        if (ACTION_PLAY_DOWNLOADED.equals(getIntent().getAction()) || cExtraStartFrom == FROM_LIVE) {
            initSource(getIntent());
        } else {
            requestSource(playData, false);
        }


    }

    /**
     * Counts down once a second through cHandler, e.g. 3 shows 3, 2, 1, and at 0 the text is
     * hidden.
     */
    private void showPlayAdTime(final int time) {
        playAdTimeText.setText("即将播放广告  (" + time + "S)");
        if (time > 0) {
            playAdTimeText.setVisibility(View.VISIBLE);
            cHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlayAdTime(time - 1);
                }
            }, 1000);
        } else {
            playAdTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * 选择切换剧集
     *
     * @param intent
     */
    private void initChange(Intent intent) {
        // Without addresses nothing changes. The reply must carry "extra_play_data", whose episode
        // number becomes cPlayNum, before changeSource plays the new source.
        String[] paths = intent.getStringArrayExtra(PlayVideoActivity.EXTRA_VIDEO_PATHS);
        if (paths != null && paths.length != 0) {
            this.cExtraSourceId = intent.getIntExtra(PlayVideoActivity.EXTRA_VIDEO_SOURCE_ID, 0);
            this.cExtraQuality = intent.getIntExtra(PlayVideoActivity.EXTRA_VIDEO_QUALITY, 0);
            MoviePlayData.PlayData playData = (MoviePlayData.PlayData) intent.getSerializableExtra("extra_play_data");
            this.cPlayNum = playData.getNum();

            MovieItemSource.PlaySourceInfo playSourceInfo = (MovieItemSource.PlaySourceInfo) intent.getSerializableExtra(EXTRA_VIDEO_SOURCE_INFO);
            changeSource(playSourceInfo, paths);
        }
    }

    /**
     * 剧第一次加载
     *
     * @param extras
     */
    private void initSource(Intent extras) {

        // Reads name, addresses and the mobile-data flag for every mode, then builds the wifi
        // dialog. In live mode suspending also resets the player; in FROM_MI it only pauses.
        cExtraVideoName = extras.getStringExtra(EXTRA_VIDEO_NAME);
        cExtraVideoPath = extras.getStringExtra(EXTRA_VIDEO_PATH);
        cExtraVideoPaths = extras.getStringArrayExtra(EXTRA_VIDEO_PATHS);
        cExtraPlayOnGPRS = extras.getBooleanExtra(EXTRA_PLAY_ON_GPRS, false);
        if (cExtraStartFrom == FROM_LIVE) {
            cWifiPlayDialog = new WifiPlayDialog(this);
            cWifiPlayDialog.setOnSuspendListener(new WifiPlayDialog.OnSuspendListener() {
                @Override
                public void onSuspend() {
                    cFullVideoCtrl.setControlBase(null);
                    cPlayer.pause();
                    cPlayer.reset(null, null, 1);
                }
            });
            cWifiPlayDialog.setOnNegative(new WifiPlayDialog.OnNegativeListener() {
                @Override
                public void onNegative() {
                    finish();
                }
            });
            cWifiPlayDialog.setOnPositiveListener(new WifiPlayDialog.OnPositiveListener() {
                @Override
                public void onPositive(boolean isClickKeep) {
                    cFullVideoCtrl.setPlayEnabled(true);
                    prepare();

                }
            });
        } else if (cExtraStartFrom == FROM_MI) {
            cWifiPlayDialog = new WifiPlayDialog(this);
            cWifiPlayDialog.setOnSuspendListener(new WifiPlayDialog.OnSuspendListener() {
                @Override
                public void onSuspend() {
                    cFullVideoCtrl.setControlBase(null);
                    cPlayer.pause();
                }
            });
            cWifiPlayDialog.setOnNegative(new WifiPlayDialog.OnNegativeListener() {
                @Override
                public void onNegative() {
                    finish();
                }
            });

            cWifiPlayDialog.setOnPositiveListener(new WifiPlayDialog.OnPositiveListener() {
                @Override
                public void onPositive(boolean isClickKeep) {
                    cFullVideoCtrl.setPlayEnabled(true);
                    if (!isAdsPlaying) {
                        if (cPlayer.isPrepared()) {
                            cFullVideoCtrl.setControlBase(cPlayer);
                            cFullVideoCtrl.start();
                        } else {
                            prepare();
                        }
                    }
                }
            });
            // FROM_MI also reads the start position, episode bag, source info, ids and episode
            // number.
            cExtraPlayPos = extras.getLongExtra(EXTRA_PLAY_POS, 0);
            cExtraMIBag = (MovieInfoBag) extras.getSerializableExtra("extra_movie_info");
            cExtraPlaySourceInfo = (MovieItemSource.PlaySourceInfo) extras.getSerializableExtra(EXTRA_VIDEO_SOURCE_INFO);
            cExtraSourceId = extras.getIntExtra(EXTRA_VIDEO_SOURCE_ID, 0);
            // Missing quality defaults to 1, the HD list in selectQuality; initChange defaults to
            // 0, which falls to the normal list.
            cExtraQuality = extras.getIntExtra(EXTRA_VIDEO_QUALITY, 1);
            cMovieId = extras.getIntExtra(EXTRA_MOVIE_ID, 0);
            cPlayNum = extras.getIntExtra(EXTRA_PLAY_NUM, 0);

            // A downloaded episode without source info gets one built from its file paths, the
            // array taking priority; selectQuality then shows "本地" and disables quality switching.
            // The text files written by RootFile record which branch ran.
            if (cExtraPlaySourceInfo == null && ACTION_PLAY_DOWNLOADED.equals(extras.getAction())) {

                if (cExtraVideoPath != null || cExtraVideoPaths != null) {
                    netEmptyView.setVisibility(View.GONE);
                    cExtraPlaySourceInfo = new MovieItemSource.PlaySourceInfo();
                    if (cExtraVideoPaths != null) {
                        RootFile.wirteCacheFiles("unline1.txt", Arrays.asList(cExtraVideoPaths).toString(), false);

                        cExtraPlaySourceInfo.setLocal(Arrays.asList(cExtraVideoPaths));
                    } else if (cExtraVideoPath != null) {
                        List<String> paths = new ArrayList<>(1);
                        paths.add(cExtraVideoPath);
                        cExtraPlaySourceInfo.setLocal(paths);
                        RootFile.wirteCacheFiles("unline2.txt", cExtraVideoPath.toString(), false);
                    }
                }
            } else {
                RootFile.wirteCacheFiles("unline3.txt", "不存在", false);
            }
            cFavMovieModel = new FavMovieModel(this, TTKVodConfig.getUserId());
            mModel = new DownLoadModel(this);
        }


        if (cExtraStartFrom == FROM_LIVE) {
            prepare();
        } else if (cExtraStartFrom == FROM_MI) {

            // Unless the config check passes, the play/pause button also toggles playback on the
            // renderer while casting and swaps its icon.
            if (!TTKVodConfig.checkInServer()) {

                cFullVideoCtrl.setOnPauseListener(new VideoController.OnPauseListener() {
                    @Override
                    public void onPlayStart() {
                        if (isDlna) {
                            if (!isDlnaPause) {
                                TvDlnaManager.getInstance().pause();
                                isDlnaPause = true;
                                cFullVideoCtrl.cPause.setImageResource(R.drawable.video_play);
                            } else {
                                TvDlnaManager.getInstance().play();
                                isDlnaPause = false;
                                cFullVideoCtrl.cPause.setImageResource(R.drawable.video_pause);
                            }
                        }
                    }

                    @Override
                    public void onPlayPause() {

                    }
                });

            }
            cQualityLabel = (TextView) cFullVideoCtrl.getView(R.id.video_btn_quality);

            findViewById(R.id.video_definition_UHD).setOnClickListener(cOnQualitySelectListener);
            findViewById(R.id.video_definition_HD).setOnClickListener(cOnQualitySelectListener);
            findViewById(R.id.video_definition_F).setOnClickListener(cOnQualitySelectListener);
            // Uses the quality already stored, so no restart happens; only the label, selected
            // button and duration list are set.
            selectQuality(cExtraQuality);
            updateQualityEnable(cExtraPlaySourceInfo);


            // Without a bag, the local favorite flag shows first and the network request fills in
            // the rest.
            if (cExtraMIBag == null) {
                updateIsFavorite(cMovieId);
                requestMovieInfo(cMovieId);
            } else {
                MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
                updateIsFavorite(movieInfo);
                applyMovieInfoBag(cExtraMIBag);
            }
            // Starts playback from the addresses read above.
            prepare();
        }

    }


    /**
     * 选择清晰度
     */
    private View.OnClickListener cOnQualitySelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int quality = 0;
            switch (v.getId()) {
                case R.id.video_definition_UHD:
                    quality = 3;
                    break;
                case R.id.video_definition_HD:
                    quality = 1;
                    break;
                case R.id.video_definition_F:
                    quality = 2;
                    break;
            }
            selectQuality(quality);
            if (cFullVideoCtrl != null) {
                cFullVideoCtrl.hidePatchDefinition();
            }
        }
    };

    /**
     * Builds everything later steps rely on: keep-screen-on flag, surface, drawer, casting
     * manager, player, brightness and controller. The running broadcast pairs with the stop
     * broadcast in onDestroy.
     */
    private void create() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(PlayHelp.ACTION);
        intent.putExtra(PlayHelp.EXTRA_PROCESS_STATE, PlayHelp.PROCESS_RUNNING);
        sendBroadcast(intent);
        cState = STATE_CREATE;
        cSurfaceParent = (GetSizeRelativeLayout) findViewById(R.id.video_surface_parent);
        cSurfaceParent.setOnSizeChangedListener(cOnSizeChangedListener);
        initSurface();
        cGetVideoSize = false;
        cGetLayoutSize = false;
        cCheckCallBack = new CheckCallBack();
        cNeedAdv = false;
        playAdTimeText = findViewById(R.id.playAdTimeText);

        cAdsContainer = (FrameLayout) findViewById(R.id.video_ads_container);
        cAdsContainer.setVisibility(View.GONE);

        //选集抽屉部分
        cDramaFragmentOutside = findViewById(R.id.drama_fragment_outside);
        cDramaFragmentOutside.setOnClickListener(cOnDramaFragmentOutsideClickListener);
        cFrameDramaContainer = findViewById(R.id.video_frame_drama_container);
        cFrameDramaContainer.setVisibility(View.GONE);
        cDramaFragment = (DramaFragment) getSupportFragmentManager().findFragmentById(R.id.video_drama_fragment);
        // casting: the device search, the renderer's state broadcasts and the UPnP service live with the player
        TvDlnaManager.setBaseActivity(that);
        TvDlnaManager.getInstance().registerReceivers();
        TvDlnaManager.getInstance().bindServices();
        if (cPlayer == null) {
            cPlayer = new Player(this);
        }
        // Created with no user agent or headers and type 1; each playVideo resets it with the real
        // source settings.
        cPlayer.createMediaPlayer(null, null, 1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        float light = sharedPreferences.getFloat(PREF_BRIGHTNESS, 0.5f);
        // A stored -1 skips the override and leaves the window brightness unchanged.
        if (light != -1) {
            setBrightness(light);
        }
        cControllerView = findViewById(R.id.video_controller);
        cFullVideoCtrl = new FullVideoCtrl(cControllerView);
        cFullVideoCtrl.setBaseActivity(that);
        cFullVideoCtrl.setVideoName(cExtraVideoName);
        cFullVideoCtrl.setControlInterface(component);
        cFullVideoCtrl.setOnCutGifListener(onCutGifListener);
        cFullVideoCtrl.setOnBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Dragging the seek bar to the end counts as asking for the next episode.
        cFullVideoCtrl.setOnSeekEndListener(new VideoController.OnSeekEndListener() {
            @Override
            public void onSeekEnd() {
                component.onNext();
            }
        });
        cFullVideoCtrl.setOnLockChangedListener(new FullVideoCtrl.OnLockChangedListener() {
            @Override
            public void onLock() {
                cLocked = true;
            }

            @Override
            public void onUnlock() {
                cLocked = false;
            }
        });
        // Each gesture step moves brightness by 0.98 / LIGHT_VALUE, clamped to 0.02–1.0 so the
        // screen never goes fully dark, then shows the indicator and saves the value
        // synchronously.
        cFullVideoCtrl.setOnChangeLightListener(new VideoController.OnChangeLightListener() {
            @Override
            public void onChangeLight(boolean isUp) {
                Window localWindow = getWindow();

                WindowManager.LayoutParams layoutParams = localWindow.getAttributes();
                float paramFloat;
                if (isUp) {
                    paramFloat = layoutParams.screenBrightness + 0.98F / cFullVideoCtrl.LIGHT_VALUE;
                } else {
                    paramFloat = layoutParams.screenBrightness - 0.98F / cFullVideoCtrl.LIGHT_VALUE;
                }

                if (paramFloat > 1.0F) {
                    paramFloat = 1.0F;
                } else if (paramFloat < 0.02f) {
                    paramFloat = 0.02F;
                }
                setBrightness(paramFloat);
                cBrightness.show(paramFloat);
                SharedPreferences sharedPreferences = PlayVideoActivity.this.getPreferences(MODE_PRIVATE);
                sharedPreferences.edit().putFloat(PREF_BRIGHTNESS, paramFloat).commit();
            }
        });
        cBrightness = (ShowBrightness) findViewById(R.id.video_show_brightness);
        cBrightness.setVisibility(View.GONE);
        // Removed again in onDestroy so the shared receiver stops calling this activity.
        application.netStateReceiver.setOnSocketConncetingListener(onSocketConncetingListener);
    }

    /**
     * With the wifiPlay setting on, being on mobile data without permission shows the dialog.
     * Otherwise live mode rebinds and starts a prepared player or prepares an idle one; FROM_MI
     * resumes only when a disconnect paused it.
     */
    private NetStateBroadcast.OnSocketConncetingListener onSocketConncetingListener = new NetStateBroadcast.OnSocketConncetingListener() {
        @Override
        public void onConnecting(boolean isWIFI) {
            boolean wifiPlay = TTKVodConfig.getBooleanByKey("wifiPlay", true);
            if (cExtraStartFrom == FROM_LIVE) {

                if (wifiPlay && !isWIFI && !cExtraPlayOnGPRS) {
                    cWifiPlayDialog.show();
                } else {
                    cFullVideoCtrl.setPlayEnabled(true);
                    if (!cPlayer.isPreparing()) {
                        if (cPlayer.isPrepared()) {
                            cFullVideoCtrl.setControlBase(cPlayer);
                            cFullVideoCtrl.start();
                        } else {
                            prepare();
                        }
                    }
                }
            } else if (cExtraStartFrom == FROM_MI) {

                if (wifiPlay && !isWIFI && !cExtraPlayOnGPRS) {
                    cWifiPlayDialog.show();
                } else {
                    cFullVideoCtrl.setPlayEnabled(true);
                    if (cDisconnectResume) {
                        cDisconnectResume = false;
                        cFullVideoCtrl.start();
                    }
                }
            }
        }

        @Override
        public void onDisConnect() {
            if (cExtraStartFrom == FROM_LIVE) {
                showMsg(getString(R.string.has_been_disconnected));
                cFullVideoCtrl.setControlBase(null);

                cPlayer.pause();
                cPlayer.reset(null, null, 1);

            } else if (cExtraStartFrom == FROM_MI) {

                if (!isLocalPath && (cExtraPlaySourceInfo == null || cExtraPlaySourceInfo.getLocal() == null || cExtraPlaySourceInfo.getLocal().size() == 0)) {
                    showMsg(getString(R.string.has_been_disconnected));
                    cDisconnectResume = true;
                    cFullVideoCtrl.pauseStamp();
                    cFullVideoCtrl.setPlayEnabled(false);
                }
            }
        }
    };

    /**
     * Records that the layout size is known; the video size may still be missing, in which case
     * onVideoSizeChanged applies it later.
     */
    private GetSizeRelativeLayout.OnSizeChangedListener cOnSizeChangedListener = new GetSizeRelativeLayout.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            cGetLayoutSize = true;
            if (cGetVideoSize) {
                IMediaPlayer mediaPlayer = cPlayer.getMediaPlayer();
                PlayVideoActivity.this.applySurfaceSize(mediaPlayer.getVideoWidth(),
                        mediaPlayer.getVideoHeight(), w, h);
            }
        }
    };

    boolean isDlna;
    boolean isDlnaPause;

    /**
     * Requires a selected renderer and a non-null movieInfo. Resetting the player stops playback
     * on the phone; while isDlna is set, pause and resume skip local handling and volume changes
     * go to the renderer.
     */
    private void dlnaView() {
        isDlna = true;
        TvDlnaManager.getInstance().setCurMovieId(movieInfo.getId());
        cPlayer.reset(null, null, 1);
        dlnaViewLayout = findViewById(R.id.dlnaViewLayout);
        quitDlnaBtn = findViewById(R.id.quitDlnaBtn);
        cutImageMenu = findViewById(R.id.cutImageMenu);
        dlnaDeviceName = findViewById(R.id.dlnaDeviceName);
        dlnaViewLayout.setVisibility(View.VISIBLE);
        cutImageMenu.setVisibility(View.GONE);

        ClingDevice clingDevice = (ClingDevice) ClingManager.getInstance().getSelectedDevice();
        dlnaDeviceName.setText(clingDevice.getDevice().getDetails().getFriendlyName());
        // Leaving the cast stops the renderer, clears its movie id and requests the current
        // episode again, which now plays locally because isDlna is false.
        quitDlnaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isDlna = false;
                TvDlnaManager.getInstance().stop();
                dlnaViewLayout.setVisibility(View.GONE);
                cutImageMenu.setVisibility(View.VISIBLE);
                TvDlnaManager.getInstance().setCurMovieId(0);
                requestSource(playData, false);
            }
        });
    }

    /**
     * The texture surface is ready, so the controller is bound and the player draws into it.
     */
    @Override
    public void onSurfaceAvailable(Surface surface) {
        cFullVideoCtrl.setControlBase(cPlayer);
        cPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {

    }

    /**
     * Besides detaching, this clears the cast movie id and unregisters the volume observer. Live
     * mode also pauses and resets; FROM_MI keeps the prepared player so it can resume.
     */
    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        TvDlnaManager.getInstance().setCurMovieId(0);
        unregisterVolumeChangeReceiver();


        if (cExtraStartFrom == FROM_LIVE) {
            cPlayer.releaseDisplayAndListener();
            cFullVideoCtrl.setControlBase(null);

            cPlayer.pause();
            cPlayer.reset(null, null, 1);
        } else if (cExtraStartFrom == FROM_MI) {
            cPlayer.releaseDisplay();
            cFullVideoCtrl.setControlBase(null);
        }
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {

    }

    /**
     * SurfaceHolder variant of the same binding done in onSurfaceAvailable.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cFullVideoCtrl.setControlBase(cPlayer);
        cPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Same split as onSurfaceDestroyed: live mode resets, FROM_MI only detaches the display.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cExtraStartFrom == FROM_LIVE) {
            cPlayer.releaseDisplayAndListener();
            cFullVideoCtrl.setControlBase(null);

            cPlayer.pause();
            cPlayer.reset(null, null, 1);
        } else if (cExtraStartFrom == FROM_MI) {
            cPlayer.releaseDisplay();
            cFullVideoCtrl.setControlBase(null);
        }
    }

    /**
     * Fits the video inside the surface keeping its ratio, only in landscape. Ratios are compared
     * by cross-multiplying integers. Example: 1280x720 into 2000x1080 gives 1,382,400 < 1,440,000,
     * so height is 1080 and width is 1280*1080/720 = 1920. Any zero dimension skips sizing.
     */
    private void applySurfaceSize(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
        if (videoWidth == 0 || videoHeight == 0 || surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }
        //首先判断是否处于横屏状态
        Configuration config = getResources().getConfiguration();
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        int needUseWidth = 0;
        int needUseHeight = 0;
        if (videoWidth * surfaceHeight == videoHeight * surfaceWidth) {
            //如果视频宽高比和surface宽高比一致，那么直接使用整个surface宽高就可以了
            needUseWidth = surfaceWidth;
            needUseHeight = surfaceHeight;
        } else if (videoWidth * surfaceHeight > videoHeight * surfaceWidth) {
            //如果视频宽高比大于surface宽高比
            //那么就需要把Width填满Surface
            needUseWidth = surfaceWidth;
            needUseHeight = videoHeight * surfaceWidth / videoWidth;
        } else {
            //反过来是同理的
            needUseHeight = surfaceHeight;
            needUseWidth = videoWidth * surfaceHeight / videoHeight;
        }

        //设置实际的视频宽高
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cSurfaceView.getLayoutParams();
        layoutParams.width = needUseWidth;
        layoutParams.height = needUseHeight;
        cSurfaceView.setLayoutParams(layoutParams);
        cCheckCallBack.cNeedUseWidth = needUseWidth;
        cCheckCallBack.cNeedUseHeight = needUseHeight;
        // Any earlier pending check is removed so only the latest target is verified.
        cSurfaceParent.removeCallbacks(cCheckCallBack);
        cSurfaceParent.postDelayed(cCheckCallBack, 1200);
    }

    GSYTextureView cSurfaceView;
    /**
     * Called from create() and again from every playVideo; cSurfaceView then refers to the view it
     * returns.
     */
    private void initSurface() {

        cSurfaceView = GSYTextureView.addTextureView(that, cSurfaceParent, 0, this, new MeasureHelper.MeasureFormVideoParamsListener() {
            @Override
            public int getCurrentVideoWidth() {
                return 0;
            }

            @Override
            public int getCurrentVideoHeight() {
                return 0;
            }

            @Override
            public int getVideoSarNum() {
                return 0;
            }

            @Override
            public int getVideoSarDen() {
                return 0;
            }
        });

        cSurfaceView.setKeepScreenOn(true);
    }

    /**
     * 播放视频
     *
     * @param videoPath
     */
    private void playVideo(String videoPath) {
        // Wraps a single path so both entry points share one path.
        playVideo(new String[]{videoPath});

    }

    /**
     * An array of only nulls shows a message and does nothing else. An existing local first file
     * resets the player without user agent or headers; anything else uses the source's settings.
     * The surface is rebuilt and listeners attached before preparing.
     */
    private void playVideo(String[] videoPaths) {
        int accNULL = 0;
        for (int i = 0; i < videoPaths.length; i++) {
            if (videoPaths[i] == null) {
                accNULL++;
            }
        }
        if ((videoPaths.length - accNULL) == 0) {
            showMsg(getString(R.string.video_no_path));
        } else {
            if (videoPaths.length > 0) {
                File file = new File(videoPaths[0]);
                if (file.exists()) {
                    cPlayer.reset(null, null, 1);
                } else {
                    cPlayer.reset(cExtraPlaySourceInfo != null ? cExtraPlaySourceInfo.getUser_agent() : null,
                            cExtraPlaySourceInfo != null ? cExtraPlaySourceInfo.getHeads() : null,
                            selectPlayType > 0 ? selectPlayType : (playData != null && playData.getSource() == 20) ? 2 : 1);
                }
            }

            initSurface();
            IMediaPlayer mediaPlayer = cPlayer.getMediaPlayer();
            mediaPlayer.setOnCompletionListener(PlayVideoActivity.this);
            mediaPlayer.setOnPreparedListener(PlayVideoActivity.this);
            mediaPlayer.setOnVideoSizeChangedListener(PlayVideoActivity.this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnInfoListener(PlayVideoActivity.this);
            mediaPlayer.setOnSeekCompleteListener(PlayVideoActivity.this);
            mediaPlayer.setOnErrorListener(PlayVideoActivity.this);
            // Reset for every call and set again below only for paths starting with the file
            // separator; the speed label and disconnect handling read it.
            isLocalPath = false;
            if (cExtraStartFrom == FROM_LIVE) {


                prepareMediaPlayer(videoPaths, mediaPlayer);
            } else if (cExtraStartFrom == FROM_MI) {
                // Already prepared: applies the pending position and syncs the controller with the
                // actual play state instead of preparing again.
                if (cPlayer.isPrepared()) {//已加载
                    if (cExtraPlayPos != 0) {
                        cPlayer.seekTo(cExtraPlayPos);
                    }
                    if (cPlayer.isPlaying()) {
                        cFullVideoCtrl.start();
                    } else {
                        cFullVideoCtrl.pause();
                    }
                    cSurfaceView.setVisibility(View.VISIBLE);
                } else {
                    if (cPlayer.isPreparing()) {//加载中
                        cFullVideoCtrl.showLoadingBar();
                    } else {//未加载
                        String videoPath = videoPaths[0];
                        // The chain is exclusive: a local path leaves cChangQuality and the
                        // history action untouched. Otherwise each one-shot marker is cleared the
                        // first time it is seen.
                        if (videoPath.startsWith(File.separator)) {
                            isLocalPath = true;
                        } else if (cChangQuality) {//切换播放源
                            cChangQuality = false;
                        } else if (ACTION_PLAY_HISTORY.equals(getIntent().getAction())) {//历史播放
                            getIntent().setAction(null);
                        } else if (cNeedAdv) {
                        }

                        prepareMediaPlayer(videoPaths, mediaPlayer);

                    }
                }
            }

        }
    }

    private DurationReader cDurationReader;

    /**
     * One path: a local file goes through the local HTTP server, a remote address is checked and
     * then prepared asynchronously. Several paths are joined into one file first. An empty array
     * returns before touching the preparing flags.
     */
    private void prepareMediaPlayer(String[] videoPaths, final IMediaPlayer mp) {
        try {

            if (videoPaths.length == 1) {
                File newFile = new File(videoPaths[0]);
                if (newFile.exists()) {
                    afterReadDuration(videoPaths[0]);
                } else {
                    cPlayer.setDataSource(videoPaths[0], new Player.OnSourceCheckListener() {
                        @Override
                        public void onSourceSucc(String validUrl) {
                            mp.prepareAsync();
                        }
                    });
                }
            } else if (videoPaths.length > 1) {
                String firstUrl = videoPaths[0];
                // A reader still working on earlier addresses is stopped so its completion cannot
                // start the wrong file.
                if (cDurationReader != null) {
                    cDurationReader.stop();
                    cDurationReader = null;
                }

                cDurationReader = new DurationReader(this, cExtraPlaySourceInfo.getDurations());
                // A non-null path means the joined file already exists and is played directly.
                String path = cDurationReader.getPath(firstUrl);
                if (path == null) {
                    // With durations known, MakeOne writes the joined file at once, each duration
                    // multiplied by 1000, e.g. 95 becomes 95000. videoPaths needs at least as many
                    // entries as the duration list.
                    if (cExtraPlaySourceInfo.getDurations() != null && cExtraPlaySourceInfo.getDurations().size() > 0) {
                        RootFile.wirteCacheFiles("unline4.txt", "直接生成播放文件", false);
                        MakeOne mo = new MakeOne(that);
                        mo.clear();
                        for (int k = 0; k < cExtraPlaySourceInfo.getDurations().size(); k++) {
                            final long dur = cExtraPlaySourceInfo.getDurations().get(k);
                            mo.add(videoPaths[k], dur * 1000);
                            debugError("makeOne = " + videoPaths[k] + " --- " + k + " --- " + dur * 1000);

                        }
                        mo.end();

                        afterReadDuration(cDurationReader.getName(firstUrl));
                    } else {
                        // Without durations, values saved earlier as "d<id>.txt" are used, the id
                        // taken from playData or else the source id. The reader then runs
                        // asynchronously and plays on completion.
                        List<Integer> durations = null;

                        try {
                            int pId = cExtraSourceId;
                            if (playData != null) {
                                pId = playData.getId();
                            }
                            // Read failures are ignored, leaving durations null so setDurations is
                            // skipped.
                            durations = (List<Integer>) RootFile.readObject(RootFile.getDurationFiles().getPath() + "/d" + pId + ".txt");
                        } catch (Exception e) {

                        }
                        RootFile.wirteCacheFiles("unline5.txt", "读取时长，生成播放文件", false);
                        cDurationReader.setUrls(videoPaths);
                        if (durations != null)
                            cDurationReader.setDurations(durations);

                        cDurationReader.setOnCompleteListener(new DurationReader.OnReadCompleteListener() {
                            @Override
                            public void onComplete(String url, String fileName) {
                                afterReadDuration(fileName);
                            }

                        });
                        cDurationReader.start();
                    }
                } else {
                    RootFile.wirteCacheFiles("unline6.txt", "播放文件存在， 直接播放", false);
                    afterReadDuration(cDurationReader.getName(firstUrl));
                }
            } else {
                return;
            }
            // Runs for every non-empty array, even when preparing continues asynchronously, so the
            // UI shows loading right away.
            cPlayer.setPrepared(false);
            cPlayer.setPreparing(true);
            cGetVideoSize = false;

            cFullVideoCtrl.showLoadingBar();
            cFullVideoCtrl.setLoadTipText(R.string.video_loading);
            if (!isAdsPlaying) {
                startLoadTiming();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * When the socket server is not running, FileHttpService is started with the file name, and
     * the ServiceStartMessage subscriber re-enters here with the name it carries. With the server
     * up, the file is played from the server's address and port.
     */
    private void afterReadDuration(String fileName) {
        try {
            if (!SocketServer.running) {
                RootFile.wirteCacheFiles("unline7.txt", "SocketServer 没有运行", false);

                Intent intent = new Intent(this, FileHttpService.class);
                intent.putExtra("fileName", fileName);
                startService(intent);
            } else if (cPlayer.isNullMedia()) {
                RootFile.wirteCacheFiles("unline8.txt", "cPlayer null", false);
            } else {
                RootFile.wirteCacheFiles("unline9.txt", "SocketServer 正在运行", false);
                String localUrl = "http://" + SocketServer.localAddr + ":" + SocketServer.localPort + "/" + fileName;
                cPlayer.setDataSource(localUrl, new Player.OnSourceCheckListener() {
                    @Override
                    public void onSourceSucc(String validUrl) {
                        cPlayer.getMediaPlayer().prepareAsync();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered through EventBus once the file service has started; retries playback of the named
     * file.
     */
    @Subscribe
    public void onEvent(ServiceStartMessage serviceStartMessage) {
        showMsg(" ");
        afterReadDuration(serviceStartMessage.getName());
    }

    /**
     * Pairs with removeCallbacks in onPrepared; only the delayed tip change is scheduled.
     */
    private void startLoadTiming() {
        postDelayed(cOverTimeRun, LOAD_OVERTIME);
    }

    /**
     * A screenshot needs the network check to pass. It saves the current frame as
     * ttkvodCut<ms>.jpg, shows a thumbnail, asks the media scanner to index it, and hides the
     * thumbnail after 10 s either way.
     */
    private FullVideoCtrl.OnCutGifListener onCutGifListener = new FullVideoCtrl.OnCutGifListener() {
        @Override
        public void onCutImage() {
            if (!checkNetState()) {
                showMsg("当前网络不可用");
            } else {
                gifHelper.setShowView(cSurfaceView);
                final File file = new File(RootFile.getGifFiles().getPath(), "ttkvodCut" + System.currentTimeMillis() + ".jpg");
                gifHelper.saveFrame(file, true, new GSYVideoShotSaveListener() {
                    @Override
                    public void result(boolean success, File file) {
                        if (success) {
                            cFullVideoCtrl.cutImageLayout.setTag(file);
                            cFullVideoCtrl.cutImageLayout.setVisibility(View.VISIBLE);

                            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), cutImage);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                        }
                    }
                });
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cFullVideoCtrl.cutImageLayout.setVisibility(View.GONE);
                    }
                }, 10000);
            }
        }

        // Hides any screenshot thumbnail, keeps playback running, empties the frame folder and
        // starts recording frames into it.
        @Override
        public void onCutGif() {
            debugError("onCutGif");

            cFullVideoCtrl.cutImageLayout.setVisibility(View.GONE);
            cFullVideoCtrl.start();

            RootFile.deleteFolderFile(FileUtils.getPath(), true);
            cFullVideoCtrl.hideControlBar();
            gifHelper.setShowView(cSurfaceView);
            gifHelper.startGif(new File(FileUtils.getPath()));
        }

        // Shows a progress dialog that the GIF result listener dismisses; the duration is kept for
        // the share menu.
        @Override
        public void onStopGif(int duration) {
            progressDialog.DialogCreate().setMessage("正在处理小视频");
            progressDialog.DialogCreate().show();
            gifDuration = duration;
            gifHelper.stopGif(new File(FileUtils.getPath(), "GSY-Z-" + System.currentTimeMillis() + ".gif"));
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        cState = STATE_START;
    }


    @Override
    protected void onStop() {
        super.onStop();
        cState = STATE_STOP;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        cState = STATE_RESTART;
    }

    /**
     * Only IjkMediaPlayer exposes TCP speed; with any other player the refresh loop stops. The
     * value is sampled now and displayed a second later.
     */
    private void freshTcpSpeed() {
        IMediaPlayer mediaPlayer = cPlayer.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            long tcpSpeed = ijkPlayer.getTcpSpeed();
            final Message sMsg = cHandler.obtainMessage(HMSG_TCP_SEEPD, Long.valueOf(tcpSpeed));
            cHandler.sendMessageDelayed(sMsg, 1000);
        }
    }

    /**
     * Skipped while casting. In FROM_MI without an ad, a pending restore or resume comes first. A
     * prepared but stopped player is started and paused again after 500 ms while the controller
     * shows paused. Live mode prepares again when idle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isDlna) {
            cState = STATE_RESUME;
            isPaused = false;

            if (cExtraStartFrom == FROM_MI) {
                if (!isAdsPlaying) {
                    if (cNeedRestore) {
                        playVideoOnAdsClosed();
                        cNeedRestore = false;
                    } else if (cNeedResume) {
                        cFullVideoCtrl.setControlBase(cPlayer);
                        cFullVideoCtrl.start();
                        cNeedResume = false;
                    } else {
                        if (cPlayer.isPrepared()) {
                            cFullVideoCtrl.setControlBase(cPlayer);
                            if (cPlayer.isPlaying()) {
                                cFullVideoCtrl.start();
                            } else {
                                cFullVideoCtrl.pause(false);
                                cPlayer.start();
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cPlayer.pause();
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            } else if (cExtraStartFrom == FROM_LIVE) {
                if (!(cPlayer.isPreparing() || cPlayer.isPrepared())) {
                    prepare();
                }
            }
            hideNavigationBar();
            freshTcpSpeed();
        }
    }

    /**
     * Result: the playError flag only when set; source id 0 cancels. Otherwise RESULT_OK carries
     * the id, plus quality when nonzero, e.g. source 57 with quality 2 returns both, quality 0
     * returns only 57.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (playError) {
            intent.putExtra("playError", playError);
        }
        if (cExtraSourceId == 0) {
            setResult(RESULT_CANCELED, intent);
        } else {
            if (cExtraQuality == 0) {
                intent.putExtra(OUT_SOURCE_ID, cExtraSourceId);
                setResult(RESULT_OK, intent);
            } else {
                intent.putExtra(OUT_SOURCE_ID, cExtraSourceId);
                intent.putExtra(OUT_VIDEO_QUALITY, cExtraQuality);
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
    }

    /**
     * Skipped while casting. FROM_MI pauses a playing video, remembers to resume and saves
     * history; live mode stops and resets. The speed loop stops in both modes.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!isDlna) {
            debugError("播放器已暂停");
            cState = STATE_PAUSE;
            isPaused = true;
            if (cExtraStartFrom == FROM_MI) {
                if (!isAdsPlaying) {
                    if (cPlayer.isPlaying()) {
                        cFullVideoCtrl.pause(false);
                        cNeedResume = true;
                    }
                }
                saveHistory();
            } else if (cExtraStartFrom == FROM_LIVE) {
                stop();

            }
            cHandler.removeMessages(HMSG_TCP_SEEPD);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The speed goes back to 1 because the static player carries into the next instance. Watching
     * 30 s or more is reported with movie id and name, e.g. 95 s since playTime sends 95; 29 s
     * sends nothing.
     */
    @Override
    protected void onDestroy() {
        gifHelper.cancel();
        cFullVideoCtrl.stopGifBtn.cancel();
        cFullVideoCtrl.addTime();
        cPlayer.setSpeed(1);
        if (playTime > 0) {
            int time = (int) ((System.currentTimeMillis() - playTime) / 1000);
            if (time >= 30 && movieInfo != null) {
                UserHttpManager.getInstance().addLvGrowth(1, time, 1, movieInfo.getId(), movieInfo.getName(), null);
            }
        }
        EventBus.getDefault().unregister(this);
        cState = STATE_DESTROY;
        releaseMediaPlayer();
        application.netStateReceiver.removeOnSocketConncetingListener(onSocketConncetingListener);
        super.onDestroy();
        Intent intent = new Intent(PlayHelp.ACTION);
        intent.putExtra(PlayHelp.EXTRA_PROCESS_STATE, PlayHelp.PROCESS_STOP);
        sendBroadcast(intent);

        // A reader still joining segments is stopped so it cannot call back after teardown.
        if (cDurationReader != null && cDurationReader.isRunning) {
            cDurationReader.stop();
        }
        cFullVideoCtrl.onDestory();
        TvDlnaManager.getInstance().onDestroy();
    }

    /**
     * Releases the shared player but keeps the reference; create() calls createMediaPlayer on it
     * again.
     */
    private void releaseMediaPlayer() {
        if (cPlayer != null) {
            cPlayer.release();
        }
    }

    /**
     * A single path wins over the array; with neither set only the navigation bar is hidden.
     */
    private void prepare() {
        String videoPath = cExtraVideoPath;
        if (videoPath == null) {
            String[] videoPaths = cExtraVideoPaths;
            if (videoPaths != null) {
                playVideo(videoPaths);
            }
        } else {
            playVideo(videoPath);
        }

        hideNavigationBar();
    }

    /**
     * Pauses the controller UI, detaches it and resets the player with the current source's
     * settings so it is ready for the next data source.
     */
    private void stop() {

        cFullVideoCtrl.pause(false);
        cFullVideoCtrl.setControlBase(null);

        if (cPlayer != null) {

            cPlayer.reset(cExtraPlaySourceInfo != null ? cExtraPlaySourceInfo.getUser_agent() : null,
                    cExtraPlaySourceInfo != null ? cExtraPlaySourceInfo.getHeads() : null,
                    selectPlayType > 0 ? selectPlayType : (playData != null && playData.getSource() == 20) ? 2 : 1);
        }

        cSurfaceView.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the two address fields is set, so prepare() picks the right one.
     */
    private void instead(String videoPath) {
        cExtraVideoPath = videoPath;
        cExtraVideoPaths = null;
        closeDramaList();
        prepare();
    }

    private void instead(String[] videoPaths) {
        cExtraVideoPath = null;
        cExtraVideoPaths = videoPaths;
        closeDramaList();
        prepare();
    }

    /**
     * Local sources ignore quality and show "本地". Otherwise 1 picks high, 2 normal, 3 sd, anything
     * else normal, and the duration list switches with it. An empty list changes nothing. A
     * different quality saves the current position, stops and replays the new addresses, and
     * onPrepared seeks back.
     */
    private void selectQuality(int quality) {
        boolean sameQuality = quality == cExtraQuality;

        int btnId = 0;
        String[] videoPaths = null;
        List<String> videoPathList = null;
        if (cExtraPlaySourceInfo != null) {
            videoPathList = cExtraPlaySourceInfo.getLocal();
            String txt = null;
            if (videoPathList == null) {
                switch (quality) {
                    case 1:
                        btnId = R.id.video_definition_HD;
                        txt = getString(R.string.video_definition_HD);
                        videoPathList = cExtraPlaySourceInfo.getHigh();
                        cExtraPlaySourceInfo.setDurations(cExtraPlaySourceInfo.getHightdurations());
                        break;
                    case 2:
                        btnId = R.id.video_definition_F;
                        txt = getString(R.string.video_definition_F);
                        videoPathList = cExtraPlaySourceInfo.getNormal();
                        cExtraPlaySourceInfo.setDurations(cExtraPlaySourceInfo.getNormaldurations());
                        break;
                    case 3:
                        btnId = R.id.video_definition_UHD;
                        txt = getString(R.string.video_definition_UHD);
                        videoPathList = cExtraPlaySourceInfo.getSd();
                        cExtraPlaySourceInfo.setDurations(cExtraPlaySourceInfo.getSddurations());
                        break;
                    default:
                        btnId = R.id.video_definition_F;
                        txt = getString(R.string.video_definition_F);
                        videoPathList = cExtraPlaySourceInfo.getNormal();
                        cExtraPlaySourceInfo.setDurations(cExtraPlaySourceInfo.getNormaldurations());
                        break;
                }
                cQualityLabel.setEnabled(true);
            } else {
                cQualityLabel.setEnabled(false);
                txt = "本地";
            }

            boolean err = videoPathList == null || videoPathList.size() == 0;
            View btnView = findViewById(btnId);
            if (!err) {
                //存储新清晰度文件地址
                videoPaths = MovieItemSource.PlaySourceInfo.ListToArray(videoPathList);
                // The previous button is cleared only when one was recorded.
                if (cSelectedQualityId != 0) {
                    View selectedView = findViewById(cSelectedQualityId);
                    selectedView.setSelected(false);
                }

                // Local sources have no button, and btnId 0 is skipped.
                if (btnId != 0) {
                    btnView.setSelected(true);
                }
                cExtraQuality = quality;
                cQualityLabel.setText(txt);
                cSelectedQualityId = btnId;
                if (!sameQuality) {
                    if (cPlayer.isPrepared()) {
                        cExtraPlayPos = cPlayer.getCurrentPosition();
                    }
                    cChangQuality = true;
                    stop();
                    instead(videoPaths);
                }
            }
        }
    }


    /**
     * Each button is shown and enabled when its list exists, even if empty; null info leaves the
     * buttons as they are.
     */
    private void updateQualityEnable(MovieItemSource.PlaySourceInfo sourceInfo) {
        if (sourceInfo != null) {
            boolean normalEnabled = sourceInfo.getNormal() != null;
            boolean highEnabled = sourceInfo.getHigh() != null;
            boolean superEnabled = sourceInfo.getSd() != null;
            int normalVisibility = normalEnabled ? View.VISIBLE : View.GONE;
            int highVisibility = highEnabled ? View.VISIBLE : View.GONE;
            int superVisibility = superEnabled ? View.VISIBLE : View.GONE;
            View normalView = cFullVideoCtrl.getView(R.id.video_definition_F);
            View highView = cFullVideoCtrl.getView(R.id.video_definition_HD);
            View superView = cFullVideoCtrl.getView(R.id.video_definition_UHD);
            normalView.setEnabled(normalEnabled);
            highView.setEnabled(highEnabled);
            superView.setEnabled(superEnabled);
            normalView.setVisibility(normalVisibility);
            highView.setVisibility(highVisibility);
            superView.setVisibility(superVisibility);
        }
    }

    /**
     * 保存历史记录
     */
    private void saveHistory() {
        // Saves only for a prepared, non-ad episode with known info and list. The label pads
        // numeric extras to two digits ("3" becomes "03"). Digits too long for int keep their raw
        // text, null gives "", and an id not in the list gives "?". Every exception is dropped.
        try {
            if (cExtraMIBag != null && cExtraMIBag.getMovieInfo() != null && !isAdsPlaying
                    && cExtraMIBag.getMoviePlayData() != null && cPlayer != null && cPlayer.isPrepared()
                    && cExtraMIBag.getMoviePlayData().size() != 0) {

                List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
                int srouceId = cExtraSourceId;
                int position = -1;
                for (int i = 0; i < playDataList.size(); i++) {
                    MoviePlayData.PlayData data = playDataList.get(i);
                    if (srouceId == data.getId()) {//记录播放到第几集
                        position = i;
                        break;
                    }
                }

                MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
                String sourceName = "?";
                if (position != -1) {
                    String extra = playDataList.get(position).getExtra();
                    if (extra == null) {
                        sourceName = "";
                    } else if (extra.matches("\\d+")) {
                        try {
                            sourceName = String.format("%02d", Integer.parseInt(extra));
                        } catch (Exception e) {
                            sourceName = String.format("%1$s", extra);
                            e.printStackTrace();
                        }
                    } else {
                        sourceName = extra;
                    }
                }

                final History history = new History();
                history.setMovie_name(movieInfo.getName());
                history.setDuration(cPlayer.getDuration());
                history.setDevice_type(HistoryModel.ANDROID_TYPE);
                history.setHis_type(HistoryModel.MOVIE_TYPE);
                history.setId(movieInfo.getId());
                history.setPosition(cPlayer.getCurrentPosition());
                history.setSource_id(cExtraSourceId);
                history.setSource_name(sourceName);
                history.setSource_model(cExtraQuality);
                // Episode number from the list, falling back to cPlayNum when the current id is
                // not found.
                history.setExtra1(position != -1 ? playDataList.get(position).getNum() : cPlayNum);
                history.setTag_time(ComputingTime.getCurDateTime());
                final HistoryModel historyModel = new HistoryModel(this, TTKVodConfig.getUserId());
                if (UserHelper.isLogin(this, false) == true) {
                    // Logged-in users also send it to the server; on success the record is stored
                    // again with the server's history id.
                    MovieManage.getInstance().requestSaveHistory(history, new OnHttpResponseListener() {
                        @Override
                        public void onSucces(Object data, boolean isCache) {
                            debugError("history response = " + data);
                            SaveHistory saveHistory = (SaveHistory) data;
                            if (saveHistory.getS() == 1) {
                                history.setHis_id(saveHistory.getD().getId());
                                historyModel.insertHistory(history.getId(), history.getMovie_name(), history.getHis_type(),
                                        history.getDevice_type(), history.getDuration(),
                                        history.getSource_model(), history.getPosition(), history.getSource_id(),
                                        history.getSource_name(), (int) (System.currentTimeMillis() / 1000l),
                                        history.getExtra1(), history.getHis_id());
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onNetDisconnect() {

                        }
                    });
                }

                // Always stored locally at once, before any server reply, so the history id is
                // still unset here.
                historyModel.insertHistory(history.getId(), history.getMovie_name(), history.getHis_type(),
                        history.getDevice_type(), history.getDuration(),
                        history.getSource_model(), history.getPosition(), history.getSource_id(),
                        history.getSource_name(), (int) (System.currentTimeMillis() / 1000l),
                        history.getExtra1(), history.getHis_id());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Locked state keeps the back key from leaving; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && cLocked) {
            cFullVideoCtrl.showLock();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Sets only this window's brightness (0 to 1); the system setting is not touched.
     */
    private void setBrightness(float brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * API 19 and later use sticky immersive mode so bars hide again after a swipe; older versions
     * only dim them.
     */
    private void hideNavigationBar() {
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                ;

        //隐藏系统底部操作栏
        if (Build.VERSION.SDK_INT >= 19) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Puts back the lock and resume flags and applies the lock to the controller.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cLocked = savedInstanceState.getBoolean(KEY_IS_LOCKED);
        cNeedResume = savedInstanceState.getBoolean(KEY_NEED_RESUME);
        if (cLocked) {
            cFullVideoCtrl.controlLock();
        } else {
            cFullVideoCtrl.controlUnlock();
        }
    }

    /**
     * Also copies every launch intent extra into the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_LOCKED, cLocked);
        outState.putBoolean(KEY_NEED_RESUME, cNeedResume);
        Bundle bundle = getIntent().getExtras();
        outState.putAll(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Clears the ad flag. A prepared player starts at once; otherwise the controller shows the
     * loading bar and the load timeout starts.
     */
    private void playVideoOnAdsClosed() {
        isAdsPlaying = false;
        if (cPlayer.isPrepared()) {
            cControllerView.setVisibility(View.VISIBLE);
            cFullVideoCtrl.setControlBase(cPlayer);
            cFullVideoCtrl.start();
            cSurfaceView.setVisibility(View.VISIBLE);
        } else {
            cControllerView.setVisibility(View.VISIBLE);
            cFullVideoCtrl.showLoadingBar();
            startLoadTiming();
        }
    }
}
