/*
 * Downloads a video that is split into an ordered list of segment URLs, one segment at a time, and
 * saves segment i as "i.ts" in the root directory. start() either begins at segment 0, resumes
 * from the segment VideoInfoWriter recorded, or wipes the old segments and restarts when the saved
 * segment count differs. Each finished segment's onComplete callback starts the next one.
 * LoadTaskImpl callbacks feed byte counts and percentages to VideoDownloadController, and
 * mDownState gates each step so that a stop or error ends the chain. When a key URL is given, the
 * constructor also fetches it as "key.key" into the same directory.
 */
package com.lorvinex.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvinex.download.interfaces.LoadTask;
import com.lorvinex.download.interfaces.VideoDownloader;
import com.lorvinex.file.RootFile;
import com.lorvinex.ttkvod.download.VideoCacheUtil;

import java.io.File;

import org.greenrobot.eventbus.util.AsyncExecutor;

public class MultipleVideoDownloader implements VideoDownloader {
    private static final String TAG = "MultipleVideoDownload";
    private VideoDownloadController mController;
    private String mVideoRootPath;
    private LoadTask mDownloadTask;
    /**
     * Bytes counted so far across all segments, including the partial one in progress.
     */
    private long mCurrentSize;
    private String[] mDownUrls;
    /**
     * Set by start() so that only the first onStart of a run reaches the controller, not one per
     * segment.
     */
    private boolean isFirstStart;
    private int mVideoId;

    /**
     * Null until start() runs; anything other than LOADING counts as stopped.
     */
    private DownloadState mDownState;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoInfoWriter mInfoWriter;
    /**
     * Byte total of the segments finished before the current one; onProgress adds the current
     * segment's bytes to it.
     */
    private long mCompleteBlockSize;
    private int mQuality;
    /**
     * Zero or less means the overall size is unknown; onComplete then takes the counted bytes as
     * the total.
     */
    private long mTotleSize;
    private String userAgent;
    private String header;

    public MultipleVideoDownloader(VideoDownloadController controller, String rootPath, String[] downUrls, int videoId, int quality, String userAgent, String header, String download_key_url) {
        this(controller, rootPath, downUrls, videoId, quality, 0, userAgent, header, download_key_url);
    }

    public MultipleVideoDownloader(VideoDownloadController controller, String rootPath, String[] downUrls, int videoId, int quality, long totleSize, String userAgent, String header, String download_key_url) {
        mController = controller;
        mTotleSize = totleSize;
        mDownUrls = downUrls;
        mVideoId = videoId;
        mQuality = quality;
        mVideoRootPath = rootPath;
        mInfoWriter = new VideoInfoWriter(getVideoDir());
        this.userAgent = userAgent;
        this.header = header;

        // The key fetch runs alongside the segment downloads, which do not wait for it; its result
        // only prints a message.
        if (!TextUtils.isEmpty(download_key_url)) {
            RootFile.downLoadFile(download_key_url, mVideoRootPath, "/key.key", new RootFile.OnSimpleDownLoadListener() {
                @Override
                public void onSucc(File file) {
                    System.out.println("key 下载成功 = " + file.getAbsolutePath());
                }

                @Override
                public void onFaild() {
                    System.out.println("key 下载失败");
                }
            });
        }
    }

    private String getVideoDir() {
        return mVideoRootPath;
    }

    /**
     * Returns the index of the first equal URL, or -1 when the URL is not in the list.
     */
    private int getBlockIdByUrl(String url) {
        for (int i = 0; i < mDownUrls.length; i++) {
            if (mDownUrls[i].equals(url)) {
                return i;
            }
        }
        return -1;
    }

    private String getBlockUrlById(int blockId) {
        return mDownUrls[blockId];
    }

    private String getBlcokNameById(int blockId) {
        return blockId + ".ts";
    }

    private String getBlockNameByUrl(String url) {
        return getBlcokNameById(getBlockIdByUrl(url));
    }


    @Override
    public void deleteBlocks(final int[] blocks) {
        // File deletion runs on the thread pool, and onPostExecute then restarts from segment 0
        // only if the downloader is still loading; start() relies on this to restart after wiping
        // stale segments.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int block : blocks) {
                    File file = new File(getVideoDir(), getBlcokNameById(block));
                    if (file.exists()) {
                        file.delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mDownState == DownloadState.LOADING) {
                    firstDownload();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isStop() {
        return mDownState == DownloadState.LOADING ? false : true;
    }

    @Override
    public void onComplete(String url) {
        // The last URL in the list ends the whole download; any other finished segment moves on to
        // the next index.
        if (mDownUrls[mDownUrls.length - 1].equals(url)) {
            mDownState = DownloadState.COMPLETE;
            if (mTotleSize <= 0) {
                mTotleSize = mCurrentSize;
            }
            mController.onProgress(mVideoId, mTotleSize, mCurrentSize, 100);
            mController.onComplete(mVideoId);
            mInfoWriter.save();
        } else if (mDownState == DownloadState.LOADING) {
            for (int i = 0; i < mDownUrls.length; i++) {
                if (mDownUrls[i].equals(url)) {
                    // With distinct URLs, this saves the next segment's index plus one as the
                    // loading block, the same one-based numbering firstDownload uses, and then
                    // starts that segment. For example, finishing segment 2 saves 4 and starts
                    // segment 3.
                    int id = getBlockIdByUrl(mDownUrls[i + 1]);
                    mInfoWriter.setLoadingBlock(id + 1);
                    mInfoWriter.save();
                    // Freezes the byte count of the finished segments so the next segment's
                    // progress adds on top.
                    mCompleteBlockSize = mCurrentSize;
                    startTask(getBlockUrlById(id));
                    return;
                }
            }
        }
    }

    @Override
    public void onError(String url, Exception e) {
        mDownState = DownloadState.ERROR;
        mController.onError(mVideoId, e);
        mInfoWriter.save();
    }

    @Override
    public void onProgress(String url, long totleSize, long downloadSize) {
        mCurrentSize = mCompleteBlockSize + downloadSize;
        int blockId = getBlockIdByUrl(url);
        // The percent is the finished-segment share plus the current segment's share. With 10
        // URLs, segment 2 at 500 of 1000 bytes gives 20 + 5 = 25.
        int p = (int) ((float) blockId / (float) mDownUrls.length * 100);

        // Segment totals of 1024 bytes or less add nothing, which leaves the percent at the
        // segment boundary.
        if (totleSize > 1024L) {
            p += (int) ((float) downloadSize / totleSize / (float) mDownUrls.length * 100);
        }
        mController.onProgress(mVideoId, mTotleSize, mCurrentSize, p);
    }

    @Override
    public void onStart(String url) {
        if (isFirstStart) {
            isFirstStart = false;
            mController.onStart(mVideoId);
        }
    }

    @Override
    public void start() {
        if (mDownState == DownloadState.LOADING) {
            return;
        } else {
            mDownState = DownloadState.LOADING;
        }
        isFirstStart = true;
        if (isFirstDownload()) {
            firstDownload();
        } else {
            final int totleBlock = mInfoWriter.getTotleBlock();
            // Saved info is reused only when it describes the same number of segments as the
            // current URL list.
            if (totleBlock == mDownUrls.length) {
                // The writer's value minus one is used as the zero-based segment to resume.
                final int blockId = mInfoWriter.getFirstStartBlock() - 1;
                mTotleSize = mInfoWriter.getTotleSize();
                // Summing the segment file sizes runs off the main thread. The task is then posted
                // to the main looper, but only if the state is still LOADING once the sum is done.
                AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {
                        mCurrentSize = getDownCompleteSize(blockId);
                        if (mDownState == DownloadState.LOADING) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startTask(getBlockUrlById(blockId));
                                }
                            });
                        }
                    }
                });

            } else {
                // Otherwise the saved segments 0 to loadingBlock-1 are deleted and the info is
                // reset. reset runs now, and the fresh start from segment 0 follows from
                // deleteBlocks once the files are gone.
                int loadingBlock = mInfoWriter.getLoadingBlock();
                int[] ids = new int[loadingBlock];
                for (int i = 0; i < mInfoWriter.getLoadingBlock(); i++) {
                    ids[i] = i;
                }
                deleteBlocks(ids);
                mInfoWriter.reset();
            }
        }
    }

    /**
     * Adds the file sizes of segments 0 through startBlcokId, including the partly written one,
     * and records the sum before that segment as mCompleteBlockSize. For startBlcokId 0 that field
     * is left as it was.
     */
    private long getDownCompleteSize(int startBlcokId) {
        long size = 0;
        for (int i = 0; i <= startBlcokId; i++) {
            File file = new File(getVideoDir(), getBlcokNameById(i));
            if (file.exists()) {
                size += file.length();
            }
            if (i == startBlcokId - 1) {
                mCompleteBlockSize = size;
            }
        }
        return size;
    }

    private boolean isFirstDownload() {
        // A saved time of zero means no earlier run has been recorded for this directory.
        return mInfoWriter.getTime() == 0;
    }

    private void startTask(String url) {
        mDownloadTask = new LoadTaskImpl(url, getVideoDir(), getBlockNameByUrl(url), userAgent, header, this);
        mDownloadTask.start();
    }

    /**
     * Records the video id, the current time in seconds, loading block 1, the segment count, size
     * and quality, but saves and starts segment 0 only while still loading.
     */
    private void firstDownload() {
        int blockId = 0;
        mInfoWriter.setVideoId(mVideoId);
        mInfoWriter.setTime((int) (System.currentTimeMillis() / 1000));
        mInfoWriter.setLoadingBlock(blockId + 1);
        mInfoWriter.setTotleBlock(mDownUrls.length);
        mInfoWriter.setTotleSize(mTotleSize);
        mInfoWriter.setQuality(mQuality);

        mCurrentSize = 0;
        if (mDownState == DownloadState.LOADING) {
            mInfoWriter.save();
            startTask(getBlockUrlById(blockId));
        }
    }

    @Override
    public void stop() {
        // Only a loading download is stopped, and progress info is saved first so a later start()
        // can resume.
        if (mDownState == DownloadState.LOADING) {
            mDownState = DownloadState.STOP;
            mInfoWriter.save();
            if (mDownloadTask != null) {
                mDownloadTask.stop();
            }
        }
    }

    @Override
    public void cancle() {
        // When mDownloadTask reports isStart(), cancelling goes to the task; otherwise the whole
        // video directory is removed through VideoCacheUtil. Either way the state becomes STOP.
        boolean noComplete = mDownloadTask != null && mDownloadTask.isStart();
        if (noComplete) {
            mDownloadTask.cancle();
        } else {
            File file = new File(mVideoRootPath);
            if (file.exists()) {
                VideoCacheUtil.deleteVideoDir(mVideoId);
            }
        }
        mDownState = DownloadState.STOP;
    }
}
