/*
 * Shows the finished downloads of one movie and lets the user play, multi-select and delete them.
 * initialize starts a worker HandlerThread and reads the MovieInfo extra. onCreate loads the
 * completed rows from DownLoadModel on that worker, then builds the list and registers for
 * EventBus on the main thread. mCompleteList is a SparseArray keyed by video id that the adapter
 * shares, with a header entry under key -1 whenever any video is present. Database rows and
 * directories are deleted on the worker, while list entries are removed on the main thread before
 * the adapter is notified.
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
import com.lorvinex.entity.event.SdcardStatusEventMessage;
import com.lorvinex.entity.event.WatchStatusEventMessage;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.view.DividerItemDecoration;
import com.lorvinex.view.TextDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CacheCompleteActivity extends BaseActivity {
    /**
     * The MovieInfo under this key is required: loadData, makeBean and handleDownloadEvent call
     * mMovieInfo.getId() without a null check.
     */
    public static final String EXTRA_MOVIE_INFO = "movie_info";

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.tv_edit)
    TextView mEditBtn;

    @BindView(R.id.parent_add_more)
    RelativeLayout mAddMoreView;

    @BindView(R.id.view_cache_delete)
    RelativeLayout mCacheDeleteView;

    @BindView(R.id.list_view)
    RecyclerView mRecycleView;

    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.btn_delete)
    Button mDeleteBtn;

    @BindView(R.id.btn_select_all)
    Button mSelectAllBtn;

    /**
     * Keys are video ids kept in ascending order, so the header key -1 sorts ahead of any
     * non-negative video id, at index 0.
     */
    private SparseArray<CacheBean> mCompleteList;

    /**
     * Null until initListView runs; changeDeleteBtnState and onClickEdit check for that.
     */
    private CacheCompleteAdapter mAdapter;

    private MovieInfo mMovieInfo;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * Set on destroy so that a load finishing afterwards does not build the list or register for
     * events.
     */
    private boolean mDestroyed;

    /**
     * Persists the watched flag, then broadcasts it so an open instance of this screen can update
     * the matching row through onUpdateWatchStatus.
     */
    public static void updateVideoWatchStatus(int videoId, boolean isWatch) {
        DownLoadModel model = new DownLoadModel(TTKApplication.getInstance());
        model.publishWatchState(videoId, isWatch);
        EventBus.getDefault().post(new WatchStatusEventMessage(videoId, isWatch));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadEvent(DownloadEventMessage eventMessage) {
        // Only completions for the movie shown here are added; the bean is built the same way as
        // in loadData.
        if ("com.lanfanqie.video.download_complete".equals(eventMessage.mAction)) {
            if (eventMessage.mDownload != null && eventMessage.mDownload.getMovieId() == mMovieInfo.getId()) {
                CacheBean bean = makeBean(eventMessage.mDownload);
                // put replaces an existing entry with the same video id, so a repeated completion
                // event does not add a second row.
                mCompleteList.put(bean.getVideoId(), bean);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cache_complete;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        TextView tv = (TextView) mEmptyView.findViewById(R.id.tv_empty);
        tv.setText("没有缓存完成的视频");
        // The title falls back to empty when mMovieInfo has not been set.
        mTitle.setText(mMovieInfo == null ? "" : mMovieInfo.getName());
        // The delete bar stays hidden until edit mode is opened.
        mCacheDeleteView.setVisibility(View.GONE);
    }

    @Override
    protected void initialize() {
        mHandlerThread = new HandlerThread("CacheCompleteThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mMovieInfo = (MovieInfo) getIntent().getSerializableExtra(EXTRA_MOVIE_INFO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHandler must already exist here, so this relies on super.onCreate having run
        // initialize. The database read happens on the worker before any list view exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) return;
                        initListView();
                        // Registration comes after initListView, so every event handler can use
                        // mAdapter without a null check.
                        registerReciver();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        // Quitting drops worker messages that have not started yet; one already running still
        // finishes, which is why mDestroyed is checked on return.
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

    @Subscribe
    public void onSdcardStatusEvent(SdcardStatusEventMessage eventMessage) {
        // Only unmounting a card that holds the cache triggers a reload. The worker post
        // immediately hops back, so loadData and the notify both run on the main thread.
        if (eventMessage.isCacheInSdcard && !eventMessage.isSdcardMounted) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Subscribe
    public void onUpdateWatchStatus(WatchStatusEventMessage eventMessage) {
        // Runs on the thread that posted the event; ids not in this list are ignored.
        CacheBean bean = mCompleteList.get(eventMessage.mVideoId);
        if (bean != null) {
            bean.setWatch(eventMessage.isWatch);
            // indexOfKey gives the sorted index, so with the header at 0 the lowest video id is
            // position 1.
            mAdapter.notifyItemChanged(mCompleteList.indexOfKey(bean.getVideoId()));
        }
    }

    /**
     * Both callbacks recheck emptiness, so notifyDataSetChanged and notifyItemChanged keep the
     * empty view and edit button in step with the list.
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

    private void initListView() {
        // The adapter reads the same SparseArray instance that this activity mutates, so changes
        // show after a notify call.
        mAdapter = new CacheCompleteAdapter(this, mRecycleView, mCompleteList);
        mAdapter.registerAdapterDataObserver(mDataObserver);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addItemDecoration(new DividerItemDecoration(1));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setItemOnClickListener(new CacheCompleteAdapter.CompleteItemOnClickListener() {
            @Override
            public void onCompleteItemClick(CacheBean bean) {
                playVideo(bean);
            }

            @Override
            public void onItemChecked(boolean isChecked) {
                changeDeleteBtnState();
            }
        });
        // Registering the observer does not trigger it, so the empty state is set once here.
        itemUpdate();
    }

    private void itemUpdate() {
        // A list holding only the header counts as non-empty here, which is why deleteVideos drops
        // a lone header.
        if (mCompleteList == null || mCompleteList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.GONE);
            mEditBtn.setEnabled(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.VISIBLE);
            mEditBtn.setEnabled(true);
        }
    }

    private CacheBean makeBean(Download download) {
        CacheBean cacheBean = new CacheBean();
        // The movie id comes from the screen's MovieInfo, not from the download row; the watched
        // flag is true for any stored value above zero.
        cacheBean.setMovieId(mMovieInfo.getId());
        cacheBean.setVideoId(download.getVideoId());
        cacheBean.setType(download.getType());
        cacheBean.setMoviPic(download.getPic());
        cacheBean.setWatch(download.isWatch() > 0);
        cacheBean.setSize(download.getTotleSize());
        cacheBean.setMovieName(download.getVideoName());
        cacheBean.setExtra(download.getEextra());
        return cacheBean;
    }

    /**
     * Clears and refills the shared array. With no completed rows it stays empty and no header is
     * added. Rows with video ids 7 and 3 give keys -1, 3, 7.
     */
    private void loadData() {
        if (mCompleteList == null) mCompleteList = new SparseArray<CacheBean>();
        mCompleteList.clear();

        DownLoadModel model = new DownLoadModel(this);
        List<Download> list = model.findCompleteByMovieId(mMovieInfo.getId());

        if (list == null || list.size() == 0) {
            return;
        } else {
            // header entry keyed by -1, placed ahead of the videos
            CacheBean cacheBean = new CacheBean();
            cacheBean.setMovieId(-1);
            cacheBean.setVideoId(-1);
            // append is used for the header because the array was just cleared, so -1 is the first
            // key.
            mCompleteList.append(-1, cacheBean);
            for (Download download : list) {
                CacheBean bean = makeBean(download);
                mCompleteList.put(download.getVideoId(), bean);
            }
        }
    }

    private void changeDeleteBtnState() {
        if (mAdapter == null) {
            mDeleteBtn.setText("删除");
            mDeleteBtn.setEnabled(false);
        } else {
            SparseIntArray map = mAdapter.getSelectedItem();
            if (map.size() == 0) {
                mDeleteBtn.setText("删除");
                mDeleteBtn.setEnabled(false);
            } else {
                // The label includes the selection count, for example 3 when three rows are
                // selected.
                mDeleteBtn.setText(getString(R.string.cache_delete_btn_text, map.size()));
                mDeleteBtn.setEnabled(true);
            }
        }
    }

    @OnClick(R.id.tv_edit)
    public void onClickEdit() {
        if (mAdapter == null) return;
        // With nothing to edit, select mode is forced off and the bar hidden instead of toggled.
        if (mCompleteList == null || mCompleteList.size() == 0) {
            mAdapter.openSelectMode(false);
            mEditBtn.setText("编辑");
            mCacheDeleteView.setVisibility(View.GONE);
        } else {
            if (mAdapter.isSelectMode()) {
                mAdapter.openSelectMode(false);
                mEditBtn.setText("编辑");
                mCacheDeleteView.setVisibility(View.GONE);
            } else {
                mAdapter.openSelectMode(true);
                mEditBtn.setText("取消");
                mCacheDeleteView.setVisibility(View.VISIBLE);
                // Refreshes the delete button right away, since no item has been checked yet in
                // the new mode.
                changeDeleteBtnState();
            }
        }
    }

    @OnClick(R.id.parent_add_more)
    public void onClickAddMoreVideo() {
        Intent intent = new Intent(this, SelectDownActivity.class);
        intent.putExtra("movieInfo", mMovieInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_select_all)
    public void onClickSelectAll() {
        // Select all is ignored outside select mode.
        if (mAdapter != null && mAdapter.isSelectMode()) {
            mAdapter.selectAll();
        }
    }

    @OnClick(R.id.btn_delete)
    public void onClickDelete() {
        TextDialog.Builder builder = new TextDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除所选剧集？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //提交缓存列表发生改变
                setResult(RESULT_OK);
                progressDialog.DialogCreate();
                // The selection is read on the main thread. It is cleared after
                // deleting, so the next select mode starts empty.
                final SparseIntArray map = mAdapter.getSelectedItem();
                final int[] vids = new int[map.size()];
                // Only the values are used as video ids: a selection with values 12 and 15 gives
                // vids {12, 15}.
                for (int i = 0; i < map.size(); i++) vids[i] = map.valueAt(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty selection skips the database, but the UI reset below still
                        // runs.
                        if (vids.length > 0) {
                            deleteVideos(vids);
                        }
                        // deleteVideos has already queued its list removal on the main thread from
                        // this same worker, so that runs before this reset and its
                        // notifyDataSetChanged.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                map.clear();
                                mAdapter.openSelectMode(false);
                                mEditBtn.setText("编辑");
                                mCacheDeleteView.setVisibility(View.GONE);
                                progressDialog.cancel();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Removes the database rows first, then each video's directory, then the list entries on the
     * main thread. It is called from the worker thread on delete and from the main thread in
     * playVideo.
     */
    private void deleteVideos(final int... videoIds) {
        DownLoadModel model = new DownLoadModel(this);
        // Database rows go first, then each video's cache directory, one call per id.
        model.deleteByVideoIds(videoIds);
        for (int vid : videoIds) {
            VideoCacheUtil.deleteVideoDir(vid);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int vid : videoIds) {
                    mCompleteList.remove(vid);
                }
                // Once every video is gone only the header is left, for example header plus two
                // videos after deleting both; removing it empties the array so itemUpdate shows
                // the empty view.
                if (mCompleteList.size() == 1 && mCompleteList.keyAt(0) == -1) {
                    mCompleteList.remove(-1);
                }
            }
        });
    }

    private void playVideo(CacheBean bean) {
        // A missing cache takes the else branch, which removes the entry instead of playing it.
        if (VideoCacheUtil.isCacheExist(bean.getVideoId())) {
            bean.setWatch(true);
            DownLoadModel model = new DownLoadModel(this);
            // The database is updated directly, so no WatchStatusEventMessage is posted for this
            // change.
            model.publishWatchState(bean.getVideoId(), true);
            mAdapter.notifyItemChanged(mCompleteList.indexOfKey(bean.getVideoId()));
            Intent intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("extra_movie_id", bean.getMovieId());
            intent.putExtra("extra_video_name", bean.getMovieName());
            String[] paths = VideoCacheUtil.getCacheVideoPaths(bean.getVideoId());
            String localM3u = "";
            // Looks for an m3u8 named after the video id next to the first cached file: for video
            // 42 with "/c/a/seg0" it checks "/c/a/42.m3u8". If that file exists, it is passed
            // alone; otherwise the raw paths array is passed.
            if (paths != null && paths.length > 0) {
                File f = new File(paths[0]);
                if (f.exists()) {
                    String path = f.getParent() + "/" + bean.getVideoId() + ".m3u8";
                    File m3uFile = new File(path);
                    if (m3uFile.exists()) {
                        localM3u = m3uFile.getAbsolutePath();
                    }
                }
            }
            if (TextUtils.isEmpty(localM3u)) {
                intent.putExtra("extra_video_paths", paths);
            } else {
                intent.putExtra("extra_video_paths", new String[]{localM3u});
            }
            HistoryModel his = new HistoryModel(this, TTKVodConfig.getUserId());
            History history = his.select(bean.getMovieId());
            // The stored position is reused only when the movie's history points at this same
            // video; otherwise playback starts at 0.
            if (history == null) {
                intent.putExtra("extra_play_pos", 0L);
            } else {
                if (history.getSource_id() == bean.getVideoId()) {
                    intent.putExtra("extra_play_pos", history.getPosition());
                } else {
                    intent.putExtra("extra_play_pos", 0L);
                }
            }
            intent.putExtra("dgdf1hd1f3h1dfh", bean.getVideoId());
            intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
            intent.setAction("action_play_downloaded");
            // A minimal MovieInfo carrying only the id and name is built from the bean for the
            // player.
            MovieInfo movieInfo = new MovieInfo();
            movieInfo.setId(bean.getMovieId());
            movieInfo.setName(bean.getMovieName());
            intent.putExtra("movieInfo", movieInfo);
            startActivity(intent);
        } else {
            // Called on the main thread here, so the list removal inside deleteVideos runs at once
            // and the notify right after sees it.
            deleteVideos(bean.getVideoId());
            mAdapter.notifyDataSetChanged();
            showMsg("视屏不存在");
            setResult(RESULT_OK);
        }
    }
}
