/*
 * Keeps the in-memory state of downloads as one in-progress summary plus one completed summary per
 * movie. It rebuilds that state from the DownLoadModel database on a private HandlerThread and
 * applies it on the main thread. loadData reads every row on the worker, separates complete rows
 * from unfinished ones and groups the complete rows by movie id. It then posts a swap of the
 * shared fields to the main looper, followed by the listener callback. The update methods are then
 * called to adjust those maps as downloads progress, finish, fail or change id. Deletion removes
 * database rows and directories on the worker, while bean removal runs on the main thread.
 */
package com.lorvinex.ttkvod.download.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.lorvinex.entity.Download;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.tools.Pair;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.download.CacheBean;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.ttkvod.download.interfaces.MyCacheContract;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCacheModel implements MyCacheContract.Model{

    /**
     * Completed summaries keyed by movie id; null until the first load has been applied on the
     * main thread, which is why hasComplete checks for null.
     */
    private SparseArray<CacheBean> mCompleteBeans;
    /**
     * Unfinished downloads keyed by video id; SparseArray keeps keys in ascending order, which
     * updateComplete relies on when it picks the next download.
     */
    private SparseArray<Download> mLoadingList;
    /**
     * Summary for the in-progress section, carrying the count of unfinished downloads.
     */
    private CacheBean mCachingBean;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mThreadHander;

    /**
     * Field initializers run before this body, so mThread already exists here; the thread must be
     * started before getLooper, which waits until the looper is ready.
     */
    public MyCacheModel() {
        mThread.start();
        mThreadHander =new Handler(mThread.getLooper());
    }

    private HandlerThread mThread = new HandlerThread("MyCacheThread");


    /**
     * Quits the worker looper; tasks posted afterwards by loadData or deleteDownloadComplete do
     * not run, and their listeners are not called.
     */
    @Override
    public void stop(){
        mThread.quit();
    }


    @Override
    public void removeCompleteBean(int mid) {
        mCompleteBeans.delete(mid);
    }

    @Override
    public boolean hasComplete(){
        return mCompleteBeans != null && mCompleteBeans.size() > 0;
    }


    /**
     * Re-keys a loading download under its new video id and rebuilds the in-progress bean from it;
     * oldVideoId must be present in the loading map. Example: entry 12 with newId 30 is removed at
     * key 12 and stored at key 30, so the count is unchanged.
     */
    @Override
    public CacheBean invalidLoading(int oldVideoId,int newId) {
        Download delete = mLoadingList.get(oldVideoId);
        delete.setVideoId(newId);
        mLoadingList.remove(oldVideoId);
        mLoadingList.put(delete.getVideoId(),delete);
        mCachingBean = makeLoadingBean(delete, mLoadingList.size());
        return mCachingBean;
    }

    /**
     * A new load rebuilds the bean from this download; otherwise only the count is refreshed and
     * the shown movie is kept. Putting an existing video id replaces that entry, so repeated
     * updates for one download do not raise the count.
     */
    @Override
    public CacheBean updateLoading(Download download,boolean isNewLoad) {
        mLoadingList.put(download.getVideoId(),download);
        if (isNewLoad) {
            mCachingBean = makeLoadingBean(download, mLoadingList.size());
        }else {
            if (mCachingBean == null) {
                mCachingBean = makeLoadingBean(null,mLoadingList.size());
            }
            mCachingBean.setCachingNum(mLoadingList.size());
        }
        return mCachingBean;
    }
    /**
     * Moves a finished download from the loading map into its movie's complete bean, then promotes
     * the lowest remaining video id as the in-progress item. Example: with loading {5, 9}, video 5
     * of movie 2 finishes and movie 2 has no bean yet; movie 2 gets a bean with completeNum 1,
     * loading becomes {9}, and the returned bean describes video 9 with count 1. Returns null when
     * nothing is left loading, leaving mCachingBean unchanged.
     */
    @Override
    public CacheBean updateComplete(Download download) {
        mLoadingList.delete(download.getVideoId());
        CacheBean cacheBean = mCompleteBeans.get(download.getMovieId());
        if (cacheBean == null) {
            cacheBean = makeCompleteBean(download.getMovieId(), download, 1);
            mCompleteBeans.put(cacheBean.getMovieId(), cacheBean);
        }else {
            cacheBean.setCompleteNum(cacheBean.getCompleteNum() + 1);
        }
        if (mLoadingList.size() > 0) {
            return updateLoading(mLoadingList.get(mLoadingList.keyAt(0)), true);
        }
        return null;
    }

    /**
     * Drops the failed download from the loading map but still builds the bean from its fields.
     * With three downloads loading and one failing, the result shows the failed movie with count
     * 2.
     */
    @Override
    public CacheBean removeError(Download error) {
        mLoadingList.delete(error.getVideoId());
        mCachingBean = makeLoadingBean(error, mLoadingList.size());
        return mCachingBean;
    }

    @Override
    public void loadData(ModelResponseListener listenerModel) {
        if (listenerModel != null) {
            mThreadHander.post(new LoadDataTask(listenerModel));
        }
    }

    @Override
    public void deleteDownloadComplete(List<Integer> mids, ModelResponseListener modelResponseListener) {
        // An empty or null list answers false at once, without using the worker thread.
        if (mids == null || mids.size() == 0) {
            if (modelResponseListener != null) {
                modelResponseListener.onResponse(false, "");
            }
        }else {
            mThreadHander.post(new DeleteVideoTask(mids,modelResponseListener));
        }
    }

     /**
      * Runs on the worker thread; the success callback is posted to the main looper after the
      * removal posts made inside deleteVideosByMovieId, so the listener sees those beans already
      * removed.
      */
     private class DeleteVideoTask implements Runnable {

        private List<Integer> mMids;
        private ModelResponseListener mModelResponseListener;
        public DeleteVideoTask(List<Integer> mids, ModelResponseListener modelResponseListener) {
            mMids = mids;
            mModelResponseListener = modelResponseListener;
        }

        @Override
        public void run() {
            deleteVideosByMovieId(mMids);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mModelResponseListener != null) {
                        mModelResponseListener.onResponse(true, "");
                    }
                }
            });
        }
    }

    /**
     * Bean removal is posted to the main thread so that every change to mCompleteBeans stays on
     * that thread, while database lookups and deletes stay on the worker. Rows for all listed
     * movies are gathered first, then each video's row and cache directory are deleted.
     */
    private void deleteVideosByMovieId(List<Integer> mids){
        DownLoadModel dlModel = new DownLoadModel(TTKApplication.getInstance());
        List<Download> videoList = new ArrayList<>();
        for (final int mid : mids) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeCompleteBean(mid);
                }
            });
            List<Download> list = dlModel.findCompleteByMovieId(mid);
            if (list != null && list.size() > 0) {
                videoList.addAll(list);
            }
        }
        for (Download d : videoList) {
            dlModel.deleteByVideoId(d.getVideoId());
            VideoCacheUtil.deleteVideoDir(d.getVideoId());
        }

    }


     /**
      * Worker-thread load; dealWithCacheBean posts its field swap before this task posts the
      * callback, so on the shared main looper the listener receives the new mCachingBean and
      * mCompleteBeans.
      */
     private class LoadDataTask implements Runnable {

        private ModelResponseListener mModelResponseListener;

         public LoadDataTask(ModelResponseListener modelResponseListener) {
             mModelResponseListener = modelResponseListener;
         }

         @Override
         public void run() {
             //load data
             DownLoadModel downLoadModel = new DownLoadModel(TTKApplication.getInstance());
             List<Download> downloadList = downLoadModel.findAllDownload();
             //filter different
             Pair<List<Download>, List<Download>> cach2Comp = diffCachingWithComp(downloadList);
             //filter complete list
             SparseArray<List<Download>> completeDownload = filtrateComplete(cach2Comp.getSecond());
             dealWithCacheBean(cach2Comp.getFirst(), completeDownload);
             mMainHandler.post(new Runnable() {
                 @Override
                 public void run() {
                     if (mModelResponseListener != null) {
                         mModelResponseListener.onResponse(true, mCachingBean, mCompleteBeans);
                     }
                 }
             });
         }
     }

    /**
     * Only DOWNLOAD_STATE_COMPLETE counts as complete, and every other state is treated as still
     * caching; the pair holds the caching list first and the complete list second.
     */
    private Pair<List<Download>, List<Download>> diffCachingWithComp(List<Download> all) {
        List<Download> completeDl = new ArrayList<>();
        List<Download> cachingDl = new ArrayList<>();
        for (Download dl : all) {
            if (dl.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE) {
                completeDl.add(dl);
            } else {
                cachingDl.add(dl);
            }
        }
        List<Download> filterList =  filterRemovedVideo(completeDl);
        return Pair.create(cachingDl, filterList);
    }

    /**
     * Copies the complete rows into a new list; rows are deleted through deleteByVideoIds only
     * when removeVids holds ids.
     */
    private List<Download> filterRemovedVideo(List<Download> completeDl) {
        List<Download> filtedDownload = new ArrayList<>();
        List<Integer> removeVids = new ArrayList<>();

        for (Download d : completeDl) {
            filtedDownload.add(d);
        }
        if (removeVids.size() > 0) {
            int[] vids = new int[removeVids.size()];
            for (int i = 0; i < removeVids.size(); i++) {
                vids[i] = removeVids.get(i);
            }
            DownLoadModel dlModel = new DownLoadModel(TTKApplication.getInstance());
            dlModel.deleteByVideoIds(vids);
        }
        return filtedDownload;
    }

    /**
     * Builds the new maps in locals on the worker and copies them into the shared fields inside
     * one main-thread runnable, so main-thread readers never see a half-built map. The in-progress
     * bean comes from the last prepare or downloading row in the list, and it carries the total
     * unfinished count.
     */
    private void dealWithCacheBean(List<Download> caching, SparseArray<List<Download>> completeDownload) {
        // complete list to map
        final SparseArray<CacheBean> completeBeans = new SparseArray<>();
        CacheBean cachingBean = null;

        //caching list to map
        final SparseArray<Download> loadingList = new SparseArray<>();
        //caching map to bean
        for (Download dl : caching) {
            loadingList.put(dl.getVideoId(),dl);
            if (dl.getState() == DownLoadModel.DOWNLOAD_STATE_PREPARE || dl.getState() == DownLoadModel.DOWNLOAD_STATE_DOWNLOADING) {
               cachingBean = makeLoadingBean(dl, caching.size());
            }
        }
        //如果最正在下载和暂停状态，取第一个
        if (cachingBean == null && caching.size() > 0) {
            Download dl = caching.get(0);
            cachingBean = makeLoadingBean(dl,caching.size());
        }

        for (int i = 0; i < completeDownload.size(); i++) {
            List<Download> list = completeDownload.valueAt(i);
            // Each movie's bean takes its name, picture and type from the first row of its group
            // and uses the group size as completeNum; filtrateComplete creates every group with
            // one row, so list.get(0) exists.
            CacheBean bean = makeCompleteBean(completeDownload.keyAt(i), list.get(0), list.size());
            completeBeans.put(bean.getMovieId(),bean);
        }
        final CacheBean finalCachingBean = cachingBean;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fields are created lazily and cleared before copying, so a reload replaces
                // earlier state rather than merging with it.
                if (mCompleteBeans == null) {
                    mCompleteBeans = new SparseArray<>();
                }
                mCompleteBeans.clear();
                for (int i = 0; i < completeBeans.size(); i++) {
                    mCompleteBeans.put(completeBeans.keyAt(i), completeBeans.valueAt(i));
                }
                if (mLoadingList == null){
                    mLoadingList = new SparseArray<>();
                }
                mLoadingList.clear();
                for (int i = 0; i < loadingList.size(); i++) {
                    mLoadingList.put(loadingList.keyAt(i), loadingList.valueAt(i));
                }
                mCachingBean = finalCachingBean;
            }
        });
    }

    /**
     * Sorts the list in place by movie id so that rows of one movie sit next to each other, then
     * starts a new group whenever the id changes. Example: movie ids 7, 3, 7 sort to 3, 7, 7 and
     * give {3: [first], 7: [second, third]}.
     */
    private SparseArray<List<Download>> filtrateComplete(List<Download> completedownloadAll) {
        Collections.sort(completedownloadAll, new Comparator<Download>() {
            @Override
            public int compare(Download lhs, Download rhs) {
                return lhs.getMovieId() - rhs.getMovieId();
            }
        });

        SparseArray<List<Download>> result = new SparseArray<>();
        List<Download> temp = null;
        int lastId = -1;
        for (Download dl : completedownloadAll) {
            if (dl.getMovieId() != lastId) {
                temp = new ArrayList<>();
                temp.add(dl);
                result.put(dl.getMovieId(), temp);
            }else {
                if (temp != null) {
                    temp.add(dl);
                }
            }
            lastId = dl.getMovieId();
        }
        return result;
    }

    /**
     * A null dl yields a bean with only the count set, which updateLoading uses when no summary
     * exists yet.
     */
    private CacheBean makeLoadingBean(Download dl, int loadingnum) {
        CacheBean bean = new CacheBean();
        bean.setCachingNum(loadingnum);
        if (dl != null) {
            bean.setMovieId(dl.getMovieId());
            bean.setMovieName(dl.getVideoName());
            bean.setExtra(dl.getEextra());
            bean.setType(dl.getType());
            bean.setMoviPic(dl.getPic());
        }
        return bean;
    }

    /**
     * The watched flag is true when isWatch() is positive; size and video id come from the given
     * row only and are not summed over the movie.
     */
    private CacheBean makeCompleteBean(int movieId, Download video, int size) {
        CacheBean bean = new CacheBean();
        bean.setMovieId(movieId);
        bean.setVideoId(video.getVideoId());
        bean.setType(video.getType());
        bean.setMovieName(video.getVideoName());
        bean.setCompleteNum(size);
        bean.setWatch(video.isWatch() > 0);
        bean.setSize(video.getTotleSize());
        bean.setMoviPic(video.getPic());
        return bean;
    }
}
