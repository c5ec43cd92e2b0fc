/*
 * Declares the contract for a manager that takes Download tasks one at a time or in batches,
 * starts and stops them one at a time or all together, and reports each task's lifecycle to a
 * listener registered through setDownloadTasksListener. Callbacks identify a task by movie id, not
 * by the Download object.
 */
package com.lorvinex.download.interfaces;

import com.lorvinex.entity.Download;

import java.util.List;

public interface DownloadVideoManager {

	/**
	 * The error codes documented for addTasks run one higher than the onTaskInvalid types, because
	 * addTasks uses 0 for success; for example, an invalid link is 0 here but 1 there.
	 */
	interface DownloadTasksListener {
		public void onTaskPrepare(int movieId);

		public void onTaskStart(int movieId);

		public void onTaskComplete(int movieId);

		/**
		 * @param speed
		 *            KB/S
		 */
		public void onTaskProgerss(int movieId, long currentSize, long totalSize, int speed);

		public void onTaskWaiting(int movieId);

		public void onTaskStop(int movieId);

		public void onTaskRemoved(int movieId);

		/**
		 * @param type
		 *            ：0代表链接无效，1代表不能创建URL，2代表连接服务器失败，3代表文件无效
		 */
		public void onTaskInvalid(int movieId, int type);

		public void onTaskError(int movieId, Exception e);
	}

	boolean addTask(Download task);

	/**
	 * 添加下载任务，是否成功与文件格式有关
	 * 
	 * @return 0代表成功，1代表连接无效，2代表不能创建URL，3代表连接服务器失败，4代表文件无效 index值代表在数组中的位置
	 */
	List<Integer> addTasks(List<Download> tasks);

	void setDownloadTasksListener(DownloadTasksListener downloadTasksListener);

	void startTask(Download task, boolean append);

	void stopTask(Download task, boolean append);

	void resumeTask();

	void stopAllTask();

	void startAllTask();

	int getLoadingTask();

	int getTaskSize();

	void removeTasks(List<Download> tasks);
}
