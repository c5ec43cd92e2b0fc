/*
 * Receives one video's download lifecycle, with each callback keyed by movie id, from preparation
 * and progress through to completion, cancellation, invalidity or error.
 */
package com.lorvinex.download.interfaces;

public interface VideoDownloadListener {

	void onPrepare(int movieId);

	void onStart(int movieId);

	void onProgress(int movieId, long currentSize, long totalSize, int speed);

	void onComplete(int movieId);

	void onCancle(int movieId);

	/**
	 * @param type
	 *            0代表链接无效，1代表不能创建URL，2代表连接服务器失败，3代表文件无效，4未知错误
	 */
	void onInvalid(int movieId, int type);

	void onError(int movieId, Exception e);
}
