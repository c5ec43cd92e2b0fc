/*
 * Downloads a video from a single URL into one file, "0.ts", in the root directory; this is the
 * one-block case of the same VideoDownloader contract. start() begins afresh, resumes when
 * VideoInfoWriter's saved info says one block, or deletes old blocks and restarts otherwise.
 * LoadTaskImpl callbacks then update the sizes, the percentage and the saved info, and forward
 * each event to VideoDownloadController. mDownState, null until start(), decides whether stop()
 * and the restart after deletion take effect.
 */
package com.lorvinex.download;

import android.os.AsyncTask;

import com.lorvinex.download.interfaces.LoadTask;
import com.lorvinex.download.interfaces.VideoDownloader;
import com.lorvinex.ttkvod.download.VideoCacheUtil;

import java.io.File;

public class SingleVideoDownloader implements VideoDownloader {
    private static final String TAG = "SingleVideoDownload";
    private static final int BLOCK_ID = 0;
    private VideoDownloadController mController;
    private String mDownUrl;
    private String mVideoRootPath;
    private LoadTask mDownloadTask;
    private long mCurrentSize;
    private int mVideoId;
    private DownloadState mDownState;
    private VideoInfoWriter mInfoWriter;

    private int mQuality;
    /**
     * Zero means the size is unknown until a progress callback supplies one.
     */
    private long mTotleSize;
    private String userAgent;
    private String header;

    public SingleVideoDownloader(VideoDownloadController controller, String rootPath, String downUrl, int videoId, int quality, String userAgent, String header) {
        this(controller, rootPath, downUrl, videoId, quality, 0, userAgent, header);
    }

    public SingleVideoDownloader(VideoDownloadController controller, String rootPath, String downUrl, int videoId, int quality, long totleSize, String userAgent, String header) {
        mController = controller;
        mDownUrl = downUrl;
        mVideoId = videoId;
        mQuality = quality;
        mTotleSize = totleSize;
        mVideoRootPath = rootPath;
        mInfoWriter = new VideoInfoWriter(getVideoDir());
        this.userAgent = userAgent;
        this.header = header;
    }

    private int getBlcokId() {
        return BLOCK_ID;
    }

    private String getBlockName(int blockId) {
        return blockId + ".ts";
    }

    private String getVideoDir() {
        return mVideoRootPath;
    }

    private String getBlockName() {
        return getBlcokId() + ".ts";
    }

    @Override
    public void deleteBlocks(final int[] blocks) {
        // Deletes the files on the thread pool, then restarts from scratch on the main thread only
        // if the state is still LOADING. start() uses this to rebuild after clearing a mismatched
        // layout.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int block : blocks) {
                    File file = new File(getVideoDir(), getBlockName(block));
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
        mDownState = DownloadState.COMPLETE;
        // An unknown total falls back to the bytes counted, so the final report shows the total
        // equal to the current size.
        if (mTotleSize <= 0) {
            mTotleSize = mCurrentSize;
        }
        mController.onProgress(mVideoId, mTotleSize, mCurrentSize, 100);
        // saved before the completion is reported: the check that follows may delete the folder
        mInfoWriter.save();
        mController.onComplete(mVideoId);
    }

    @Override
    public void onError(String url, Exception e) {
        mDownState = DownloadState.ERROR;
        mController.onError(mVideoId, e);
        mInfoWriter.save();
    }

    @Override
    public void onProgress(String url, long totleSize, long downloadSize) {
        // The task reports bytes for the one file, so that count is the whole current size.
        mCurrentSize = downloadSize;
        // The stored total is replaced by the task's total only while it is still zero.
        if (mTotleSize == 0) {
            mTotleSize = totleSize;
        }
        int p;
        // Totals of 1024 bytes or less report 0 percent; otherwise 300 of 1200 bytes gives 25.
        if (mTotleSize <= 1024L) {
            p = 0;
        } else {
            p = (int) (((float) downloadSize / (float) mTotleSize) * 100);
        }
        mController.onProgress(mVideoId, mTotleSize, mCurrentSize, p);
    }

    @Override
    public void onStart(String url) {
        mController.onStart(mVideoId);
    }

    /**
     * Returns the length of the file named by the root path string with "0.ts" appended directly,
     * or 0 when no such file exists.
     */
    private long getCuttentSize() {
        long currentSize = 0;
        File file = new File(getVideoDir() + getBlockName());
        if (file.exists()) {
            currentSize += file.length();
        }
        return currentSize;
    }

    private boolean isFirstDownload() {
        return mInfoWriter.getTime() == 0;
    }


    private void startTask() {
        mDownloadTask = new LoadTaskImpl(mDownUrl, getVideoDir(), getBlockName(), userAgent, header, this);
        mDownloadTask.start();
    }


    /**
     * Saves a fresh record with the current time in seconds, total size 0, one block and loading
     * block 1, then starts the task. A negative total passed in is clamped to 0.
     */
    private void firstDownload() {
        mInfoWriter.setVideoId(mVideoId);
        mInfoWriter.setTime((int) (System.currentTimeMillis() / 1000));
        mInfoWriter.setTotleSize(0);
        mInfoWriter.setLoadingBlock(BLOCK_ID + 1);
        mInfoWriter.setTotleBlock(BLOCK_ID + 1);
        mInfoWriter.setQuality(mQuality);

        if (mTotleSize <= 0) {
            mTotleSize = 0;
        }
        mCurrentSize = 0;
        mInfoWriter.save();
        startTask();
    }

    @Override
    public void start() {
        if (mDownState == DownloadState.LOADING) {
            return;
        }
        mDownState = DownloadState.LOADING;
        if (isFirstDownload()) {
            firstDownload();
        } else {
            final int totleBlock = mInfoWriter.getTotleBlock();
            // A saved record with exactly one block belongs to this layout, so the download
            // resumes with the saved total and the existing file length.
            if (totleBlock == BLOCK_ID + 1) {
                mTotleSize = mInfoWriter.getTotleSize();
                mCurrentSize = getCuttentSize();
                startTask();
            } else {
                // Otherwise blocks 0 through the saved loading block, inclusive, are deleted; a
                // loading block of 3 gives ids 0, 1, 2 and 3. reset runs now, and deleteBlocks
                // restarts the download afterwards.
                int[] ids = new int[mInfoWriter.getLoadingBlock() + 1];
                for (int i = 0; i <= mInfoWriter.getLoadingBlock(); i++) {
                    ids[i] = i;
                }
                deleteBlocks(ids);
                mInfoWriter.reset();
            }
        }
    }

    @Override
    public void stop() {
        // Stops while loading, or when a task exists that does not report isStart(). The info is
        // saved before the task is stopped.
        if (mDownState == DownloadState.LOADING || (mDownloadTask != null && !mDownloadTask.isStart())) {
            mDownState = DownloadState.STOP;
            mInfoWriter.save();
            if (mDownloadTask != null) {
                mDownloadTask.stop();
            }
        }
    }

    @Override
    public void cancle() {
        // A started task is cancelled; otherwise the video directory is removed through
        // VideoCacheUtil. The state becomes STOP in both cases.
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
