/*
 * Shows the user's offline video cache as one summary row for unfinished downloads plus one row
 * per movie with finished videos, and handles opening, playing and deleting them. On create, a
 * background HandlerThread reads every download record, splits it into unfinished and complete,
 * and groups the complete ones by movie id; the UI thread then builds the adapter and subscribes
 * to EventBus. Download events later patch mCachingList, mCachingBean and mCompleteList in place,
 * and deletions query and remove records on the background thread. The adapter is given
 * mCachingBean and mCompleteList, and an observer toggles the empty view whenever the adapter
 * reports a change.
 */
package com.lorvinex.ttkvod.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.History;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.event.DownloadEventMessage;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.Pair;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.play.VideoActivity;
import com.lorvinex.view.DividerItemDecoration;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCacheActivity extends BaseActivity {
    private static final String TAG = "MyCacheActivity";
    private MyCacheAdapter mAdapter;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Unfinished downloads keyed by video id; a later record with the same video id replaces the
     * earlier one.
     */
    private SparseArray<Download> mCachingList = new SparseArray<>();
    /**
     * Complete rows keyed by movie id, one CacheBean per movie; it stays null until
     * dealWithCacheBean first runs, so itemUpdate and onClickEdit check for null.
     */
    private SparseArray<CacheBean> mCompleteList;
    /**
     * Summary row for all unfinished downloads, or null when there are none; its caching count is
     * the size of the unfinished set when it was built.
     */
    private CacheBean mCachingBean;
    /**
     * Set in onDestroy so the UI-thread step after the background load does nothing once the
     * activity is gone.
     */
    private boolean mDestroyed;

    @BindView(R.id.list_view)
    RecyclerView mListView;
    @BindView(R.id.view_cache_delete)
    RelativeLayout mCacheDeleteView;
    @BindView(R.id.btn_delete)
    Button mDeleteBtn;
    @BindView(R.id.tv_edit)
    TextView mEditText;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private static final int REQ_CODE_CACHING = 1;
    private static final int REQ_CODE_COMPLETE = 2;

    /**
     * Runs on the main thread, so it can touch the lists and adapter directly; it is only
     * registered after initListView, so mAdapter and mCompleteList are set by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadEvent(DownloadEventMessage message) {
        Log.d(TAG, "handleDownloadEvent");
        String action = message.mAction;
        if (handleDownloadAction(action)) {
            Download download = message.mDownload;
            if (download != null) {
                switch (action) {
                    case "com.lanfanqie.video.download_prepare":
                    case "com.lanfanqie.video.download_stop":
                        // Prepare and stop both upsert the download and make it the summary row,
                        // e.g. two queued videos plus a new one give a row showing 3.
                        mCachingList.put(download.getVideoId(), download);
                        mCachingBean = makeLoadingBean(download, mCachingList.size());
                        mAdapter.setCachingBean(mCachingBean);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case "com.lanfanqie.video.download_complete":
                        mCachingList.delete(download.getVideoId());
                        // SparseArray keeps its keys sorted, so valueAt(0) is the unfinished
                        // download with the lowest video id; with none left the summary row
                        // disappears.
                        mCachingBean = mCachingList.size() > 0
                                ? makeLoadingBean(mCachingList.valueAt(0), mCachingList.size()) : null;
                        mAdapter.setCachingBean(mCachingBean);

                        // A movie's first finished video creates its row with count 1 and that
                        // video's id; each later one only raises the count, e.g. from 1 to 2,
                        // keeping the first video's id and details.
                        CacheBean completeBean = mCompleteList.get(download.getMovieId());
                        if (completeBean == null) {
                            completeBean = makeCompleteBean(download.getMovieId(), download, 1);
                            mCompleteList.put(completeBean.getMovieId(), completeBean);
                        } else {
                            completeBean.setCompleteNum(completeBean.getCompleteNum() + 1);
                        }

                        mAdapter.notifyDataSetChanged();
                        break;
                    case "com.lanfanqie.video.download_source_changed":
                        // The record keeps its object but is re-keyed under the new video id
                        // carried in the message.
                        Download changedDownload = mCachingList.get(download.getVideoId());
                        changedDownload.setVideoId(message.mNewVideoId);
                        mCachingList.remove(download.getVideoId());
                        mCachingList.put(changedDownload.getVideoId(), changedDownload);
                        mCachingBean = makeLoadingBean(download, mCachingList.size());
                        mAdapter.setCachingBean(mCachingBean);
                        mAdapter.notifyDataSetChanged();
                        break;
                    // A file error only drops the record; the summary row and adapter are left as
                    // they are until the next event or reload.
                    case "com.lanfanqie.video.file_error":
                        mCachingList.delete(download.getVideoId());
                        break;
                }
            }
        }
    }

    /**
     * Any other action, including null, is ignored by handleDownloadEvent.
     */
    private boolean handleDownloadAction(String action) {
        return "com.lanfanqie.video.download_stop".equals(action)
                || "com.lanfanqie.video.download_source_changed".equals(action)
                || "com.lanfanqie.video.file_error".equals(action)
                || "com.lanfanqie.video.download_complete".equals(action)
                || "com.lanfanqie.video.download_prepare".equals(action);
    }

    /**
     * Both notify paths recompute whether the list or the empty view is shown.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            itemUpdate();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            itemUpdate();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_cache;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty)).setText("没有缓存的视频");
        mCacheDeleteView.setVisibility(View.GONE);
    }

    @Override
    protected void initialize() {
        // Background looper for database and file work; it must exist before onCreate posts to
        // mHandler, and onDestroy quits it.
        mHandlerThread = new HandlerThread("MyCacheActivityThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database read runs off the main thread, and only the view setup returns to the UI
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load can finish after the activity is destroyed; building views or
                        // registering then would leave a subscription that onDestroy has already
                        // passed.
                        if (mDestroyed) {
                            return;
                        }
                        initListView();
                        // Registering after initListView means events never arrive while mAdapter
                        // is null.
                        registerReciver();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        mHandlerThread.quit();
        unregisterReciver();
        super.onDestroy();
    }

    private void registerReciver() {
        EventBus.getDefault().register(this);
    }

    private void unregisterReciver() {
        EventBus.getDefault().unregister(this);
    }

    private void initListView() {
        // Called again from onActivityResult; the divider is only added on the first call, so
        // dividers do not stack.
        boolean firstInit = mAdapter == null;
        // Each call makes a new adapter over the current mCachingBean and the same mCompleteList
        // object.
        mAdapter = new MyCacheAdapter(MyCacheActivity.this, mCachingBean, mCompleteList);
        mAdapter.registerAdapterDataObserver(mDataObserver);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter);
        if (firstInit) {
            mListView.addItemDecoration(new DividerItemDecoration(1));
        }
        mListView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setItemOnClickListener(new MyCacheAdapter.CacheItemOnClickListener() {
            @Override
            public void onCachingItemClick() {
                startActivityForResult(new Intent(MyCacheActivity.this, CachingActivity.class), REQ_CODE_CACHING);
            }

            @Override
            public void onCompleteItemClick(CacheBean bean) {
                // A movie with more than one video opens its per-video list; otherwise the row's
                // own video is played directly.
                if (TTKVodConfig.getVideoCount(bean.getMovieId()) > 1) {
                    Intent depIntent = new Intent(MyCacheActivity.this, CacheCompleteActivity.class);
                    MovieInfo movieInfo = new MovieInfo();
                    movieInfo.setId(bean.getMovieId());
                    movieInfo.setPic(bean.getMoviPic());
                    movieInfo.setName(bean.getMovieName());
                    movieInfo.setType(bean.getType());
                    depIntent.putExtra("movie_info", movieInfo);
                    startActivityForResult(depIntent, REQ_CODE_COMPLETE);
                } else {
                    playVideo(bean);
                }
            }

            @Override
            public void onItemChecked(boolean isChecked) {
                changeDeleteBtnState();
            }
        });
        itemUpdate();
    }

    private void itemUpdate() {
        // Empty only when there are no complete rows and no summary row.
        if ((mCompleteList == null || mCompleteList.size() == 0) && mCachingBean == null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the handler thread; unfinished records go straight through, while complete ones are
     * grouped by movie before the beans are built.
     */
    private void loadData() {
        DownLoadModel downloadModel = new DownLoadModel(this);
        List<Download> list = downloadModel.findAllDownload();
        Pair<List<Download>, List<Download>> pair = diffCachingWithComp(list);
        dealWithCacheBean(pair.getFirst(), filtrateComplete(pair.getSecond()));
    }

    /**
     * Anything whose state is not complete, such as prepare or downloading, counts as unfinished;
     * both lists keep the database order.
     */
    private Pair<List<Download>, List<Download>> diffCachingWithComp(List<Download> list) {
        List<Download> completeList = new ArrayList<>();
        List<Download> cachingList = new ArrayList<>();
        for (Download download : list) {
            if (download.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE) {
                completeList.add(download);
            } else {
                cachingList.add(download);
            }
        }
        completeList = filterRemovedVideo(completeList);

        return Pair.create(cachingList, completeList);
    }

    /**
     * Returns a new list holding every input record in the same order.
     */
    private List<Download> filterRemovedVideo(List<Download> list) {
        List<Download> result = new ArrayList<>();
        List<Integer> removedVid = new ArrayList<>();
        for (Download d : list) {
            result.add(d);
        }

        if (removedVid.size() > 0) {
            // 从数据库中删除记录
            int[] ids = new int[removedVid.size()];
            for (int i = 0; i < removedVid.size(); i++) {
                ids[i] = removedVid.get(i);
            }
            DownLoadModel downloadModel = new DownLoadModel(this);
            downloadModel.deleteByVideoIds(ids);
        }

        return result;
    }

    // 对下载完成的过滤整理
    private SparseArray<List<Download>> filtrateComplete(List<Download> list) {
        // Sorting brings records with the same movie id together, which the grouping loop below
        // relies on; e.g. movie ids 5, 3, 5 become 3, 5, 5.
        Collections.sort(list, new Comparator<Download>() {
            @Override
            public int compare(Download lhs, Download rhs) {
                return lhs.getMovieId() - rhs.getMovieId();
            }
        });
        SparseArray<List<Download>> result = new SparseArray<>();
        List<Download> temp = null;
        int lastId = -1;
        // A new group starts whenever the movie id differs from the previous one, so 3, 5, 5 gives
        // {3: [a], 5: [b, c]}; the start value -1 makes the first record open a group.
        for (Download download : list) {
            if (download.getMovieId() != lastId) {
                temp = new ArrayList<>();
                temp.add(download);
                result.put(download.getMovieId(), temp);
            } else {
                if (temp != null) {
                    temp.add(download);
                }
            }
            lastId = download.getMovieId();
        }
        return result;
    }

    /**
     * Clears and refills all three state fields, so leftovers from an earlier load never remain.
     */
    private void dealWithCacheBean(List<Download> caching, SparseArray<List<Download>> comp) {
        if (mCompleteList == null) {
            mCompleteList = new SparseArray<>();
        }
        mCompleteList.clear();
        mCachingList.clear();
        mCachingBean = null;

        for (Download download : caching) {
            mCachingList.put(download.getVideoId(), download);
            // If several records are prepare or downloading, the last one in list order becomes
            // the summary row.
            if (download.getState() == DownLoadModel.DOWNLOAD_STATE_PREPARE || download.getState() == DownLoadModel.DOWNLOAD_STATE_DOWNLOADING) {
                mCachingBean = makeLoadingBean(download, caching.size());
            }
        }
        // With none active, the first unfinished record stands in, still showing the full
        // unfinished count.
        if (mCachingBean == null && caching.size() > 0) {
            Download tmpDownload = caching.get(0);
            mCachingBean = makeLoadingBean(tmpDownload, caching.size());
        }

        for (int i = 0; i < comp.size(); i++) {
            List<Download> videoList = comp.valueAt(i);
            // Each movie's row takes its details from the first video of its group and its count
            // from the group size.
            CacheBean bean = makeCompleteBean(comp.keyAt(i), videoList.get(0), videoList.size());
            mCompleteList.put(bean.getMovieId(), bean);
        }
    }

    /**
     * No video id is set here; the summary row only counts unfinished downloads and opens
     * CachingActivity when clicked.
     */
    private CacheBean makeLoadingBean(Download download, int loadingnum) {
        CacheBean bean = new CacheBean();
        bean.setMovieId(download.getMovieId());
        bean.setMovieName(download.getVideoName());
        bean.setCachingNum(loadingnum);
        bean.setExtra(download.getEextra());
        bean.setType(download.getType());
        bean.setMoviPic(download.getPic());
        return bean;
    }

    /**
     * The video id set here is the one playVideo uses for rows of single-video movies.
     */
    private CacheBean makeCompleteBean(int movieId, Download download, int completeNum) {
        CacheBean bean = new CacheBean();
        bean.setMovieId(movieId);
        bean.setVideoId(download.getVideoId());
        bean.setType(download.getType());
        bean.setMovieName(download.getVideoName());
        bean.setCompleteNum(completeNum);
        // isWatch returns a number; any value above 0 counts as watched.
        bean.setWatch(download.isWatch() > 0);          // 0 未观看  1 观看
        bean.setSize(download.getTotleSize());
        bean.setMoviPic(download.getPic());
        return bean;
    }

    /**
     * Disabled with the plain label when nothing is selected; otherwise the label includes the
     * count, e.g. 3 selected rows put 3 in the button text.
     */
    private void changeDeleteBtnState() {
        if (mAdapter == null) {
            mDeleteBtn.setText("删除");
            mDeleteBtn.setEnabled(false);
        } else {
            SparseIntArray selecMap = mAdapter.getSelectedItem();
            if (selecMap.size() == 0) {
                mDeleteBtn.setText("删除");
                mDeleteBtn.setEnabled(false);
            } else {
                mDeleteBtn.setText(getString(R.string.cache_delete_btn_text, selecMap.size()));
                mDeleteBtn.setEnabled(true);
            }
        }
    }

    @OnClick(R.id.tv_edit)
    public void onClickEdit() {
        if (mAdapter != null) {
            // Edit mode is only for complete rows; with none, it is forced off and the bar hidden.
            if (mCompleteList == null || mCompleteList.size() == 0) {
                // 没有缓存完成的，无法打开编辑模式
                mAdapter.openSelectMode(false);
                mEditText.setText("编辑");
                mCacheDeleteView.setVisibility(View.GONE);
                return;
            }

            if (mAdapter.isSelectMode()) {    // 取消删除模式，隐藏删除按钮栏
                mAdapter.openSelectMode(false);
                mEditText.setText("编辑");
                mCacheDeleteView.setVisibility(View.GONE);
            } else {
                if (mCompleteList != null && mCompleteList.size() != 0) {
                    mAdapter.openSelectMode(true);
                    mEditText.setText("取消");
                    mCacheDeleteView.setVisibility(View.VISIBLE);
                    // Refreshes the button right away from whatever is already selected.
                    changeDeleteBtnState();
                }
            }
        }
    }

    @OnClick(R.id.btn_delete)
    public void onClickDelete() {
        TextDialog.Builder builder = new TextDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除所选剧集？");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        progressDialog.DialogCreate();
                        // The selection map's values are movie ids; they are copied out and the
                        // map cleared before the background deletion starts.
                        SparseIntArray map = mAdapter.getSelectedItem();
                        final int[] mids = new int[map.size()];
                        for (int i = 0; i < map.size(); i++) {
                            mids[i] = map.valueAt(i);
                        }
                        map.clear();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty selection skips the database work but still resets the
                                // edit UI.
                                if (mids.length > 0) {
                                    deleteVideosByMovieId(mids);
                                }
                                // Runs after deletion returns; the row removals that
                                // deleteVideosByMovieId queued on the UI thread run before this,
                                // since both are posted from the same thread in that order.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.openSelectMode(false);
                                        mEditText.setText("编辑");
                                        mCacheDeleteView.setVisibility(View.GONE);
                                        progressDialog.cancel();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                });
        TextDialog taskNameDialog = builder.create();
        taskNameDialog.show();
    }

    @OnClick(R.id.btn_select_all)
    public void onClickSelectAll() {
        if (mAdapter != null && mAdapter.isSelectMode()) {
            mAdapter.selectAll();
        }
    }

    /**
     * Runs on the handler thread; for each movie it loads the complete records, then deletes each
     * record and its cache directory by video id.
     */
    private void deleteVideosByMovieId(final int... mids) {
        DownLoadModel model = new DownLoadModel(this);
        List<Download> videoList = new ArrayList<>();
        // Rows, keyed by movie id, are removed on the UI thread, where the adapter reads
        // mCompleteList.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int mid : mids) {
                    mCompleteList.delete(mid);
                }
            }
        });
        for (int mid : mids) {
            List<Download> list = model.findCompleteByMovieId(mid);
            if (list != null && list.size() > 0) {
                videoList.addAll(list);
            }
        }

        for (Download download : videoList) {
            model.deleteByVideoId(download.getVideoId());
            VideoCacheUtil.deleteVideoDir(download.getVideoId());
        }
    }

    /**
     * Runs on the UI thread from playVideo; the database rows go in one call, then each video's
     * directory and any complete row whose video id matches.
     */
    private void deleteVideos(int... vids) {
        DownLoadModel model = new DownLoadModel(this);
        model.deleteByVideoIds(vids);
        for (int vid : vids) {
            VideoCacheUtil.deleteVideoDir(vid);
            // Iterating backwards keeps the indices of unvisited entries valid after removeAt.
            for (int i = mCompleteList.size() - 1; i >= 0; i--) {
                if (mCompleteList.valueAt(i).getVideoId() == vid) {
                    mCompleteList.removeAt(i);
                }
            }
        }
    }

    private void playVideo(CacheBean bean) {
        // A row whose cached files are gone is purged from the database, disk and list instead of
        // being played.
        if (!VideoCacheUtil.isCacheExist(bean.getVideoId())) {
            deleteVideos(bean.getVideoId());
            mCompleteList.delete(bean.getMovieId());
            mAdapter.notifyDataSetChanged();
            showMsg("视屏不存在");
        } else {
            // 更新已看状态
            bean.setWatch(true);
            DownLoadModel model = new DownLoadModel(this);
            model.publishWatchState(bean.getVideoId(), true);
            mAdapter.notifyDataSetChanged();

            Intent videoIntent = new Intent(this, VideoActivity.class);
            videoIntent.putExtra("extra_movie_id", bean.getMovieId());
            videoIntent.putExtra("extra_video_name", bean.getMovieName());
            String m3u8Path = VideoCacheUtil.getCacheVideoM3u8(bean.getVideoId());
            String[] paths;
            // Prefers a single m3u8 playlist; without one, the cached segment paths are passed
            // instead.
            if (TextUtils.isEmpty(m3u8Path)) {
                paths = VideoCacheUtil.getCacheVideoPaths(bean.getVideoId());
            } else {
                paths = new String[]{m3u8Path};
            }
            videoIntent.putExtra("extra_video_paths", paths);
            HistoryModel historyModel = new HistoryModel(this, TTKVodConfig.getUserId());
            History history = historyModel.select(bean.getMovieId());
            // Resumes from the saved history position for this movie, or from 0 when there is
            // none.
            if (history == null) {
                videoIntent.putExtra("extra_play_pos", 0L);
            } else {
                videoIntent.putExtra("extra_play_pos", history.getPosition());
            }
            videoIntent.putExtra("dgdf1hd1f3h1dfh", bean.getVideoId());
            videoIntent.putExtra(VideoActivity.EXTRA_START_FROM, VideoActivity.FROM_MI);
            videoIntent.setAction("action_play_downloaded");
            startActivity(videoIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are started for a result here, so an OK result from either reloads
        // everything.
        switch (requestCode) {
            case REQ_CODE_CACHING:
            case REQ_CODE_COMPLETE:
                if (resultCode == RESULT_OK) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the database read runs here. The lists are refilled on the UI
                            // thread, where the adapter and event handlers use them.
                            DownLoadModel downloadModel = new DownLoadModel(MyCacheActivity.this);
                            final Pair<List<Download>, List<Download>> pair =
                                    diffCachingWithComp(downloadModel.findAllDownload());
                            final SparseArray<List<Download>> comp = filtrateComplete(pair.getSecond());
                            // Registration is not repeated here: EventBus throws if the same
                            // subscriber registers twice.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dealWithCacheBean(pair.getFirst(), comp);
                                    // Recreates the adapter over the refreshed state; the divider
                                    // is not added again.
                                    initListView();
                                }
                            });
                        }
                    });
                }
                break;
        }
    }
}
