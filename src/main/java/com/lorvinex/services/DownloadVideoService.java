/*
 * Runs the video download queue in the background and keeps three views of it in step: an ordered
 * in-memory map of entries keyed by video id, a DownloadVideoManager that does the transfers, and
 * the DownLoadModel database, with every change also posted on EventBus. Callers use the static
 * helpers, which send intents; onStartCommand passes them to handleDownloadAction, which changes
 * the map and the manager. The manager reports back through mDownloadTasksListener, which updates
 * the entry, posts an event and queues a database write on one shared single-thread executor.
 * Large batches arrive as 50-item chunks held in mDownloadTasks' temp buffer until the chunk
 * flagged as the end. Network changes and SD card events can stop every task or rebuild the queue
 * from the database.
 */
package com.lorvinex.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lorvinex.broadcast.NetStateBroadcast;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.download.DownloadVideoManagerImpl;
import com.lorvinex.download.exceptions.CreateDownloadFileException;
import com.lorvinex.download.exceptions.SourceInvalidException;
import com.lorvinex.download.interfaces.DownloadVideoManager;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.event.DownloadEventMessage;
import com.lorvinex.entity.event.SdcardStatusEventMessage;
import com.lorvinex.file.RootFile;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.tools.L;
import com.lorvinex.tools.LinkedSparseArray;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.ttkvod.play.concat.DurationReader;
import com.lorvinex.ttkvod.setting.SettingActivity;

import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * 功能：后台下载视频的服务：具有：添加任务，删除任务
 * <ol>
 * <li>添加任务：调用addDownloadTasks方法，不需要再启动service了</li>
 * <li>删除任务：调用cancleDownloadTasks方法，不需要再启动service了</li>
 * <li>停止所有任务：调用stopAllTask，不需要再启动service了</li>
 * <li>开始所有任务：调用startAllTask，不需要再启动service了</li>
 * </ol>
 */
public class DownloadVideoService extends Service {

    /**
     * 启动下载服务
     */
    public static final String ACTION_START_SERVICE = "com.lanfanqie.video.start_download_service";
    /**
     * 添加下载任务
     */
    public static final String ACTION_ADD_DOWNLOAD_TASK = "com.lanfanqie.video.add_download_task";
    /**
     * 开始单个下载任务
     */
    public static final String ACTION_START_DOWNLOAD_TASK = "com.lanfanqie.video.start_download_task";
    /**
     * 停止单个下载任务
     */
    public static final String ACTION_STOP_DOWNLOAD_TASK = "com.lanfanqie.video.stop_download_task";

    /**
     * 移除下载任务
     */
    public static final String ACTION_REMOVE_DOWNLOAD_TASK = "com.lanfanqie.video.remove_download_task";

    /**
     * 单个下载开始
     */
    public static final String ACTION_DOWNLOAD_START = "com.lanfanqie.video.download_start";
    /**
     * 停止下载
     */
    public static final String ACTION_DOWNLOAD_STOP = "com.lanfanqie.video.download_stop";
    /**
     * 下载准备中
     */
    public static final String ACTION_DOWNLOAD_PREPARE = "com.lanfanqie.video.download_prepare";

    /**
     * 下载出错
     */
    public static final String ACTION_DOWNLOAD_ERROR = "com.lanfanqie.video.download_error";
    /**
     * 清理所有的缓存任务
     */
    public static final String ACTION_CLEAN_TASK = "com.lanfanqie.video.clean_download_task";
    /**
     * 单个任务的Extra键，值为Download
     * <ul>
     * <li>用法：intent.putExtra(EXTRA_DOWNLOAD, download);</li>
     * </ul>
     */
    public static final String EXTRA_DOWNLOAD = "entity_download";
    /**
     * 一批任务的Extra键，值为ArrayList&lt;Download&gt;
     * <ul>
     * <li>用法：intent.putExtra(EXTRA_DOWNLOADS, downloads);</li>
     * </ul>
     */
    public static final String EXTRA_DOWNLOADS = "entity_downloads";
    /**
     * Ordered by insertion and keyed by video id; valueAt(0) picks the task to auto-start, and
     * onTaskInvalid re-inserts at a saved index to keep an entry's place. Listener callbacks act
     * only on ids present here, so completion, cancel and the SD card reset silence later
     * callbacks by removing entries.
     */
    private LinkedSparseArray<Download> mDownloads;
    /**
     * Replaced with a fresh instance in onSdcardStatusEvent, so never cache this reference
     * elsewhere.
     */
    private DownloadVideoManager mDownloadVideoManager;
    private DownLoadModel mDownloadModel;
    /**
     * Created in onCreate, so it posts to the thread that runs onCreate; runnables from the
     * database thread use it to come back before touching the map or the manager.
     */
    private Handler mHandler;


    private static final String TAG = "DownloadVideoService";


    /**
     * Shared by the add and remove paths: chunks pile up here until one arrives with the block-end
     * flag, then the whole batch is processed and the list is cleared. A batch's chunks are
     * expected to arrive with no chunk of the other kind in between.
     */
    private List<Download> mTempDownloadList = new ArrayList<Download>();
    /**
     * Read in onCreate, then kept current by mNetStateListener; used by isCanStartDownload and by
     * the auto-start in quaryLoadingTaskAndStart.
     */
    private boolean isNetWifi;
    private NetStateBroadcast mNetBroadcast;

    /**
     * Built in onCreate over a single-thread pool; every database write in this class goes through
     * it, so writes land in the order they were queued.
     */
    private AsyncExecutor mAsyncExecutor;
    /**
     * Each callback follows the same steps: look up the entry by id, change its in-memory state,
     * post an event, then queue the database write. The event goes out before the row is written,
     * so subscribers can see a state that is not yet stored.
     */
    private DownloadVideoManager.DownloadTasksListener mDownloadTasksListener = new DownloadVideoManager.DownloadTasksListener() {


        @Override
        public void onTaskPrepare(final int vid) {
            // Ids missing from the map are ignored, which covers tasks already cancelled or
            // finished and callbacks arriving after the entry was removed.
            Download download = mDownloads.get(vid);
            if (download != null) {
                // 6：准备中
                download.setState(DownLoadModel.DOWNLOAD_STATE_PREPARE);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_PREPARE, download));
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        // The stored 6 is the same "preparing" state set on the entry above.
                        mDownloadModel.updateDownloadState(vid, 6);
                    }
                });
            }
        }

        @Override
        public void onTaskStart(final int vid) {
            Download download = mDownloads.get(vid);
            if (download != null) {
                // 2：下载中
                download.setState(DownLoadModel.DOWNLOAD_STATE_DOWNLOADING);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_START, download));
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        mDownloadModel.updateDownloadState(vid, 2);
                    }
                });
            }
        }

        @Override
        public void onTaskStop(final int vid) {
            Download download = mDownloads.get(vid);
            if (download != null) {
                // 3：已暂停
                download.setState(DownLoadModel.DOWNLOAD_STATE_STOP);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_STOP, download));
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        mDownloadModel.updateDownloadState(vid, 3);
                    }
                });
            }

        }

        @Override
        public void onTaskProgerss(final int vid, long currentsize, final long totlesize, int scale) {
            Download download = mDownloads.get(vid);
            if (download != null) {
                download.setCurrentSize(currentsize);
                download.setTotleSize(totlesize);
                download.setScale(scale);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_PUBLISH_PROGRESS, download));
                // 更新到数据库
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        mDownloadModel.updateProgress(vid, totlesize, currentsize, scale);
                    }
                });
            }

        }

        @Override
        public void onTaskComplete(final int vid) {
            // The entry leaves the map first, so any later callback for this id does nothing. The
            // database then gets state 5, after which the cached file is checked. An invalid file
            // loses its row and its directory, and the ACTION_FILE_ERROR event and the message are
            // sent on the handler's thread.
            Download download = mDownloads.get(vid);
            if (download != null) {
                mDownloads.remove(vid);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_COMPLETE, download));
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        // 5：下载完成
                        mDownloadModel.updateDownloadState(vid, 5);

                        //检测下载的本地文件是否是有效的视频
                        if (!VideoCacheUtil.isVideoFile(vid)) {
                            //删除数据库信息
                            mDownloadModel.deleteByVideoId(vid);
                            //删除文件
                            VideoCacheUtil.deleteVideoDir(vid);
                            // This runs on the database thread, so the event and the user message
                            // are handed back through mHandler.
                            mHandler.post(new Runnable() {

                                public void run() {
                                    //同步删除一次
                                    EventBus.getDefault().post(newEventMessage(ACTION_FILE_ERROR, download));
                                    //提示用户
                                    TTKVodConfig.showMsg("无效的视频文件，已删除");
                                }
                            });
                        }

                    }
                });
                // makeOne runs on its own AsyncExecutor.create() pool, not the single database
                // thread, so it is not ordered after the validity check queued above.
                makeOne(vid);
            }

        }

        @Override
        public void onTaskInvalid(final int vid, final int newVid) {
            // 资源失效的情况，用source没用，需要重新获取source
            Download download = mDownloads.get(vid);
            if (download != null) {
                EventBus.getDefault()
                        .post(newEventMessage(ACTION_DOWNLOAD_SOURCE_CHANGED,
                                download.clone(), newVid));
                // The index has to be read before remove, because the old key is gone afterwards;
                // re-inserting at it keeps the task's place in the queue.
                int index = mDownloads.indexOfKey(vid);
                download.setVideoId(newVid);
                mDownloads.remove(vid);
                mDownloads.put(newVid, download, index);

                VideoCacheUtil.deleteVideoDir(vid);
                // 更新数据库
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        mDownloadModel.deleteByVideoId(vid);
                        mDownloadModel.insertDownload(download);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadVideoManager.resumeTask();
                            }
                        });
                    }
                });
            }
        }

        // Returns false for the listed network, file-creation and URL exception types and true for
        // any other, for example IllegalStateException gives true while SocketTimeoutException
        // gives false.
        private boolean checkSendRemoteLog(Exception e) {
            return !(e instanceof SocketException)
                    && !(e instanceof ProtocolException)
                    && !(e instanceof SocketTimeoutException)
                    && !(e instanceof CreateDownloadFileException)
                    && !(e instanceof MalformedURLException);
        }

        @Override
        public void onTaskError(final int vid, Exception e) {
            Download download = mDownloads.get(vid);
            if (download != null) {

                // The extra text is added in a space-separated form only when getEextra() is
                // non-empty; the full stack trace is part of the message.
                String msg = "<" + download.getVideoName()
                        + (TextUtils.isEmpty(download.getEextra()) ? "" : (" " + download.getEextra()))
                        + ">下载出错,  "
                        + "videoID -- " + download.getVideoId()
                        + ",   出错原因："
                        + e.getMessage()
                        + ",   堆栈信息："
                        + Log.getStackTraceString(e);
                L.e(TAG, msg, e);
                // 4：下载出错
                download.setState(DownLoadModel.DOWNLOAD_STATE_ERROR);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_ERROR, download));
                // Only two cases show a message: an invalid source, and a file-creation failure
                // while TTKVodConfig.isCacheVideoRemovedSD() is true; any other error changes
                // state silently.
                if (e instanceof SourceInvalidException) {
                    TTKVodConfig.showMsg("资源已失效，下载失败");
                } else if (e instanceof CreateDownloadFileException && TTKVodConfig.isCacheVideoRemovedSD()) {
                    TTKVodConfig.showMsg("SD卡异常，请检查后重试");
                }

                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        mDownloadModel.updateDownloadState(vid, 4);
                    }
                });
            }

        }

        // Does nothing here; cancleDonwloadTask updates the map, the database and the events
        // itself.
        @Override
        public void onTaskRemoved(int vid) {

        }

        @Override
        public void onTaskWaiting(final int vid) {
            Download download = mDownloads.get(vid);
            if (download != null) {
                // 1：等待中
                download.setState(DownLoadModel.DOWNLOAD_STATE_WAITING);
                EventBus.getDefault().post(newEventMessage(ACTION_DOWNLOAD_WAITING, download));
                mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        mDownloadModel.updateDownloadState(vid, 1);
                    }
                });
            }
        }
    };

    /**
     * 添加下载任务开始下载
     *
     * @param context
     * @param downloadList 要下载的列表 List< Download>
     */
    public static void addDownloadTasks(Context context, List<Download> downloadList) {
        // Sends one intent per 50 items, flagging only the last one as block end. With 120 items,
        // sends happen at i=49 and i=99 with 50 items each and the flag false, then at i=119 with
        // 20 items and the flag true. With exactly 50 items the single send at i=49 carries the
        // flag true. Empty or null input sends nothing.
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        ArrayList<Download> list = new ArrayList<Download>();
        for (int i = 0; i < downloadList.size(); i++) {
            // Changes the caller's own Download objects before they are copied into the intent.
            downloadList.get(i).setSdCache(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0);
            list.add(downloadList.get(i));
            // A send happens when the chunk is full or the input ends; the list is replaced right
            // after a full chunk, so no item goes out twice.
            if ((i > 0 && (i + 1) % BLOCK_DATA_COUNT == 0) || i == downloadList.size() - 1) {
                Intent intent = new Intent(context, DownloadVideoService.class);
                intent.setAction(ACTION_ADD_DOWNLOAD_TASKS);
                intent.putExtra(EXTRA_DOWNLOADS, list);
                intent.putExtra(EXTRA_IS_BLOCK_END, i == downloadList.size() - 1);
                context.startService(intent);
            }
            if ((i + 1) % BLOCK_DATA_COUNT == 0) {
                list = new ArrayList<Download>();
            }
        }
    }

    /**
     * Caps how many Download objects travel in one intent extra, keeping each serialized extra
     * bounded.
     */
    private static final int BLOCK_DATA_COUNT = 50;
    /**
     * The receiving side reads this with a default of true, so an intent without it is handled as
     * a whole batch at once.
     */
    public static final String EXTRA_IS_BLOCK_END = "is_block_end";

    public static final String ACTION_FILE_ERROR = "com.lanfanqie.video.file_error";

    /**
     * 取消列表中的下载任务
     *
     * @param context
     * @param list
     */
    public static void cancleDownloadTasks(Context context, List<Download> list) {
        // Same 50-per-intent chunking and block-end flag as addDownloadTasks, sent with the remove
        // action.
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<Download> downloads = new ArrayList<Download>();
        for (int i = 0; i < list.size(); i++) {
            downloads.add(list.get(i));
            if ((i > 0 && (i + 1) % BLOCK_DATA_COUNT == 0) || i == list.size() - 1) {
                Intent intent = new Intent(context, DownloadVideoService.class);
                intent.setAction(ACTION_REMOVE_DOWNLOAD_TASKS);
                intent.putExtra(EXTRA_DOWNLOADS, downloads);
                intent.putExtra(EXTRA_IS_BLOCK_END, i == list.size() - 1);
                context.startService(intent);
            }
            if ((i + 1) % BLOCK_DATA_COUNT == 0) {
                downloads = new ArrayList<Download>();
            }
        }
    }

    /**
     * 所有任务停止，替换所有的状态
     *
     * @param context
     * @param list
     */
    public static void stopAllTask(Context context, List<Download> list) {
        // The intent is only queued here; the caller's list is marked stopped right away, so a UI
        // shows the change before the service has acted.
        Intent intent = new Intent(context, DownloadVideoService.class);
        intent.setAction(ACTION_STOP_All_TASK);
        context.startService(intent);
        if (list != null) {
            for (Download download : list) {
                download.setState(DownLoadModel.DOWNLOAD_STATE_STOP);
            }
        }
    }

    /**
     * 所有任务开始，替换所有的状态
     *
     * @param context
     * @param list
     */
    public static void startAllTask(Context context, List<Download> list) {
        // The caller's list is marked waiting even when the service will instead stop every task
        // because the network rule forbids downloading.
        Intent intent = new Intent(context, DownloadVideoService.class);
        intent.setAction(ACTION_START_ALL_TASK);
        context.startService(intent);
        if (list != null) {
            for (Download download : list) {
                download.setState(DownLoadModel.DOWNLOAD_STATE_WAITING);
            }
        }
    }

    /**
     * 所有任务开始
     */
    public static final String ACTION_START_ALL_TASK = "com.lanfanqie.video.start_all_download_task";
    /**
     * 所有任务停止
     */
    public static final String ACTION_STOP_All_TASK = "com.lanfanqie.video.stop_all_download_task";


    /**
     * 添加一批下载任务
     */
    public static final String ACTION_ADD_DOWNLOAD_TASKS = "com.lanfanqie.video.add_download_tasks";

    /**
     * 添加完成
     */
    public static final String ACTION_DOWNLOAD_ADD_TASK_FINISH = "com.lanfanqie.video.download_add_task_finish";

    /**
     * 将要下载：等待
     */
    public static final String ACTION_DOWNLOAD_WAITING = "com.lanfanqie.video.download_waiting";

    /**
     * 移除一批任务
     */
    public static final String ACTION_REMOVE_DOWNLOAD_TASKS = "com.lanfanqie.video.remove_download_tasks";
    /**
     * 移除一些任务
     */
    public static final String ACTION_REMOVE_SOME_TASK = "com.lanfanqie.video.remove_some_task";
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.lanfanqie.video.download_complete";
    /**
     * 发布下载进度
     */
    public static final String ACTION_DOWNLOAD_PUBLISH_PROGRESS = "com.lanfanqie.video.download_publish_progress";
    /**
     * 任务被移出
     */
    public static final String ACTION_DOWNLOAD_CANCLE = "com.lanfanqie.video.download_cancle";
    /**
     * 任务资源发生改变：原任务的视频ID被替换为新的视频ID
     */
    public static final String ACTION_DOWNLOAD_SOURCE_CHANGED = "com.lanfanqie.video.download_source_changed";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is set before any task is added, so the manager's first callbacks already
        // reach the map.
        mDownloads = new LinkedSparseArray<Download>();
        mDownloadVideoManager = new DownloadVideoManagerImpl();
        mDownloadVideoManager.setDownloadTasksListener(mDownloadTasksListener);
        mDownloadModel = new DownLoadModel(this);
        mHandler = new Handler();
        isNetWifi = CheckNetState.isWifi(this);
        // Requires the application object to be a TTKApplication; its shared receiver reports
        // network changes here until onDestroy removes the listener.
        mNetBroadcast = ((TTKApplication) getApplication()).netStateReceiver;
        mNetBroadcast.setOnSocketConncetingListener(mNetStateListener);
        // All database writes go through this one thread, so they apply in the order the
        // events came (a pause written before a late "downloading" would be lost otherwise).
        // Its thread ends when idle, and a late callback after onDestroy still runs.
        ThreadPoolExecutor dbExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        dbExecutor.allowCoreThreadTimeOut(true);
        mAsyncExecutor = AsyncExecutor
                .builder()
                .threadPool(dbExecutor)
                .build();
        // Has to follow the executor and handler setup, since it uses both.
        quaryLoadingTaskAndStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Switching to a non-wifi network stops everything unless the non-wifi setting allows it.
     * Moving back to wifi only updates the flag and restarts nothing. onDisConnect does nothing.
     */
    private NetStateBroadcast.OnSocketConncetingListener mNetStateListener = new NetStateBroadcast.OnSocketConncetingListener() {
        @Override
        public void onDisConnect() {

        }

        @Override
        public void onConnecting(boolean isWIFI) {
            if (!isWIFI) {
                if (!SettingActivity.isUnWIFICache()) {
                    stopAllDownloadTask();
                }
            }
            isNetWifi = isWIFI;
        }
    };

    /**
     * 从数据库中查询未完成的任务并加入下载队列
     */
    private void quaryLoadingTaskAndStart() {
        // Loads unfinished rows on the database thread, then adds them to the map and the manager
        // on the handler's thread. The first queued task starts only on wifi with auto-download on
        // and no task running. Otherwise every entry is stopped and written as state 3. An empty
        // result changes nothing.
        mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {

            @Override
            public void run() throws Exception {
                final List<Download> list = mDownloadModel.findLoadingDownload();
                if (list == null || list.size() == 0) {
                    return;
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        for (Download download : list) {
                            mDownloads.put(download.getVideoId(), download);
                        }
                        mDownloadVideoManager.addTasks(list);
                        if (isNetWifi && SettingActivity.isWIFIAutoDown()) {
                            if (mDownloadVideoManager.getLoadingTask() < 0 && mDownloadVideoManager.getTaskSize() > 0) {
                                // valueAt(0) is the first entry in map order, which may be an
                                // older entry rather than one just loaded.
                                mDownloadVideoManager.startTask(
                                        mDownloads.valueAt(0), false);
                            }
                        } else {
                            stopAllDownloadTask();
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloading is allowed on wifi, or on any network when the non-wifi setting is on.
     */
    private boolean isCanStartDownload() {
        return isNetWifi || SettingActivity.isUnWIFICache();
    }

    /**
     * 处理传入的下载相关动作
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after killing it; nothing is
        // dispatched then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }
        handleDownloadAction(action, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Actions not listed here, such as ACTION_START_SERVICE or ACTION_ADD_DOWNLOAD_TASK, only get
     * the service created and otherwise do nothing.
     */
    private void handleDownloadAction(String action, Intent intent) {
        switch (action) {
            case ACTION_START_DOWNLOAD_TASK:
                // The intent holds a deserialized copy; only its id is used, to find the map's own
                // instance, which the callbacks update.
                Download download = (Download) intent.getSerializableExtra(EXTRA_DOWNLOAD);
                startDownloadTask(download);
                break;
            case ACTION_STOP_DOWNLOAD_TASK:
                download = (Download) intent.getSerializableExtra(EXTRA_DOWNLOAD);
                stopDownloadTask(download);
                break;
            case ACTION_ADD_DOWNLOAD_TASKS: {
                @SuppressWarnings("unchecked")
                ArrayList<Download> downloads = (ArrayList<Download>) intent
                        .getSerializableExtra(EXTRA_DOWNLOADS);
                // The default of true makes an unflagged intent be handled as a complete batch.
                boolean isBlockEnd = intent.getBooleanExtra(EXTRA_IS_BLOCK_END, true);
                addDownloadTasks(downloads, isBlockEnd);
                break;
            }
            case ACTION_REMOVE_DOWNLOAD_TASKS: {
                @SuppressWarnings("unchecked")
                ArrayList<Download> downloads = (ArrayList<Download>) intent
                        .getSerializableExtra(EXTRA_DOWNLOADS);
                boolean isBlockEnd = intent.getBooleanExtra(EXTRA_IS_BLOCK_END, true);
                cancleDonwloadTask(downloads, isBlockEnd);
                break;
            }
            case ACTION_STOP_All_TASK:
                stopAllDownloadTask();
                break;
            case ACTION_START_ALL_TASK:
                startAllDownloadTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queues state-3 writes for every entry before the service goes away; they run on the
        // executor afterwards.
        stopAllDownloadTask();
        mNetBroadcast.removeOnSocketConncetingListener(mNetStateListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only when the cache is on the SD card and the card is no longer mounted. The listener
     * is detached first, so the old manager's stop callbacks leave the map alone. Then the map is
     * cleared, a new manager is wired up and the queue is reloaded. The reload query is queued
     * after the state-3 writes from stopAllDownloadTask, so it reads them.
     */
    @Subscribe
    public void onSdcardStatusEvent(SdcardStatusEventMessage e) {
        if (e.isCacheInSdcard && !e.isSdcardMounted) {
            //停止所有任务
            mDownloadVideoManager.setDownloadTasksListener(null);
            stopAllDownloadTask();
            mDownloads.clear();
            mDownloadVideoManager = new DownloadVideoManagerImpl();
            mDownloadVideoManager.setDownloadTasksListener(mDownloadTasksListener);
            //重新查询正在缓存的任务
            quaryLoadingTaskAndStart();
        }
    }

    /**
     * Non-final chunks are only buffered. On the block-end chunk every buffered entry is offered
     * to the manager, and only accepted ones are stored. After the insert, the first queued task
     * is started if none is running, and ACTION_DOWNLOAD_ADD_TASK_FINISH is posted on the
     * handler's thread.
     */
    private void addDownloadTasks(List<Download> downloads, boolean isBlockEnd) {
        if (downloads == null || downloads.size() == 0) {
            return;
        }
        if (isBlockEnd) {
            mTempDownloadList.addAll(downloads);
            // 记录成功加入队列的任务
            final List<Download> succeedList = new ArrayList<Download>();
            for (Download download : mTempDownloadList) {
                // The entry goes into mDownloads before addTask, so any listener callback the
                // manager makes during addTask can find it. If the manager rejects the task, the
                // earlier entry is put back, or the entry is removed when there was none.
                Download existing = mDownloads.get(download.getVideoId());
                mDownloads.put(download.getVideoId(), download);
                if (mDownloadVideoManager.addTask(download)) {
                    succeedList.add(download);
                } else if (existing != null) {
                    mDownloads.put(download.getVideoId(), existing);
                } else {
                    mDownloads.remove(download.getVideoId());
                }
            }
            // Clearing here starts the next batch empty; succeedList keeps its own references for
            // the later insert.
            mTempDownloadList.clear();
            mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {

                @Override
                public void run() {
                    mDownloadModel.insertDownloads(succeedList);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Starting only after insertDownloads has run means the state writes
                            // queued by the task's callbacks come after its row exists.
                            if (mDownloadVideoManager.getLoadingTask() < 0 && mDownloadVideoManager.getTaskSize() > 0) {
                                mDownloadVideoManager.startTask(
                                        mDownloads.valueAt(0), false);
                            }
                            // Carries no download; the -1 fills the new-id slot that only a source
                            // change uses.
                            EventBus.getDefault()
                                    .post(newEventMessage(
                                            ACTION_DOWNLOAD_ADD_TASK_FINISH,
                                            null, -1));
                        }
                    });
                }
            });
        } else {
            // 分块传入时先缓存，等最后一块到达再统一处理
            mTempDownloadList.addAll(downloads);
        }

    }

    /**
     * When downloading is not allowed, the entry goes straight through onTaskStop, so it is marked
     * paused, an event is posted and state 3 is stored. Ids not in the map are ignored.
     */
    private void startDownloadTask(Download download) {
        if (download != null) {
            Download dl = mDownloads.get(download.getVideoId());
            if (dl != null) {
                if (isCanStartDownload()) {
                    mDownloadVideoManager.startTask(dl, false);
                } else {
                    mDownloadTasksListener.onTaskStop(dl.getVideoId());
                }
            }

        }
    }

    private void stopDownloadTask(Download download) {
        if (download != null) {
            Download dl = mDownloads.get(download.getVideoId());
            if (dl != null) {
                mDownloadVideoManager.stopTask(dl, true);
            }
        }
    }

    /**
     * 移除任务
     */
    private void cancleDonwloadTask(final List<Download> downloads, boolean isBlockEnd) {
        // Works on the whole buffered batch at block end: the manager drops the tasks, the map
        // entries go, then the database rows are deleted and ACTION_DOWNLOAD_CANCLE is posted.
        // That event is posted from the database thread, so subscribers in EventBus's default mode
        // run there.
        if (downloads == null || downloads.size() == 0) {
            return;
        }
        if (isBlockEnd) {
            mTempDownloadList.addAll(downloads);
            // 移除内存任务
            mDownloadVideoManager.removeTasks(mTempDownloadList);
            // A separate copy is needed because the buffer is cleared right away while the
            // runnable runs later.
            final List<Download> threadList = new ArrayList<Download>();
            for (int i = 0; i < mTempDownloadList.size(); i++) {
                mDownloads.remove(mTempDownloadList.get(i).getVideoId());
                threadList.add(mTempDownloadList.get(i));
            }
            mTempDownloadList.clear();
            mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {

                @Override
                public void run() throws Exception {
                    List<Integer> videoIds = new ArrayList<Integer>();
                    for (Download download : threadList) {
                        videoIds.add(download.getVideoId());
                    }
                    mDownloadModel.deleteVideos(videoIds);
                    EventBus.getDefault().post(
                            newEventMessage(ACTION_DOWNLOAD_CANCLE, threadList));

                }

            });
        } else {
            mTempDownloadList.addAll(downloads);
        }
    }

    /**
     * The state-3 rows are taken from the map as it is now and queued before the manager stops, so
     * onTaskStop callbacks from stopAllTask queue their writes after these. An empty map still
     * queues an empty update.
     */
    private void stopAllDownloadTask() {
        final List<ContentValues> downloads = new ArrayList<ContentValues>();
        for (int i = 0; i < mDownloads.size(); i++) {
            ContentValues c = new ContentValues();
            c.put("video_id", mDownloads.valueAt(i).getVideoId());
            c.put("state", 3);
            downloads.add(c);
        }
        mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {

            @Override
            public void run() throws Exception {
                mDownloadModel.updateDownloadsState(downloads);
            }

        });
        mDownloadVideoManager.stopAllTask();
    }

    /**
     * 允许下载时继续所有任务，否则全部置为暂停
     */
    private void startAllDownloadTask() {
        // Either marks every entry waiting (1) and starts all, or, when downloading is not
        // allowed, does the same as stopAllDownloadTask, writing 3 and stopping all.
        if (isCanStartDownload()) {
            final List<ContentValues> downloads = new ArrayList<ContentValues>();
            for (int i = 0; i < mDownloads.size(); i++) {
                ContentValues c = new ContentValues();
                c.put("video_id", mDownloads.valueAt(i).getVideoId());
                c.put("state", 1);
                downloads.add(c);
            }
            mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {

                @Override
                public void run() throws Exception {
                    mDownloadModel.updateDownloadsState(downloads);
                }

            });
            mDownloadVideoManager.startAllTask();
        } else {
            final List<ContentValues> downloads = new ArrayList<ContentValues>();
            for (int i = 0; i < mDownloads.size(); i++) {
                ContentValues c = new ContentValues();
                c.put("video_id", mDownloads.valueAt(i).getVideoId());
                c.put("state", 3);
                downloads.add(c);
            }
            mAsyncExecutor.execute(new AsyncExecutor.RunnableEx() {

                @Override
                public void run() throws Exception {
                    mDownloadModel.updateDownloadsState(downloads);
                }

            });
            mDownloadVideoManager.stopAllTask();
        }

    }

    /**
     * List form, used for the cancel event; the single-download slot is null.
     */
    private DownloadEventMessage newEventMessage(String action, List<Download> downloads) {
        return new DownloadEventMessage(action, null, downloads);
    }

    /**
     * Single-download form; the list slot is null.
     */
    private DownloadEventMessage newEventMessage(String action, Download download) {
        return new DownloadEventMessage(action, download, null);
    }

    /**
     * @param newVideoId 资源失效时替换后的新视频ID
     */
    private DownloadEventMessage newEventMessage(String action, Download download, int newVideoId) {
        // Used for source changes and the add-finished event; mNewVideoId is set after
        // construction because the constructor has no slot for it.
        DownloadEventMessage event = new DownloadEventMessage(action, download, null);
        event.mNewVideoId = newVideoId;
        return event;
    }

    /**
     * 用DurationReader处理已缓存完成的视频分段
     *
     * @param videoId
     */
    private void makeOne(final int videoId) {
        // Runs on its own AsyncExecutor.create() pool, not on the database thread.
        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

            public void run() {
                //得到缓存的视频地址
                final String[] paths = VideoCacheUtil.getCacheVideoPaths(videoId);

                System.out.println("makeOne paths vid = 2612833 " + videoId);
                // The saved object from the duration directory, file "d" + id + ".txt", is cast
                // unchecked to a list of integers and passed to the reader.
                List<Integer> mTsProgressList = (List<Integer>) RootFile.readObject(RootFile.getDurationFiles().getPath() + "/" + "d" + videoId + ".txt");

                DurationReader mTsDurationReader = new DurationReader(DownloadVideoService.this, mTsProgressList);

                // The reader is given the cached paths and started only when it returns null for
                // the first path; otherwise nothing more happens.
                if (mTsDurationReader.getPath(paths[0]) == null) {
                    mTsDurationReader.setUrls(paths);
                    mTsDurationReader.setOnCompleteListener(new DurationReader.OnReadCompleteListener() {

                        @Override
                        public void onComplete(String path, String dur) {
                            System.out.println("makeOne paths onComplete vid = " + videoId);
                        }
                    });
                    mTsDurationReader.start();
                }
            }
        });
    }
}
