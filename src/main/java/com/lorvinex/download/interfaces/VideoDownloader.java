/*
 * Contract for one video download that can start, stop, cancel and delete blocks by index, plus
 * callbacks keyed by URL and a shared progress-update delay constant.
 */
package com.lorvinex.download.interfaces;

public interface VideoDownloader {
	public static final long UPDATE_PROGRESS_DELAY = 2000;

	public static enum DownloadState {
		LOADING, STOP, ERROR, COMPLETE
	}

	public void start();

	public void stop();

	void deleteBlocks(int[] removedBlocks);

	public boolean isStop();

	public void cancle();

	void onStart(String url);

	void onProgress(String url, long currentSize, long totalSize);

	void onComplete(String url);

	void onError(String url, Exception e);
}
