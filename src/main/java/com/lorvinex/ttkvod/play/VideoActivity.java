/*
 * Full-screen video player screen built on a shared ijkplayer-backed Player, serving two modes
 * chosen by the start-from extra: live streams and on-demand or downloaded episodes. Playback
 * starts through prepare, which hands the current path or path list to playVideo and
 * prepareMediaPlayer; multi-part lists are first turned into one locally served stream via
 * DurationReader and the FileHttpService/SocketServer pair. Player callbacks (prepared, size
 * change, completion, error) drive the FullVideoCtrl overlay, surface sizing, episode advance and
 * one retry per source. Lifecycle callbacks pause, resume, reset and save watch history, while
 * network listeners suspend streamed playback on disconnect and gate mobile-data playback through
 * WifiPlayDialog.
 */
package com.lorvinex.ttkvod.play;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.broadcast.NetStateBroadcast;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.History;
import com.lorvinex.entity.IsFavorite;
import com.lorvinex.entity.LiveList;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.entity.SaveHistory;
import com.lorvinex.entity.event.NetDisconnectEventMessage;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.tools.WifiPlayDialog;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.CacheCompleteActivity;
import com.lorvinex.ttkvod.info.RequestPlaySource;
import com.lorvinex.ttkvod.play.concat.DurationReader;
import com.lorvinex.ttkvod.play.server.FileHttpService;
import com.lorvinex.ttkvod.play.server.SocketServer;
import com.lorvinex.view.GetSizeRelativeLayout;
import com.lorvinex.view.ShowBrightness;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoActivity extends BaseActivity
        implements
        SurfaceHolder.Callback,
        DramaFragment.OnInteractionListener,

        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener {
    /**
     * Key in this activity's private preferences under which the last gesture-chosen brightness is
     * stored, and from which create restores it.
     */
    private final String PREF_BRIGHTNESS = "PREF_BRIGHTNESS";
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to carry the lock state
     * and the pending-resume flag across recreation.
     */
    private final String KEY_IS_LOCKED = "KEY_IS_LOCKED";
    private final String KEY_NEED_RESUME = "KEY_NEED_RESUME";
    /**
     * Result extra keys that finish fills: the source id whenever one is set, and the quality as
     * well when it is nonzero.
     */
    public static final String OUT_VIDEO_QUALITY = "dsga1g2312sdg";
    public static final String OUT_SOURCE_ID = "DG4DF5SGD5631XCB";
    /**
     * Intent actions: the downloaded action makes create build a local-only source list, the
     * history action skips the ad for the first preparation, and the selected-movie action is
     * registered for episode changes in on-demand mode.
     */
    public static final String ACTION_PLAY_DOWNLOADED = "action_play_downloaded";
    public static final String ACTION_PLAY_HISTORY = "action_play_history";
    public static final String ACTION_SELECTED_MOVIE = "action_selected_movie";
    /**
     * Lifecycle markers written into cState as each lifecycle callback runs.
     */
    private final int STATE_CREATE = 1;
    private final int STATE_START = 2;
    private final int STATE_RESUME = 3;
    private final int STATE_PAUSE = 4;
    private final int STATE_STOP = 5;
    private final int STATE_DESTROY = 6;
    private final int STATE_RESTART = 7;
    /**
     * Values of EXTRA_START_FROM; create, the lifecycle methods and the player callbacks branch on
     * them, and any other value, including the missing-extra default of -1, leaves the screen
     * without a prepare call.
     */
    public static final int FROM_MI = 1;
    public static final int FROM_LIVE = 2;
    public static final String EXTRA_VIDEO_NAME = "extra_video_name";
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    public static final String EXTRA_VIDEO_PATHS = "extra_video_paths";
    public static final String EXTRA_START_FROM = "extra_start_from";
    public static final String EXTRA_PLAY_DATA = "extra_play_data";
    public static final String EXTRA_PLAY_ON_GPRS = "extra_play_on_gprs";
    public static final String EXTRA_MOVIE_ID = "extra_movie_id";
    public static final String EXTRA_USER_AGENT = "extra_user_agent";
    public static final String EXTRA_PLAY_NUM = "extra_play_num";
    public static final String EXTRA_VIDEO_QUALITY = "ds1g32ads15f5";
    public static final String EXTRA_VIDEO_SOURCE_ID = "dgdf1hd1f3h1dfh";
    public static final String EXTRA_VIDEO_SOURCE_INFO = "extra_video_source_info";
    public static final String EXTRA_PLAY_POS = "extra_play_pos";
    /**
     * Static, so one Player outlives individual activity instances; create builds it only when
     * null but calls createMediaPlayer on every creation, and onDestroy releases it.
     */
    private static Player cPlayer;
    private Runnable cOverTimeRun;
    private FullVideoCtrl cFullVideoCtrl;
    private GetSizeRelativeLayout cSurfaceParent;
    private ShowBrightness cBrightness;
    private SurfaceView cSurfaceView;

    private int cState = 0;
    private String cExtraVideoName;
    private String cExtraVideoPath;
    private String[] cExtraVideoPaths;
    private int cExtraStartFrom;
    private long cExtraPlayPos;
    /**
     * Movie details plus the ordered play-data list; nextDrama, retries, titles, history and the
     * episode panel need it and either return early or finish when it is null.
     */
    private MovieInfoBag cExtraMIBag;
    private boolean cExtraPlayOnGPRS;
    private int cExtraSourceId;
    private int cExtraQuality;
    /**
     * Per-quality path lists, or a local list for downloads; selectQuality picks paths from it,
     * and a non-null local list turns quality switching off.
     */
    private MovieItemSource.PlaySourceInfo cExtraPlaySourceInfo;
    /**
     * View id of the quality option currently marked selected, 0 until one is picked, so the
     * previous selection can be cleared before marking a new one.
     */
    private int cSelectedQualityId;
    private int cMovieId;
    private int cPlayNum;

    private TextView cQualityLabel;

    private DramaFragment cDramaFragment;
    private View cDramaFragmentOutside;
    private View cFrameDramaContainer;
    private boolean cLocked;
    /**
     * Set by onPause when it pauses a playing video and consumed by onResume to restart it, so
     * only what was actually playing resumes.
     */
    private boolean cNeedResume;
    /**
     * Set by selectQuality before restarting at a new quality so the next fresh playVideo skips
     * the ad once; playVideo clears it there.
     */
    private boolean cChangQuality;
    private FrameLayout cAdsContainer;
    /**
     * True while the ad phase holds back the surface, controller start, load timeout and history
     * saving.
     */
    private boolean isAdsPlaying;
    private View cControllerView;
    private boolean cNeedRestore;
    private boolean cNeedAdv;
    private boolean isPaused;
    private WifiPlayDialog cWifiPlayDialog;
    private FavMovieModel cFavMovieModel;
    /**
     * Set when a network drop paused a streamed video, so that reconnection restarts it exactly
     * once.
     */
    private boolean cDisconnectResume;
    /**
     * Source id and attempt count behind the one-retry-per-source limit in retryPlaySource.
     */
    private int cRetrySourceId;
    private int cRetryCount;

    private DownLoadModel mModel;
    private DurationReader cDurationReader;
    /**
     * True when the current path starts with the file separator; it blanks the speed readout and
     * exempts playback from the disconnect pause.
     */
    private boolean isLocalPath;

    /**
     * Message id for the once-a-second network speed refresh handled by cHandler.
     */
    private final int HMSG_TCP_SEEPD = 10001;
    private CheckCallBack cCheckCallBack;
    /**
     * Both flags must be true before applySurfaceSize runs; the video-size and layout-size
     * callbacks each set their own flag and apply the size when the other is already set.
     */
    private boolean cGetVideoSize;
    private boolean cGetLayoutSize;

    /**
     * Builds the load-timeout task: if the loading bar is still up when it runs, the tip switches
     * to the timeout text; onPrepared removes it once the player is ready.
     */
    public VideoActivity() {
        cOverTimeRun = new Runnable() {
            @Override
            public void run() {
                if (cFullVideoCtrl.isLoadingBarShowing()) {
                    cFullVideoCtrl.setLoadTipText(R.string.load_out_time);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initialize() {
        // Paired with the unregister in onDestroy; the Subscribe methods receive the file-service
        // start and network-disconnect events.
        EventBus.getDefault().register(this);

        // Native player libraries have to be loaded before create asks the Player for a media
        // player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // create may already call prepare; clearing the ad flag afterwards and calling
        // playVideoOnAdsClosed then either starts an already prepared player or shows the loading
        // bar with a fresh timeout.
        create();
        isAdsPlaying = false;
        playVideoOnAdsClosed();
    }

    /**
     * Wires views, reads the launch extras, builds the mode-specific dialog and controller
     * listeners, and starts playback; the order matters because prepare and selectQuality rely on
     * cFullVideoCtrl and the quality views already existing.
     */
    private void create() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Tells other components the player process is running; onDestroy sends the matching stop
        // state.
        Intent intent = new Intent(PlayHelp.ACTION);
        intent.putExtra(PlayHelp.EXTRA_PROCESS_STATE, PlayHelp.PROCESS_RUNNING);
        sendBroadcast(intent);

        cState = STATE_CREATE;

        cSurfaceParent = (GetSizeRelativeLayout) findViewById(R.id.video_surface_parent);
        cSurfaceParent.setOnSizeChangedListener(cOnSizeChangedListener);
        cSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        // The surface stays hidden until playback is ready so no empty frame shows; onPrepared,
        // playVideo or playVideoOnAdsClosed make it visible.
        cSurfaceView.setVisibility(View.GONE);
        cSurfaceView.setKeepScreenOn(true);
        cGetVideoSize = false;
        cGetLayoutSize = false;
        cCheckCallBack = new CheckCallBack();

        SurfaceHolder holder = cSurfaceView.getHolder();
        // Surface size follows the layout; later changes come only from applySurfaceSize adjusting
        // the layout params.
        holder.setFormat(PixelFormat.RGB_888);
        holder.addCallback(this);
        holder.setSizeFromLayout();
        holder.setKeepScreenOn(true);

        // 广告
        cAdsContainer = (FrameLayout) findViewById(R.id.video_ads_container);
        cAdsContainer.setVisibility(View.GONE);
        // 剧集选择
        cDramaFragmentOutside = findViewById(R.id.drama_fragment_outside);
        cDramaFragmentOutside.setOnClickListener(cOnDramaFragmentOutsideClickListener);
        cFrameDramaContainer = findViewById(R.id.video_frame_drama_container);
        cFrameDramaContainer.setVisibility(View.GONE);
        cDramaFragment = (DramaFragment) getSupportFragmentManager()
                .findFragmentById(R.id.video_drama_fragment);

        // 传递过来的参数
        Intent extras = getIntent();
        cExtraVideoName = extras.getStringExtra(EXTRA_VIDEO_NAME);
        cExtraVideoPath = extras.getStringExtra(EXTRA_VIDEO_PATH);
        cExtraVideoPaths = extras.getStringArrayExtra(EXTRA_VIDEO_PATHS);
        // Defaults to -1 when the extra is missing, which matches neither mode.
        cExtraStartFrom = extras.getIntExtra(EXTRA_START_FROM, -1);
        cExtraPlayOnGPRS = extras.getBooleanExtra(EXTRA_PLAY_ON_GPRS, false);

        // Reuses the static Player across instances but always asks it for a fresh media player
        // for this screen.
        if (cPlayer == null) {
            cPlayer = new Player(this);
        }
        cPlayer.createMediaPlayer(null, null, 1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Live dialog: suspending detaches the controller and resets the player entirely,
        // declining closes the screen, and accepting re-enables play and prepares again from
        // scratch.
        if (cExtraStartFrom == FROM_LIVE) {// 来自直播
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
        } else if (cExtraStartFrom == FROM_MI) {// 来自点播、缓存
            // On-demand dialog: suspending only pauses so the position is kept, and accepting
            // resumes an already prepared player instead of preparing anew, doing nothing while
            // the ad phase is active.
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

            // 0 means start from the beginning; onPrepared seeks to a nonzero value and clears it.
            cExtraPlayPos = extras.getLongExtra(EXTRA_PLAY_POS, 0);
            cExtraMIBag = (MovieInfoBag) extras.getSerializableExtra("extra_movie_info");
            cExtraPlaySourceInfo
                    = (MovieItemSource.PlaySourceInfo) extras.getSerializableExtra(EXTRA_VIDEO_SOURCE_INFO);
            cExtraSourceId = extras.getIntExtra(EXTRA_VIDEO_SOURCE_ID, 0);
            // Defaults to 1, which selectQuality maps to the HD option.
            cExtraQuality = extras.getIntExtra(EXTRA_VIDEO_QUALITY, 1);
            cMovieId = extras.getIntExtra(EXTRA_MOVIE_ID, 0);
            cPlayNum = extras.getIntExtra(EXTRA_PLAY_NUM, 0);

            // Ad flag comes from global config and is consulted once per fresh preparation in
            // playVideo.
            cNeedAdv = TTKVodConfig.isShowAd;

            // A downloaded launch without source info gets one built from the path array, or else
            // the single path, so selectQuality finds a local list and labels playback as local.
            if (cExtraPlaySourceInfo == null
                    && ACTION_PLAY_DOWNLOADED.equals(extras.getAction())) {
                if (cExtraVideoPath != null || cExtraVideoPaths != null) {
                    cExtraPlaySourceInfo = new MovieItemSource.PlaySourceInfo();
                    if (cExtraVideoPaths != null) {
                        cExtraPlaySourceInfo.setLocal(Arrays.asList(cExtraVideoPaths));
                    } else if (cExtraVideoPath != null) {
                        ArrayList<String> list = new ArrayList<String>(1);
                        list.add(cExtraVideoPath);
                        cExtraPlaySourceInfo.setLocal(list);
                    }
                }
            }

            // Local favorites store keyed by the current user id, used when the user is not logged
            // in.
            cFavMovieModel = new FavMovieModel(this, TTKVodConfig.getUserId());
            mModel = new DownLoadModel(this);

            // Only on-demand mode listens for episode selections, which onTTKReceive handles.
            registerTTKBroadcast(ACTION_SELECTED_MOVIE);
        }

        // -1 is the default meaning nothing was saved, leaving the window on system brightness.
        float brightness = getPreferences(MODE_PRIVATE).getFloat(PREF_BRIGHTNESS, -1);
        if (brightness != -1) {
            setBrightness(brightness);
        }

        // 控制条
        cControllerView = findViewById(R.id.video_controller);
        cFullVideoCtrl = new FullVideoCtrl(cControllerView);

        cFullVideoCtrl.setVideoName(cExtraVideoName);
        // component routes the collect, next, episode, download and speed buttons back into this
        // activity.
        cFullVideoCtrl.setControlInterface(component);

        cFullVideoCtrl.setOnBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Seeking to the end is treated like completion and advances to the next episode.
        cFullVideoCtrl.setOnSeekEndListener(new VideoController.OnSeekEndListener() {
            @Override
            public void onSeekEnd() {
                component.onNext();
            }
        });
        // cLocked makes onKeyDown swallow back presses while the controls are locked.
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
        cFullVideoCtrl.setOnChangeLightListener(new VideoController.OnChangeLightListener() {
            @Override
            public void onChangeLight(boolean raise) {
                // A negative window brightness means the window follows the system, so the system
                // setting (0 to 255, default 255) is scaled to 0..1 first; e.g. 128 gives about
                // 0.502 before the step is applied.
                Window w = getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                float brightness = lp.screenBrightness;
                if (brightness < 0) {
                    brightness = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                }
                if (raise) {
                    // Each gesture step moves brightness by 0.98 divided by the controller's
                    // LIGHT_VALUE.
                    brightness += 0.98f / cFullVideoCtrl.LIGHT_VALUE;
                } else {
                    brightness -= 0.98f / cFullVideoCtrl.LIGHT_VALUE;
                }
                // Clamped to 0.02..1 so the screen never goes fully dark, then applied, shown and
                // persisted synchronously with commit.
                if (brightness > 1) {
                    brightness = 1;
                } else if (brightness < 0.02f) {
                    brightness = 0.02f;
                }
                setBrightness(brightness);
                cBrightness.show(brightness);

                SharedPreferences pref = getPreferences(MODE_PRIVATE);
                pref.edit().putFloat(PREF_BRIGHTNESS, brightness).commit();
            }
        });

        cBrightness = (ShowBrightness) findViewById(R.id.video_show_brightness);
        cBrightness.setVisibility(View.GONE);

        // Live mode calls removeControl and prepares at once; on-demand mode first sets up quality
        // options and movie data.
        if (cExtraStartFrom == FROM_LIVE) {
            cFullVideoCtrl.removeControl();
            prepare();
        } else if (cExtraStartFrom == FROM_MI) {
            // When the config check returns false, a stamped pause (set on network loss) is
            // cleared and the control bar shown as soon as the controller reports a pause.
            if (!TTKVodConfig.checkInServer()) {
                cFullVideoCtrl.setOnPauseListener(new VideoController.OnPauseListener() {
                    @Override
                    public void onPlayStart() {

                    }

                    @Override
                    public void onPlayPause() {
                        if (cFullVideoCtrl.isPauseStamp()) {
                            cFullVideoCtrl.clearPauseStamp();
                            cFullVideoCtrl.showControlBar(false);
                        }
                    }
                });
            }

            cQualityLabel = (TextView) cFullVideoCtrl.getView(R.id.video_btn_quality);
            findViewById(R.id.video_definition_UHD).setOnClickListener(cOnQualitySelectListener);
            findViewById(R.id.video_definition_HD).setOnClickListener(cOnQualitySelectListener);
            findViewById(R.id.video_definition_F).setOnClickListener(cOnQualitySelectListener);
            // Called with the current quality, so isSame holds and it only sets the label and
            // selection without restarting; prepare below starts the actual playback.
            selectQuality(cExtraQuality);
            updateQualityEnable(cExtraPlaySourceInfo);

            // Without a passed bag the favorite state is first read locally, then refreshed from
            // the server together with the movie data.
            if (cExtraMIBag == null) {
                updateIsFavorite(cMovieId);
                requestMovieInfo(cMovieId);
            } else {
                MovieInfo info = cExtraMIBag.getMovieInfo();
                updateIsFavorite(info);
                applyMovieInfoBag(cExtraMIBag);
            }
            prepare();
        }

        // Registers for socket connect and disconnect callbacks; onDestroy removes the same
        // listener.
        application.netStateReceiver.setOnSocketConncetingListener(onSocketConncetingListener);
    }

    @Override
    public void selectDmrSucc() {

    }

    @Override
    protected void onTTKReceive(Context context, Intent intent) {
        super.onTTKReceive(context, intent);
        String[] sourceId = intent.getStringArrayExtra("sourceId");
        if (sourceId == null || sourceId.length == 0) {
            return;
        }
        MovieItemSource mSource = (MovieItemSource) intent.getSerializableExtra("sd4f5s1v1cbc56df45");
        cExtraSourceId = mSource.getSourceId();
        cExtraQuality = mSource.getModel();
        cPlayNum = mSource.getNum();
        MovieItemSource.PlaySourceInfo mPlaySourceInfo = mSource.getD().getPlay_source();
        changeSource(mPlaySourceInfo, sourceId);
    }

    /**
     * Runs 1.2 s after applySurfaceSize; if the surface's measured size still differs from the
     * requested size, the parent is asked to lay out again. A zero target in either dimension
     * skips the check.
     */
    private class CheckCallBack implements Runnable {
        private int cNeedUseWidth, cNeedUseHeight;

        @Override
        public void run() {
            if (cNeedUseWidth != 0 && cNeedUseHeight != 0) {
                int realWidth = cSurfaceView.getWidth();
                int realHeight = cSurfaceView.getHeight();
                if (cNeedUseWidth != realWidth || cNeedUseHeight != realHeight) {
                    cSurfaceParent.requestLayout();
                }
            }
        }
    }

    /**
     * Layout-size half of the two-flag handshake: applies the video size once the player has
     * already reported one.
     */
    private GetSizeRelativeLayout.OnSizeChangedListener cOnSizeChangedListener
            = new GetSizeRelativeLayout.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            cGetLayoutSize = true;

            if (cGetVideoSize) {
                IMediaPlayer mp = cPlayer.getMediaPlayer();
                applySurfaceSize(mp.getVideoWidth(), mp.getVideoHeight(), w, h);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binding the controller and display here means any surface recreation reattaches the same
        // player.
        cFullVideoCtrl.setControlBase(cPlayer);
        cPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both modes release the display and detach the controller so nothing renders into a
        // destroyed surface.
        if (cExtraStartFrom == FROM_LIVE) {
            cPlayer.releaseDisplay();
            cFullVideoCtrl.setControlBase(null);
        } else if (cExtraStartFrom == FROM_MI) {
            cPlayer.releaseDisplay();
            cFullVideoCtrl.setControlBase(null);
        }
    }

    /**
     * Fits the video's aspect inside the container by comparing cross products instead of
     * dividing. E.g. 1920x1080 in 2000x1000: 1920*1000 < 1080*2000, so height stays 1000 and width
     * becomes 1920*1000/1080 = 1777. Zero sizes and portrait orientation leave the layout
     * untouched.
     */
    private void applySurfaceSize(int w, int h, int cw, int ch) {
        if (w == 0 || h == 0) {
            return;
        }
        if (cw == 0 || ch == 0)
            return;

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        // 按视频比例适配容器尺寸
        int resWidth, resHeight;
        if (w * ch == h * cw) {
            resWidth = cw;
            resHeight = ch;
        } else if (w * ch > h * cw) {
            resWidth = cw;
            resHeight = h * cw / w;
        } else {
            resHeight = ch;
            resWidth = w * ch / h;
        }
        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) cSurfaceView.getLayoutParams();
        layoutParams.width = resWidth;
        layoutParams.height = resHeight;
        cSurfaceView.setLayoutParams(layoutParams);

        // Stores the latest target and reschedules the check, so only the most recent size is
        // verified.
        cCheckCallBack.cNeedUseWidth = resWidth;
        cCheckCallBack.cNeedUseHeight = resHeight;
        cSurfaceParent.removeCallbacks(cCheckCallBack);
        cSurfaceParent.postDelayed(cCheckCallBack, 1200);
    }

    /**
     * Wall-clock time of the first onPrepared, used by onDestroy to report watched seconds; 0
     * means the player was never prepared.
     */
    long playTime;

    private void playVideo(String videoPath) {
        playVideo(new String[]{videoPath});
    }

    /**
     * Attaches all player listeners each time, then prepares immediately for live mode, or for
     * on-demand mode reuses a prepared or preparing player or starts a fresh preparation. An empty
     * array or a null first path only shows a message.
     */
    private void playVideo(String[] videoPaths) {
        if (videoPaths.length == 0 || videoPaths[0] == null) {
            showMsg(getString(R.string.video_no_path));
            return;
        }

        IMediaPlayer mediaPlayer = cPlayer.getMediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);

        isLocalPath = false;

        if (cExtraStartFrom == FROM_LIVE) {
            prepareMediaPlayer(videoPaths, mediaPlayer);
        } else if (cExtraStartFrom == FROM_MI) {
            // Already prepared: restores any pending position and syncs the controller to the
            // player's real state without preparing again.
            if (cPlayer.isPrepared()) {//是否已经准备完毕
                if (cExtraPlayPos != 0) {
                    cPlayer.seekTo(cExtraPlayPos);
                }
                if (cPlayer.isPlaying()) {
                    cFullVideoCtrl.start();
                } else {
                    cFullVideoCtrl.pause();
                }
                cSurfaceView.setVisibility(View.VISIBLE);
            } else if (cPlayer.isPreparing()) {//是否正在准备中
                cFullVideoCtrl.showLoadingBar();
            } else {
                // The branches are tried in order and at most one applies, so local files, quality
                // switches and history launches never trigger the ad.
                String path = videoPaths[0];
                if (path.startsWith(File.separator)) {
                    isLocalPath = true;
                } else if (cChangQuality) {
                    cChangQuality = false;
                } else if (ACTION_PLAY_HISTORY.equals(getIntent().getAction())) {
                    // Clearing the action limits the history exemption to the first preparation.
                    getIntent().setAction(null);
                } else if (cNeedAdv) {
                    // Marks the ad as playing and hides the surface; playVideoOnAdsClosed clears
                    // the flag right after prepareMediaPlayer below.
                    prepareAdsVideo();
                }

                prepareMediaPlayer(videoPaths, mediaPlayer);
                if (isAdsPlaying) {
                    playVideoOnAdsClosed();
                }
            }
        }
    }

    /**
     * A single path goes straight to prepareAsync; several paths go through DurationReader, which
     * either already has a name for the first URL or reads durations asynchronously and reports
     * through afterReadDuration. An empty array returns before any flag changes.
     */
    private void prepareMediaPlayer(String[] videoPaths, IMediaPlayer mp) {
        try {
            if (videoPaths.length == 1) {
                cPlayer.setDataSource(videoPaths[0], null);
                mp.prepareAsync();
            } else if (videoPaths.length > 1) {
                String firstUrl = videoPaths[0];
                if (cDurationReader != null) {
                    cDurationReader.stop();
                    cDurationReader = null;
                }
                cDurationReader = new DurationReader(this, null);
                String path = cDurationReader.getPath(firstUrl);
                if (path == null) {
                    cDurationReader.setUrls(videoPaths);
                    cDurationReader.setOnCompleteListener(new DurationReader.OnReadCompleteListener() {
                        @Override
                        public void onComplete(String path, String name) {
                            afterReadDuration(name);
                        }
                    });
                    cDurationReader.start();
                } else {
                    String newName = cDurationReader.getName(firstUrl);
                    afterReadDuration(newName);
                }
            } else {
                return;
            }
            // Flags are set after preparation is started so onPrepared can flip them back; the
            // load timeout is deferred while an ad is showing.
            cPlayer.setPrepared(false);
            cPlayer.setPreparing(true);
            cGetVideoSize = false;
            cFullVideoCtrl.showLoadingBar();
            cFullVideoCtrl.setLoadTipText(R.string.video_loading);
            if (!isAdsPlaying) {
                startLoadTiming();
            }
        } catch (IOException e) {
            // An unreadable data source takes the same route as a player error: reset, one retry,
            // otherwise finish.
            e.printStackTrace();
            onError(mp, 1, 0);
        }
    }

    /**
     * Plays the merged stream over local HTTP: if the socket server is not running it starts
     * FileHttpService with the name, and the ServiceStartMessage event later calls back here; when
     * running, it points the player at a URL built from SocketServer's local address, port and the
     * name, skipping when the Player has no media player.
     */
    private void afterReadDuration(String name) {
        try {
            if (!SocketServer.running) {
                Intent intent = new Intent(this, FileHttpService.class);
                intent.putExtra("fileName", name);
                startService(intent);
            } else {
                if (!cPlayer.isNullMedia()) {
                    String uri = "http://" + SocketServer.localAddr + ":" + SocketServer.localPort + "/" + name;
                    cPlayer.setDataSource(uri, null);
                    cPlayer.getMediaPlayer().prepareAsync();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted when the file service is ready; re-enters afterReadDuration with the name carried by
     * the message.
     */
    @Subscribe
    public void onEvent(ServiceStartMessage serviceStartMessage) {
        afterReadDuration(serviceStartMessage.getName());
    }

    /**
     * Arms the 5 s load timeout; onPrepared removes it.
     */
    private void startLoadTiming() {
        postDelayed(cOverTimeRun, LOAD_OVERTIME);
    }

    private final long LOAD_OVERTIME = 5000;

    /**
     * Samples the ijkplayer TCP speed now and delivers it a second later via cHandler, whose
     * handler calls back here, giving a one-second refresh loop that onPause stops by removing
     * pending messages. A missing or non-ijk player ends the loop.
     */
    private void freshTcpSpeed() {
        IMediaPlayer mp = cPlayer.getMediaPlayer();
        if (mp != null && mp instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMp = (IjkMediaPlayer) cPlayer.getMediaPlayer();
            long s = ijkMp.getTcpSpeed();
            Message sMsg = cHandler.obtainMessage(HMSG_TCP_SEEPD, s);
            cHandler.sendMessageDelayed(sMsg, 1000);
        }
    }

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

    @Override
    protected void onResume() {
        super.onResume();

        cState = STATE_RESUME;
        isPaused = false;

        // Outside the ad phase, onResume restarts what onPause paused, or, for a prepared but
        // paused player, runs it for 500 ms and pauses it again while the controller shows paused.
        if (cExtraStartFrom == FROM_MI) {
            if (!isAdsPlaying) {
                if (cNeedRestore) {
                    playVideoOnAdsClosed();
                    cNeedRestore = false;
                } else if (cNeedResume) {
                    cFullVideoCtrl.setControlBase(cPlayer);
                    cFullVideoCtrl.start();
                    cNeedResume = false;
                } else if (cPlayer.isPrepared()) {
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
        } else if (cExtraStartFrom == FROM_LIVE) {
            // Live mode reset the player in onPause, so it prepares again unless the player
            // reports preparing or prepared.
            if (!cPlayer.isPreparing() && !cPlayer.isPrepared()) {
                prepare();
            }
        }

        // Immersive flags are reapplied on every resume, and the speed refresh loop restarts here.
        hideNavigationBar();
        freshTcpSpeed();
    }

    @Override
    public void finish() {
        // Reports the last played source to the caller: RESULT_CANCELED with no extras when the
        // source id is 0, otherwise RESULT_OK with the source id plus the quality when it is
        // nonzero; e.g. source 42 with quality 1 returns both extras.
        Intent intent = new Intent();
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

    @Override
    protected void onPause() {
        super.onPause();

        cState = STATE_PAUSE;
        isPaused = true;

        if (cExtraStartFrom == FROM_MI) {
            if (!isAdsPlaying) {
                // Pausing through the controller keeps its play button in sync, and cNeedResume
                // lets onResume restart only what was actually playing.
                if (cPlayer.isPlaying()) {
                    cFullVideoCtrl.pause(false);
                    cNeedResume = true;
                }
            }

            // History is saved on every pause; saveHistory itself skips unprepared players and ad
            // time.
            saveHistory();
        } else if (cExtraStartFrom == FROM_LIVE) {
            // Live streams are not kept paused: stop resets the player, and onResume prepares
            // afresh.
            stop();
        }

        // Stops the speed refresh loop started in onResume.
        cHandler.removeMessages(HMSG_TCP_SEEPD);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Speed is reset because the static Player outlives this screen.
        cPlayer.setSpeed(1.0f);

        // Reports seconds since the first prepare when a live list item was passed; e.g. a start
        // 90,500 ms earlier gives 90. The remaining arguments are passed as they stand.
        if (playTime > 0) {
            LiveList.LiveListData data = (LiveList.LiveListData) getIntent().getSerializableExtra("LiveListData");
            if (data != null) {
                int s = (int) ((System.currentTimeMillis() - playTime) / 1000);

                UserHttpManager.getInstance().addLvGrowth(1, s, 6, data.getId(), data.getName(), null);
            }
        }

        cState = STATE_DESTROY;

        // The player is released before super.onDestroy and the stop broadcast.
        releaseMediaPlayer();
        application.netStateReceiver.removeOnSocketConncetingListener(onSocketConncetingListener);
        super.onDestroy();

        Intent intent = new Intent(PlayHelp.ACTION);
        intent.putExtra(PlayHelp.EXTRA_PROCESS_STATE, PlayHelp.PROCESS_STOP);
        sendBroadcast(intent);

        // A running duration read is stopped so its callback does not fire after the screen is
        // gone.
        if (cDurationReader != null && cDurationReader.isRunning) {
            cDurationReader.stop();
        }
    }

    private void releaseMediaPlayer() {
        if (cPlayer != null) {
            cPlayer.release();
        }
    }

    @Override
    public void removeDramaFragment(DramaFragment fragment) {
        closeDramaList();
    }

    /**
     * The path array is used only when no single path is set; with neither, nothing plays but the
     * navigation bar is still hidden.
     */
    private void prepare() {
        if (cExtraVideoPath == null) {
            if (cExtraVideoPaths != null) {
                playVideo(cExtraVideoPaths);
            }
        } else {
            playVideo(cExtraVideoPath);
        }

        hideNavigationBar();
    }

    /**
     * Pauses the controller, detaches and resets the player and hides the surface; selectQuality
     * and changeSource follow it with instead to load new paths.
     */
    private void stop() {
        cFullVideoCtrl.pause(false);
        cFullVideoCtrl.setControlBase(null);
        if (cPlayer != null) {
            cPlayer.reset(null, null, 1);
        }
        cSurfaceView.setVisibility(View.GONE);
    }

    /**
     * The two instead overloads leave exactly one of the single path and the path array non-null,
     * so prepare picks up the new source.
     */
    private void instead(String path) {
        cExtraVideoPath = path;
        cExtraVideoPaths = null;

        closeDramaList();
        prepare();
    }

    private void instead(String[] paths) {
        cExtraVideoPath = null;
        cExtraVideoPaths = paths;

        closeDramaList();
        prepare();
    }

    /**
     * Uses getNextIndex: -1 (no further episode) finishes with a message, -2 (current source not
     * in the list) does nothing, and any other index requests that episode's source. A missing
     * bag, list or info also finishes.
     */
    private void nextDrama() {
        if (cExtraMIBag != null
                && cExtraMIBag.getMoviePlayData() != null
                && cExtraMIBag.getMovieInfo() != null) {
            List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
            MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
            int index = getNextIndex(playDataList, cExtraSourceId, movieInfo.getType());
            switch (index) {
                case -1:
                    finish();
                    showMsg("影片播放完毕");
                    break;
                case -2:
                    break;
                default:
                    requestPlaySource(playDataList.get(index));
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Opens the episode panel in the given mode (select, download or speed); the bag is handed
     * over only when the fragment has no data yet, while the speed listener, playing number and
     * source id are refreshed each time.
     */
    private void showDramaList(int action) {
        if (cExtraMIBag == null
                || cExtraMIBag.getMoviePlayData() == null
                || cExtraMIBag.getMoviePlayData() == null) {
            return;
        }

        cFullVideoCtrl.hideControlBarImmediately();
        cFrameDramaContainer.setVisibility(View.VISIBLE);
        if (!cDramaFragment.hasMovieData()) {
            cDramaFragment.setMovieInfoBag(cExtraMIBag);
        }

        cDramaFragment.setOnSelectSpeedListener(new SpeedFragment.OnSelectSpeedListener() {
            @Override
            public void onSelectSpeed(float speed) {
                // Speed is shown as e.g. 1.5X and set back to 1.0 in onDestroy.
                cPlayer.setSpeed(speed);
                cFullVideoCtrl.setSpeedText(speed + "X");
            }
        });
        cDramaFragment.setPlayingNum(cPlayNum);
        cDramaFragment.setPlayingSourceId(cExtraSourceId);
        cDramaFragment.changeAction(action);
    }

    private void closeDramaList() {
        cFrameDramaContainer.setVisibility(View.GONE);
    }

    /**
     * Logged-in users use the server's is_favorite flag, others the local store; a null info
     * counts as not favorite.
     */
    private void updateIsFavorite(MovieInfo info) {
        boolean isFav = false;
        if (info != null) {
            if (UserHelper.isLogin(this, false)) {
                isFav = info.getIs_favorite() == 1;
            } else {
                isFav = cFavMovieModel.isExit(info.getId());
            }
        }
        updateIsFavorite(isFav);
    }

    private void updateIsFavorite(int movieId) {
        boolean isFav = cFavMovieModel.isExit(movieId);
        updateIsFavorite(isFav);
    }

    private void updateIsFavorite(boolean isFav) {
        findViewById(R.id.video_btn_collect).setSelected(isFav);
    }

    /**
     * Main-looper handler for the speed loop: shows the sampled value as a rate, blank for local
     * files, then samples again.
     */
    private Handler cHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HMSG_TCP_SEEPD:
                    long s = (Long) msg.obj;
                    if (isLocalPath) {
                        cFullVideoCtrl.setVideoSpeed(null);
                    } else {
                        // Passing 1000 ms makes the raw sample read as a per-second rate in
                        // formatedSpeed.
                        cFullVideoCtrl.setVideoSpeed(formatedSpeed(s, (long) 1000));
                    }
                    freshTcpSpeed();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener cOnDramaFragmentOutsideClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDramaList();
        }
    };

    /**
     * Maps option views to the quality codes used by selectQuality: UHD 3, HD 1, F 2; an unknown
     * view leaves 0, which falls back to the F list.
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
     * Resolves the playable paths for an episode via RequestPlaySource; when it asks for a change,
     * the next downloaded episode is tried in turn, and a null episode (none left) finishes the
     * screen.
     */
    public void requestPlaySource(final MoviePlayData.PlayData playData) {
        if (playData == null) {
            finish();
            return;
        }
        RequestPlaySource requestPlaySource
                = new RequestPlaySource(this, 1,
                cExtraMIBag.getMovieInfo());
        requestPlaySource.requestPlaySource(playData,
                new RequestPlaySource.OnChangeSource() {
                    @Override
                    public void onChange() {
                        requestPlaySource(getNextCached(playData));
                    }
                });

    }

    /**
     * Allows one retry per source id: the first error on source 7 resets the counter to 0, raises
     * it to 1 and re-requests; a second error on source 7 finds the count at 1 and returns false
     * so onError finishes. Also returns false without a bag, a play list or a matching entry.
     */
    private boolean retryPlaySource() {
        if (cExtraMIBag == null) {
            return false;
        }
        if (cExtraSourceId == cRetrySourceId
                && cRetryCount >= 1) {
            return false;
        }

        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        if (playDataList != null && playDataList.size() > 0) {
            int index = -1;
            int srouceId = cExtraSourceId;
            for (int i = 0, size = playDataList.size(); i < size; i++) {
                if (srouceId == playDataList.get(i).getId()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return false;
            }

            // The counter restarts whenever the failing source differs from the last retried one.
            if (cRetrySourceId != cExtraSourceId) {
                cRetrySourceId = cExtraSourceId;
                cRetryCount = 0;
            }
            cRetryCount++;

            requestPlaySourceRetry(playDataList.get(index));
            return true;
        } else {
            return false;
        }
    }

    /**
     * New paths go straight to playVideo; a retry error closes the screen.
     */
    public void requestPlaySourceRetry(final MoviePlayData.PlayData playData) {
        RequestPlaySource requestPlaySource
                = new RequestPlaySource(this, 1,
                cExtraMIBag.getMovieInfo());
        requestPlaySource.retryPlaySource(playData,
                new RequestPlaySource.OnRetrySourceListener() {
                    @Override
                    public void onError(String s) {
                        finish();
                    }

                    @Override
                    public void onNewSource(int sourceId, String[] paths) {
                        playVideo(paths);
                    }
                });
    }

    /**
     * Swaps to another episode's sources: the player is stopped and the new paths prepared before
     * selectQuality runs with the already updated quality, so it only refreshes the label. Null or
     * empty paths are ignored.
     */
    private void changeSource(MovieItemSource.PlaySourceInfo playSourceInfo, String[] sources) {
        if (sources == null
                || sources.length == 0) {
            return;
        }
        cExtraPlaySourceInfo = playSourceInfo;
        stop();
        instead(sources);

        selectQuality(cExtraQuality);
        updateQualityEnable(cExtraPlaySourceInfo);
        checkNextEnabled();
        updateDramaTitle();
    }

    /**
     * The episode suffix is added only when the list has more than one entry, a name exists and
     * the source is found; types 2 and 3 turn name 'Foo' with extra '5' into 'Foo 第5集', other
     * types append the extra directly.
     */
    private void updateDramaTitle() {
        cFullVideoCtrl.setVideoName(cExtraVideoName);
        if (cExtraMIBag == null) {
            return;
        }
        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        boolean isSelectEnabled = playDataList != null && playDataList.size() > 1;
        cFullVideoCtrl.setSelectEnabled(isSelectEnabled);
        MovieInfo movie = cExtraMIBag.getMovieInfo();

        int index = -1;
        int srouceId = cExtraSourceId;
        for (int i = 0, size = playDataList == null ? 0 : playDataList.size(); i < size; i++) {
            if (srouceId == playDataList.get(i).getId()) {
                index = i;
                break;
            }
        }
        if (!isSelectEnabled || cExtraVideoName == null || index == -1) {
            return;
        }
        if (movie.getType() == 2 || movie.getType() == 3) {
            cFullVideoCtrl.setVideoName(String.format("%1$s 第%2$s集",
                    cExtraVideoName,
                    playDataList.get(index).getExtra()));
        } else {
            cFullVideoCtrl.setVideoName(cExtraVideoName + playDataList.get(index).getExtra());
        }
    }

    /**
     * Enables the next button only when getNextIndex finds a neighbor, that is, returns neither -1
     * nor -2.
     */
    private void checkNextEnabled() {
        if (cExtraMIBag == null
                || cExtraMIBag.getMoviePlayData() == null
                || cExtraMIBag.getMovieInfo() == null
                || cFullVideoCtrl == null) {
            return;
        }
        MovieInfo info = cExtraMIBag.getMovieInfo();
        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        int nextIndex = getNextIndex(playDataList, cExtraSourceId, info.getType());
        boolean isEnabled = nextIndex != -1 && nextIndex != -2;
        cFullVideoCtrl.setNextBtnEnabled(isEnabled);
    }

    /**
     * Finds the next episode with a completed download after the given one, walking forward, or
     * backward for type 4. E.g. nums 1..4, current 2, only 4 complete: num 3 fails and num 4 is
     * returned. Returns null when none qualifies or data is missing.
     */
    public MoviePlayData.PlayData getNextCached(MoviePlayData.PlayData sourceId) {
        if (cExtraMIBag == null
                || cExtraMIBag.getMoviePlayData() == null
                || cExtraMIBag.getMovieInfo() == null) {
            return null;
        }
        MovieInfo info = cExtraMIBag.getMovieInfo();
        List<Download> videoList = mModel.findAllByMovieId(info.getId());
        // Maps episode number to whether its download completed; numbers without a download read
        // as false.
        SparseBooleanArray downStateList = new SparseBooleanArray(videoList.size());
        for (Download d : videoList) {
            downStateList.put(d.getNum(), d.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE);
        }

        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();
        int type = info.getType();
        int size = playDataList.size();
        boolean isFound = false;
        // 类型4时倒序查找
        for (int i = 0; i >= 0 && i < size; ) {
            MoviePlayData.PlayData data = playDataList.get(i);
            if (isFound) {
                if (downStateList.get(data.getNum())) {
                    return data;
                }
            } else {
                if (data.getNum() == sourceId.getNum()) {
                    isFound = true;
                }
            }
            // Before the match the scan always moves forward; after it, type 4 walks back and the
            // i >= 0 bound ends the loop at the list start.
            if (isFound) {
                if (type == 4) {
                    i--;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }

        return null;
    }

    /**
     * Returns -2 when the source id is absent, -1 when it is the last entry (the first for type
     * 4), otherwise the neighbor index. E.g. ids 11, 12, 13: source 13 with type 1 gives -1,
     * source 12 with type 4 gives 0.
     */
    private int getNextIndex(List<MoviePlayData.PlayData> playDataList, int sourceId, int type) {
        int index = -1;

        int size = playDataList.size();
        for (int i = 0; i < size; i++) {
            MoviePlayData.PlayData data = playDataList.get(i);
            if (data.getId() == sourceId) {
                if (type == 4) {
                    if (i != 0) {
                        index = i - 1;
                    }
                } else {
                    if (i + 1 != size) {
                        index = i + 1;
                    }
                }
                return index;
            }
        }

        return -2;
    }

    /**
     * Picks paths for a quality code and updates the label and option selection; a local list
     * overrides quality, disables the label and shows it as local. Nothing changes when the chosen
     * list is null or empty. When the code differs from the current one, the position is kept if
     * prepared and playback restarts on the new paths.
     */
    private void selectQuality(int quality) {
        boolean isSame;
        isSame = quality == cExtraQuality;

        String label = null;
        int selectedId = 0;
        List<String> pathList = null;
        if (cExtraPlaySourceInfo != null) {
            pathList = cExtraPlaySourceInfo.getLocal();
            if (pathList == null) {
                switch (quality) {
                    case 3:
                        selectedId = R.id.video_definition_UHD;
                        label = getString(R.string.video_definition_UHD);
                        pathList = cExtraPlaySourceInfo.getSd();
                        break;
                    case 1:
                        selectedId = R.id.video_definition_HD;
                        label = getString(R.string.video_definition_HD);
                        pathList = cExtraPlaySourceInfo.getHigh();
                        break;
                    case 2:
                        selectedId = R.id.video_definition_F;
                        label = getString(R.string.video_definition_F);
                        pathList = cExtraPlaySourceInfo.getNormal();
                        break;
                    default:
                        selectedId = R.id.video_definition_F;
                        label = getString(R.string.video_definition_F);
                        pathList = cExtraPlaySourceInfo.getNormal();
                        break;
                }
                cQualityLabel.setEnabled(true);
            } else {
                cQualityLabel.setEnabled(false);
                label = "本地";
            }

            boolean isPathNull = pathList == null || pathList.size() == 0;
            // For a local list selectedId stays 0, and the guard below keeps this lookup from
            // being used.
            View willSelect = findViewById(selectedId);
            if (!isPathNull) {
                if (cSelectedQualityId != 0) {
                    findViewById(cSelectedQualityId).setSelected(false);
                }
                if (selectedId != 0) {
                    willSelect.setSelected(true);
                }
                cExtraQuality = quality;
                cQualityLabel.setText(label);
                cSelectedQualityId = selectedId;

                if (!isSame) {
                    if (cPlayer.isPrepared()) {
                        cExtraPlayPos = cPlayer.getCurrentPosition();
                    }
                    // Marks the restart so playVideo skips the ad; onPrepared then seeks back to
                    // cExtraPlayPos.
                    cChangQuality = true;
                    String[] paths= MovieItemSource.PlaySourceInfo.ListToArray(pathList);
                    stop();
                    instead(paths);
                }
            }
        }
    }

    /**
     * Shows and enables only the quality options whose path list is non-null; a null source info
     * leaves the views as they are.
     */
    private void updateQualityEnable(MovieItemSource.PlaySourceInfo playSourceInfo) {
        if (playSourceInfo != null) {
            boolean isNormalEnabled = playSourceInfo.getNormal() != null;
            boolean isHighEnabled = playSourceInfo.getHigh() != null;
            boolean isSuperEnabled = playSourceInfo.getSd() != null;
            int normalVisibility = isNormalEnabled ? View.VISIBLE : View.GONE;
            int highVisibility = isHighEnabled ? View.VISIBLE : View.GONE;
            int superVisibility = isSuperEnabled ? View.VISIBLE : View.GONE;

            View normalView = cFullVideoCtrl.getView(R.id.video_definition_F);
            View highView = cFullVideoCtrl.getView(R.id.video_definition_HD);
            View superView = cFullVideoCtrl.getView(R.id.video_definition_UHD);

            normalView.setEnabled(isNormalEnabled);
            highView.setEnabled(isHighEnabled);
            superView.setEnabled(isSuperEnabled);

            normalView.setVisibility(normalVisibility);
            highView.setVisibility(highVisibility);
            superView.setVisibility(superVisibility);
        }
    }

    /**
     * Server-side favorite change: ac 1 adds, any other value removes. On success the button, the
     * movie's flag and two broadcasts are updated, the broadcast type being is_favorite + 1 (2
     * after adding, 1 after removing); a status other than 1 only shows the server message.
     */
    public void favorite(int ac, MovieInfo movieInfo) {
        MovieManage.getInstance().favoriteMovie(movieInfo.getId(), ac, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                BaseEntity baseEntity = (BaseEntity) response;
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
                    Intent infoIntent = new Intent("infoFavAction");
                    infoIntent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    sendTTKBroadcast(infoIntent);
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    /**
     * Logs the drop and queues the disconnect toast through postDelayed with no delay.
     */
    @Subscribe
    public void onEvent(NetDisconnectEventMessage netDisconnectEventMessage) {
        debugError("网络连接已断开");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showMsg("网络连接已断开");
            }
        }, 0);
    }

    /**
     * Builds a record from the current movie, source, quality, position and duration and stores it
     * locally; logged-in users also send it to the server and, on success, store a second local
     * row carrying the server's history id. Skips ad time and unprepared players.
     */
    private void saveHistory() {
        if (cExtraMIBag == null
                || cExtraMIBag.getMovieInfo() == null
                || isAdsPlaying
                || cExtraMIBag.getMoviePlayData() == null
                || cPlayer == null
                || !cPlayer.isPrepared()) {
            return;
        }

        List<MoviePlayData.PlayData> playDataList = cExtraMIBag.getMoviePlayData();

        int index = -1;
        int srouceId = cExtraSourceId;
        for (int i = 0; i < playDataList.size(); i++) {
            if (srouceId == playDataList.get(i).getId()) {
                index = i;
                break;
            }
        }

        MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
        // Source name is '?' when the source is not in the list, empty for a null extra, digits
        // padded to two places ('5' becomes '05'), other text as is; a digit string too long for
        // int falls back to the raw text.
        String sourceName = "?";
        if (index != -1) {
            String extra = playDataList.get(index).getExtra();
            if (extra == null) {
                sourceName = "";
            } else {
                if (extra.matches("\\d+")) {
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
        }

        History history = new History();
        history.setMovie_name(movieInfo.getName());
        history.setDuration(cPlayer.getDuration());
        history.setDevice_type(HistoryModel.ANDROID_TYPE);
        history.setHis_type(HistoryModel.MOVIE_TYPE);
        history.setId(movieInfo.getId());
        history.setPosition(cPlayer.getCurrentPosition());
        history.setSource_id(cExtraSourceId);
        history.setSource_name(sourceName);
        history.setSource_model(cExtraQuality);
        if (index != -1) {
            history.setExtra1(playDataList.get(index).getNum());
        }
        history.setTag_time(ComputingTime.getCurDateTime());

        final HistoryModel historyModel = new HistoryModel(this, TTKVodConfig.getUserId());
        if (UserHelper.isLogin(this, false)) {
            MovieManage.getInstance().requestSaveHistory(history, new OnHttpResponseListener() {
                @Override
                public void onSucces(Object response, boolean isCache) {
                    debugError("history response = " + response);
                    SaveHistory entity = (SaveHistory) response;
                    if (entity.getS() == 1) {
                        history.setHis_id(entity.getD().getId());
                        historyModel.insertHistory(
                                history.getId(),
                                history.getMovie_name(),
                                history.getHis_type(),
                                history.getDevice_type(),
                                history.getDuration(),
                                history.getSource_model(),
                                history.getPosition(),
                                history.getSource_id(),
                                history.getSource_name(),
                                (int) (System.currentTimeMillis() / 1000),
                                history.getExtra1(),
                                history.getHis_id());
                    }
                }

                @Override
                public void onError(String msg) {

                }

                @Override
                public void onNetDisconnect() {

                }
            });
        }

        historyModel.insertHistory(
                history.getId(),
                history.getMovie_name(),
                history.getHis_type(),
                history.getDevice_type(),
                history.getDuration(),
                history.getSource_model(),
                history.getPosition(),
                history.getSource_id(),
                history.getSource_name(),
                (int) (System.currentTimeMillis() / 1000),
                history.getExtra1(),
                history.getHis_id());
    }

    /**
     * While locked, back only reveals the lock control instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cLocked) {
                cFullVideoCtrl.showLock();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Per-window brightness in 0..1; a negative value hands control back to the system setting.
     */
    private void setBrightness(float b) {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.screenBrightness = b;
        w.setAttributes(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Immersive full-screen flags, plus one extra flag chosen by SDK level.
     */
    private void hideNavigationBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= 0x00001000;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Restores the lock and pending-resume flags and re-applies the lock to the controller built
     * in create.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_LOCKED, cLocked);
        outState.putBoolean(KEY_NEED_RESUME, cNeedResume);
        // All launch extras are copied into the saved state as well.
        outState.putAll(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Network callbacks: a drop pauses only streamed playback (no local path and no local list)
     * with a pause stamp and disables play; a reconnect on Wi-Fi, or with the tip off or mobile
     * play allowed, re-enables play and resumes only if the drop had paused it.
     */
    private NetStateBroadcast.OnSocketConncetingListener onSocketConncetingListener
            = new NetStateBroadcast.OnSocketConncetingListener() {
        @Override
        public void onDisConnect() {
            EventBus.getDefault().post(new NetDisconnectEventMessage());

            if (!isLocalPath
                    && (cExtraPlaySourceInfo == null
                    || cExtraPlaySourceInfo.getLocal() == null
                    || cExtraPlaySourceInfo.getLocal().size() == 0)) {
                cDisconnectResume = true;
                cFullVideoCtrl.pauseStamp();
                cFullVideoCtrl.setPlayEnabled(false);
            }
        }

        @Override
        public void onConnecting(boolean isWifi) {
            // The tip setting defaults to true; on mobile data without the launch permission the
            // dialog decides instead.
            boolean wifiTip = TTKVodConfig.getBooleanByKey("wifiPlay", true);
            if (wifiTip && !isWifi && !cExtraPlayOnGPRS) {
                cWifiPlayDialog.show();
            } else {
                cFullVideoCtrl.setPlayEnabled(true);
                if (cDisconnectResume) {
                    cDisconnectResume = false;
                    cFullVideoCtrl.start();
                }
            }
        }
    };

    private void prepareAdsVideo() {
        isAdsPlaying = true;
        cSurfaceView.setVisibility(View.GONE);
    }

    /**
     * Ends the ad phase: a prepared player is bound and started with the surface shown, otherwise
     * the loading bar and a timeout wait for onPrepared.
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

    /**
     * Stores the bag, takes the movie name as the title base and refreshes the next button and
     * episode title.
     */
    private void applyMovieInfoBag(MovieInfoBag movieInfoBag) {
        if (movieInfoBag == null) {
            return;
        }
        this.cExtraMIBag = movieInfoBag;

        MovieInfo info = movieInfoBag.getMovieInfo();
        if (info != null) {
            cExtraVideoName = info.getName();
        }
        checkNextEnabled();
        updateDramaTitle();
    }

    /**
     * Sends two independent requests: one refreshes the favorite flag, the other builds a
     * MovieInfoBag. For type 4 not yet ended the play list is reversed before use; getNextIndex
     * and getNextCached step backward for type 4. Movie id 0 skips both.
     */
    private void requestMovieInfo(final int movieId) {
        if (movieId == 0) {
            return;
        }
        MovieManage.getInstance().isFavorite(movieId, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                IsFavorite isFavorite = (IsFavorite) response;
                if (isFavorite.getD() != null) {
                    updateIsFavorite(isFavorite.getD().getIs_favorite() == 1);
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
        MovieManage.getInstance().movieInfo(movieId, 0, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                MovieData movieData = (MovieData) response;

                if (movieData.getS() != 1) {
                    showMsg(movieData.getErr_str());
                } else {
                    if (movieData.getD() != null) {
                        MovieInfo info = movieData.getD().getInfo();
                        List<MoviePlayData.PlayData> playDatas = movieData.getD().getPlay_data();
                        if (info.getType() == 4 && info.getIs_end() == 0) {
                            Collections.reverse(playDatas);
                        }
                        MovieInfoBag bag = new MovieInfoBag();
                        bag.setMovieInfo(info);
                        bag.setMoviePlayData(playDatas);
                        applyMovieInfoBag(bag);
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }


    /**
     * Controller callbacks; onCollect returns false when no movie info is loaded and true once it
     * has acted.
     */
    private ControlInterface component = new ControlInterface() {
        @Override
        public boolean onCollect(boolean isFavorite) {
            if (cExtraMIBag == null || cExtraMIBag.getMovieInfo() == null) {
                return false;
            }
            final MovieInfo movieInfo = cExtraMIBag.getMovieInfo();
            final Intent intent = new Intent("com.lorvinex.fav.action");
            intent.putExtra("movieInfo", movieInfo);
            final Intent infoIntent = new Intent("infoFavAction");

            boolean isLogin = UserHelper.isLogin(VideoActivity.this, false);
            // Logged-in users go through the server in favorite (2 removes, 1 adds); others change
            // the local store at once and send the same two broadcasts themselves.
            if (isFavorite) {
                if (isLogin) {
                    favorite(2, movieInfo);
                } else {
                    cFavMovieModel.delete(movieInfo.getId());
                    showMsg("已取消收藏");
                    movieInfo.setIs_favorite(0);

                    intent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    infoIntent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    sendTTKBroadcast(intent);
                    sendTTKBroadcast(infoIntent);
                }
            } else {
                if (isLogin) {
                    favorite(1, movieInfo);
                } else {
                    FavMovie movie = new FavMovie();
                    movie.setMovieId(movieInfo.getId());
                    movie.setTime((int) (System.currentTimeMillis() / 1000));
                    cFavMovieModel.insert(movie);
                    movieInfo.setIs_favorite(1);
                    cFullVideoCtrl.showCollectTip(R.string.collect_not_login);

                    intent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    infoIntent.putExtra("type", movieInfo.getIs_favorite() + 1);
                    sendTTKBroadcast(intent);
                    sendTTKBroadcast(infoIntent);
                }
            }
            return true;
        }

        @Override
        public void onNext() {
            nextDrama();
        }

        @Override
        public void onSelect() {
            showDramaList(DramaFragment.ACTION_SELECT);
        }

        @Override
        public void onDown() {
            showDramaList(DramaFragment.ACTION_DOWNLOAD);
        }

        @Override
        public void onSpeedClick() {
            showDramaList(DramaFragment.ACTION_SPEED);
        }

        @Override
        public void onTvClick() {

        }

        @Override
        public void onGoldClick() {

        }
    };

    /**
     * The end of an episode moves on through nextDrama, which may finish the screen.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        nextDrama();
    }

    /**
     * Buffering start and end toggle the loading bar; every info event is reported as handled.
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
     * Marks the player ready, cancels the load timeout and restores the tip text. Live mode starts
     * at once; on-demand mode records the source as watched, seeks to any saved position and
     * starts unless the ad phase is active, in which case playVideoOnAdsClosed starts it later.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        cPlayer.setPrepared(true);
        cPlayer.setPreparing(false);
        cFullVideoCtrl.hideLoadingBar();
        removeCallbacks(cOverTimeRun);
        cFullVideoCtrl.setLoadTipText(R.string.video_loading);

        if (playTime == 0) {
            playTime = System.currentTimeMillis();
        }

        if (cExtraStartFrom == FROM_LIVE) {
            cFullVideoCtrl.setControlBase(cPlayer);
            cFullVideoCtrl.start();
            cSurfaceView.setVisibility(View.VISIBLE);
        } else if (cExtraStartFrom == FROM_MI) {
            CacheCompleteActivity.updateVideoWatchStatus(cExtraSourceId, true);

            if (cExtraPlayPos != 0) {
                cPlayer.seekTo(cExtraPlayPos);
                cExtraPlayPos = 0;
            }
            if (!isAdsPlaying) {
                cControllerView.setVisibility(View.VISIBLE);
                cFullVideoCtrl.setControlBase(cPlayer);
                cFullVideoCtrl.start();
                cSurfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the pending position once any seek lands, so a later playVideo on a prepared player
     * does not seek again.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        cExtraPlayPos = 0;
    }

    /**
     * Video-size half of the handshake with cOnSizeChangedListener.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        cGetVideoSize = true;
        if (cGetLayoutSize) {
            applySurfaceSize(width, height, cSurfaceParent.getWidth(), cSurfaceParent.getHeight());
        }
    }

    /**
     * Every error resets the shared player first, then tries one retry of the current source; the
     * screen closes when no retry is allowed or the retry request fails.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        String message = null;
        switch (what) {
            case -1010:
                message = "不支持的视频格式";
                break;
            case -1007:
                message = "错误的视频流";
                break;
            case -1004:
                message = "资源读取错误";
                break;
            case -110:
                message = "解码超时";
                break;
            case 1:
                message = "未知错误，无法播放";
                break;
            case 200:
                message = "播放错误";
                break;
        }

        // Codes are turned into text only for the debug log; the player is reset whatever the
        // code.
        if (message != null) {
            debugError("播放 = " + message);
        }

        cPlayer.reset(null, null, 1);
        if (!retryPlaySource()) {
            finish();
        }
        return true;
    }

    /**
     * Formats a byte count over an interval as a decimal rate: 2,500,000 bytes in 1000 ms give
     * '2.50 MB/s', 1500 give '1.5 KB/s', 800 give '800 B/s'. Non-positive bytes give an empty
     * string and a non-positive interval '0 B/s'. Units step at 1000, not 1024.
     */
    private String formatedSpeed(long bytes, long elapsed_milli) {
        String str = "";
        if (elapsed_milli <= 0) {
            str = "0 B/s";
        } else if (bytes <= 0) {
            str = "";
        } else {
            float bytes_per_sec = ((float) bytes) * 1000.f / elapsed_milli;
            if (bytes_per_sec >= 1000 * 1000) {
                str = String.format(Locale.US, "%.2f MB/s", bytes_per_sec / 1000 / 1000);
            } else if (bytes_per_sec >= 1000) {
                str = String.format(Locale.US, "%.1f KB/s", bytes_per_sec / 1000);
            } else {
                str = String.format(Locale.US, "%d B/s", (long) bytes_per_sec);
            }
        }
        return str;
    }

}
