/*
 * Presents the cached-video screen: it asks the model for one caching entry plus a set of
 * completed entries, wraps them in an adapter and hands that to the view. Download, cache-path and
 * sd-card events from EventBus then patch or reload the adapter data. An adapter data observer
 * re-derives the empty-list and edit-button states after every full or ranged change notification.
 * Select mode, batch deletion and playing a cached video all go through the same adapter, which
 * only exists after the first successful load in start.
 */
package com.lorvinex.ttkvod.download.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.History;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.event.ChangeCachePathEventMessage;
import com.lorvinex.entity.event.DownloadEventMessage;
import com.lorvinex.entity.event.SdcardStatusEventMessage;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.CacheBean;
import com.lorvinex.ttkvod.download.CacheCompleteActivity;
import com.lorvinex.ttkvod.download.CachingActivity;
import com.lorvinex.ttkvod.download.MyCacheAdapter;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.ttkvod.download.interfaces.MyCacheContract;
import com.lorvinex.ttkvod.download.model.MyCacheModel;
import com.lorvinex.ttkvod.home.BaseMainFragment;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no data of its own; list contents live in the model and adapter.
 */
public class MyCachePresenter implements MyCacheContract.Presenter {

    private BaseMainFragment mFragment;
    private MyCacheContract.View mView;
    private MyCacheContract.Model mModel;
    private MyCacheAdapter mAdapter;

    /**
     * Any notifyDataSetChanged on the adapter lands in onChanged, so each update path below
     * refreshes the empty and edit states without calling itemUpdate itself.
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

    /**
     * Fails fast on a null view through checkNotNull; the fragment supplies the activity for
     * intents, dialogs and the database models.
     */
    public MyCachePresenter(BaseMainFragment context, MyCacheContract.View v) {
        this.mView = TTKVODUtil.checkNotNull(v, "view 为空");
        this.mFragment = context;
        mModel = new MyCacheModel();
    }

    /**
     * Runs on the main thread so adapter changes and notifications happen where the RecyclerView
     * is drawn. It is only registered from start after initAdapter, so mAdapter is set by the time
     * any event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadEvent(DownloadEventMessage downloadEventMessage) {

        String action = downloadEventMessage.mAction;
        // Actions outside the accepted set are ignored entirely.
        if (handleDownloadAction(action)){

            Download download = downloadEventMessage.mDownload;

            switch (action){
                case "com.lanfanqie.video.download_complete":
                    mAdapter.setCachingBean(mModel.updateComplete(download));
                    mAdapter.notifyDataSetChanged();
                    break;
                // A waiting task is reported to the model with false, while stop, error and
                // prepare below pass true.
                case "com.lanfanqie.video.download_waiting":
                    mAdapter.setCachingBean(mModel.updateLoading(download, false));
                    mAdapter.notifyDataSetChanged();
                    break;
                case "com.lanfanqie.video.download_stop":
                case "com.lanfanqie.video.download_error":
                case "com.lanfanqie.video.download_prepare":
                    mAdapter.setCachingBean(mModel.updateLoading(download, true));
                    mAdapter.notifyDataSetChanged();
                    break;
                // The model swaps the old video id for the one carried in the event.
                case "com.lanfanqie.video.download_source_changed":
                    mAdapter.setCachingBean(mModel.invalidLoading(download.getVideoId(), downloadEventMessage.mNewVideoId));
                    mAdapter.notifyDataSetChanged();
                    break;
                // Cancelled or newly added tasks change the list itself, so the data is reloaded
                // instead of patched.
                case "com.lanfanqie.video.download_cancle":
                case "com.lanfanqie.video.download_add_task_finish":
                    resetData();
                    break;
                // Only the model is updated here; the adapter is not notified.
                case "com.lanfanqie.video.file_error":
                    mModel.removeError(download);
                    break;
            }
        }

    }

    @Subscribe
    public void onChangeCachePathEvent(ChangeCachePathEventMessage mChangeCachePathMessage){

        // Reloads only when the message reports an actual change of path.
        if (mChangeCachePathMessage.isChange) {
            resetData();
        }
    }

    @Subscribe
    public void onSdcardStatusEvent(SdcardStatusEventMessage sdcardStatusEventMessage){
        // Reloads only when the cache is on the sd card and the card is no longer mounted; any
        // other combination leaves the list as it is.
        if (sdcardStatusEventMessage.isCacheInSdcard
                && !sdcardStatusEventMessage.isSdcardMounted) {
            resetData();
        }
    }

    @Override
    public void registerDownloadEvent() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegisterDownloadEvent() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void start() {
        // The progress indicator is hidden in the callback only while the view is still valid.
        mView.showProgress();
        mModel.loadData(new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... args) {
                // The load is asynchronous, so the view may already be gone when the answer
                // arrives.
                if (mView.isViewValid()) {
                    mView.hideProgress();
                    if (isSucceed) {
                        // The listener contract is args[0] for the caching entry and args[1] for
                        // the completed entries.
                        CacheBean cachingBean = (CacheBean) args[0];
                        SparseArray<CacheBean> completeBeans = (SparseArray<CacheBean>) args[1];
                        initAdapter(cachingBean, completeBeans);
                        mView.listSetAdapter(mAdapter);
                        // Events are subscribed only now, after the adapter exists, because the
                        // event handlers dereference mAdapter.
                        registerDownloadEvent();
                        // Called directly because attaching the adapter fires no change
                        // notification to the observer.
                        itemUpdate();
                    }
                }
            }
        });

    }

    @Override
    public void stop() {
        mModel.stop();
    }

    @Override
    public void resetData() {

        // Unlike start, this shows no progress and uses only args[0]; the completed entries the
        // adapter already holds are kept.
        mModel.loadData(new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... args) {
                if (mView.isViewValid()) {
                    if (isSucceed) {
                        CacheBean cachingBean = (CacheBean) args[0];
                        mAdapter.setCachingBean(cachingBean);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Builds the adapter and wires the item click and check callbacks back into this presenter.
     */
    private void initAdapter(CacheBean cachingBean, SparseArray<CacheBean> completeList) {

        // Append an entry with movie and video id -1 after the completed items
        if (completeList != null && completeList.size() > 0) {
            // Added only when there is at least one completed entry. Because playVideo ignores
            // video id -1, this entry never starts playback.
            CacheBean bean = new CacheBean();
            bean.setMovieId(-1);
            bean.setVideoId(-1);
            completeList.append(-1, bean);
        }
        mAdapter = new MyCacheAdapter((BaseActivity) mFragment.getActivity(), cachingBean, completeList);
        mAdapter.registerAdapterDataObserver(mDataObserver);
        mAdapter.setItemOnClickListener(new MyCacheAdapter.CacheItemOnClickListener() {
            @Override
            public void onCachingItemClick() {

                // Request code 1 marks the return from the caching screen.
                mFragment.startActivityForResult(new Intent(mFragment.getActivity(), CachingActivity.class), 1);
            }

            @Override
            public void onCompleteItemClick(CacheBean bean) {

                // A movie with more than one cached video opens the per-movie list with request
                // code 2, for example a count of 3; a count of 1 plays the single video directly.
                if (TTKVodConfig.getVideoCount(bean.getMovieId()) > 1) {
                    Intent intent = new Intent(mFragment.getActivity(), CacheCompleteActivity.class);
                    MovieInfo movieInfo = new MovieInfo();
                    movieInfo.setId(bean.getMovieId());
                    movieInfo.setPic(bean.getMoviPic());
                    movieInfo.setName(bean.getMovieName());
                    movieInfo.setType(bean.getType());
                    intent.putExtra("movie_info", movieInfo);
                    mFragment.startActivityForResult(intent, 2);
                } else {
                    playVideo(bean);
                }
            }

            @Override
            public void onItemChecked(boolean isChecked) {

                // The displayed selection count is the size of the adapter's selected map.
                SparseIntArray checkedArray = mAdapter.getSelectedItem();
                mView.setSelectedNum(checkedArray.size());
            }
        });
    }

    private void itemUpdate() {

        // For example, zero adapter items shows the empty state, regardless of whether the model
        // has completed entries.
        if (mAdapter.getItemCount() == 0){
            mView.setListEmpty(true);
        }else {
            mView.setListEmpty(false);
        }
        // Editing is allowed only when the model reports completed entries, since only those can
        // be selected and deleted.
        if (mModel.hasComplete()){
            mView.setEditEnable(true);
        }else {
            mView.setEditEnable(false);
        }
    }

    /**
     * Whether this presenter reacts to the given download event action.
     */
    private boolean handleDownloadAction(String action) {
        // Must list every action the switch in handleDownloadEvent handles; an action missing here
        // is dropped before the switch.
        return "com.lanfanqie.video.download_waiting".equals(action) ||
                "com.lanfanqie.video.download_source_changed".equals(action) ||
                "com.lanfanqie.video.download_stop".equals(action) ||
                "com.lanfanqie.video.download_error".equals(action) ||
                "com.lanfanqie.video.download_cancle".equals(action) ||
                "com.lanfanqie.video.file_error".equals(action) ||
                "com.lanfanqie.video.download_complete".equals(action) ||
                "com.lanfanqie.video.download_prepare".equals(action) ||
                "com.lanfanqie.video.download_add_task_finish".equals(action);
    }

    @Override
    public void clickEditer() {

        // Does nothing before the first load has built the adapter.
        if (mAdapter != null) {
            // With no completed entries the view is forced out of select mode while the adapter is
            // left untouched.
            if(!mModel.hasComplete()){
                setViewSeleteMode(false);
            }else if (mAdapter.isSelectMode()) {
                mAdapter.openSelectMode(false);
                setViewSeleteMode(false);
            } else if(mAdapter.getItemCount() != 0) {
                mAdapter.openSelectMode(true);
                setViewSeleteMode(true);
                mView.setSelectedNum(mAdapter.getSelectedItem().size());
            }
        }
    }

    @Override
    public void selectAll() {
        // Ignored unless select mode is on.
        if (mAdapter != null && mAdapter.isSelectMode()) {
            mAdapter.selectAll();
        }
    }

    @Override
    public void deleteSelectMovie() {
        // Returns quietly when nothing is selected, so no dialog appears.
        SparseIntArray sparseArray = mAdapter.getSelectedItem();
        if (sparseArray == null || sparseArray.size() == 0) {
            return;
        }
        // The values of the selected map, not its keys, are passed to the model.
        List<Integer> selectedMids = new ArrayList<Integer>();
        for (int i = 0; i < sparseArray.size(); i ++) {
            selectedMids.add(sparseArray.valueAt(i));
        }

        TextDialog.Builder dialogBuild = new TextDialog.Builder(mFragment.getActivity());
        dialogBuild.setTitle("提示");
        dialogBuild.setMessage("确定删除所选剧集？");
        // The negative button only dismisses the dialog.
        dialogBuild.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuild.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mView.showProgress();
                mModel.deleteDownloadComplete(selectedMids, new ModelResponseListener() {
                    @Override
                    public void onResponse(boolean isSucceed, Object... args) {
                        // On failure the progress is hidden but select mode stays open, so the
                        // selection can be retried.
                        mView.hideProgress();
                        if(isSucceed){
                            // Also leaves select mode and restores the edit button text and
                            // storage view.
                            mAdapter.notifyDataSetChanged();
                            mAdapter.openSelectMode(false);
                            setViewSeleteMode(false);
                        }
                    }
                });
            }
        });
        dialogBuild.create().show();
    }

    /**
     * Delete view and storage view are always shown opposite to each other, and the edit button
     * text switches with them.
     */
    private void setViewSeleteMode(boolean isSeleteMode) {

        if (isSeleteMode) {
            mView.setDeleteViewVisibility(true);
            mView.setEditBtnContent("取消");
            mView.setStorageViewVisibility(false);
        } else {
            mView.setDeleteViewVisibility(false);
            mView.setEditBtnContent("编辑");
            mView.setStorageViewVisibility(true);
        }
    }

    private void playVideo(CacheBean bean) {

        // Skips the entry whose video id is -1.
        if (bean.getVideoId() != -1) {
            boolean isAvailable = VideoCacheUtil.isCacheExist(bean.getVideoId());
            // A missing cache removes the download rows and video directory, drops the movie's
            // completed entry from the model and refreshes the list before the message is shown.
            if (!isAvailable) {
                deleteVideos(bean.getVideoId());
                mModel.removeCompleteBean(bean.getMovieId());
                mAdapter.notifyDataSetChanged();
                mView.showMessage("视屏不存在");
                return;
            }
            // The watched flag is set both on the in-memory bean and in the download database
            // before the list refreshes.
            bean.setWatch(true);
            DownLoadModel downloadModel = new DownLoadModel(mFragment.getActivity());
            downloadModel.publishWatchState(bean.getVideoId(), true);
            mAdapter.notifyDataSetChanged();
            Intent intent = new Intent(mFragment.getActivity(), PlayVideoActivity.class);
            intent.putExtra("extra_movie_id", bean.getMovieId());
            intent.putExtra("extra_video_name", bean.getMovieName());

            String m3u8 = VideoCacheUtil.getCacheVideoM3u8(bean.getVideoId());
            String[] paths = null;
            // A single m3u8 path is preferred; without one, the individual cached file paths are
            // passed instead.
            if (TextUtils.isEmpty(m3u8)) {
                paths = VideoCacheUtil.getCacheVideoPaths(bean.getVideoId());
            } else {
                paths = new String[] {m3u8};
            }

            intent.putExtra("extra_video_paths", paths);
            HistoryModel hisModel = new HistoryModel(mFragment.getActivity(), TTKVodConfig.getUserId());
            History history = hisModel.select(bean.getMovieId());
            // Without a history row playback starts at 0, written as a long so the extra type
            // matches history.getPosition.
            if (history == null) {
                intent.putExtra("extra_play_pos", 0L);
            } else {
                intent.putExtra("extra_play_pos", history.getPosition());
            }
            intent.putExtra("dgdf1hd1f3h1dfh", bean.getVideoId());
            intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
            intent.setAction("action_play_downloaded");
            MovieInfo movieInfo = new MovieInfo();
            movieInfo.setId(bean.getMovieId());
            movieInfo.setName(bean.getMovieName());
            intent.putExtra("movieInfo", movieInfo);
            mFragment.startActivity(intent);
        }
    }

    /**
     * Removes the database rows in one call, then deletes each video's directory one by one.
     */
    private void deleteVideos(int... videoIds) {

        DownLoadModel downloadModel = new DownLoadModel(mFragment.getActivity());
        downloadModel.deleteByVideoIds(videoIds);
        for (int vid : videoIds) {
            VideoCacheUtil.deleteVideoDir(vid);
        }
    }
}
