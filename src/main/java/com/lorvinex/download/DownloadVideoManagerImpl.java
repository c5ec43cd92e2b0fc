/*
 * Keeps download tasks in an ordered queue keyed by video id and tracks a single running task in
 * mLoadingTask, starting, pausing, stopping and removing tasks through each task's
 * VideoDownloadController. Each Task registers a listener on its controller whose callbacks come
 * back into the taskXxx methods below, which forward them to the optional DownloadTasksListener.
 * On completion or error those methods also pick the next WAITING task, searching in a circle from
 * the finished one, and start it. Task states move between WAITING, LOADING and STOP only through
 * makeTaskStart, makeTaskStop and makeTaskWaiting, except on error, where STOP is set directly.
 */
package com.lorvinex.download;

import com.lorvinex.download.interfaces.DownloadVideoManager;
import com.lorvinex.download.interfaces.VideoDownloadListener;
import com.lorvinex.entity.Download;
import com.lorvinex.tools.LinkedSparseArray;

import java.util.ArrayList;
import java.util.List;

public class DownloadVideoManagerImpl implements DownloadVideoManager {

	private static final String TAG = "DownloadVideoManager";
	private DownloadTasksListener mTasksListener;
	private Task mLoadingTask;
	/**
	 * Queue order comes from indexOfKey/valueAt positions; it decides which task runs next and
	 * which runs first in startAllTask.
	 */
	private LinkedSparseArray<Task> mDownLinked = new LinkedSparseArray<Task>();

	@Override
	public int getTaskSize() {
		return mDownLinked.size();
	}

	@Override
	public int getLoadingTask() {
		// Returns -1 when no task is running.
		return mLoadingTask != null ? mLoadingTask.getVideoId() : -1;
	}

	@Override
	public void resumeTask() {
		if (mLoadingTask != null) {
			mLoadingTask.mController.resume();
		}
	}

	@Override
	public void setDownloadTasksListener(DownloadTasksListener l) {
		mTasksListener = l;
	}

	@Override
	public boolean addTask(Download d) {
		boolean isSuccess = false;
		// Duplicate video ids are rejected: the call returns false and fires no listener event.
		if (d != null && mDownLinked.get(d.getVideoId()) == null) {
			Task task = new Task(d);
			mDownLinked.put(d.getVideoId(), task);
			isSuccess = true;
			// A new Task already starts in WAITING, so adding only notifies; it does not start a
			// download.
			taskWaiting(d.getVideoId());
		}
		return isSuccess;
	}

	@Override
	public List<Integer> addTasks(List<Download> downloads) {
		// Null is returned for null or empty input; otherwise the list holds only the ids actually
		// added and may be empty.
		List<Integer> vaildIds = null;
		if (downloads != null && downloads.size() != 0) {
			vaildIds = new ArrayList<Integer>();
			for (Download d : downloads) {
				if (addTask(d)) {
					vaildIds.add(d.getVideoId());
				}
			}
		}
		return vaildIds;
	}

	@Override
	public void removeTasks(List<Download> downloads) {
		if (downloads == null || downloads.size() == 0) {
			return;
		}

		for (Download d : downloads) {
			// onTaskRemoved fires for every id in the list, even ids that are not queued.
			taskCancle(d.getVideoId());

			Task task = mDownLinked.get(d.getVideoId());
			if (task != null) {
				task.mController.cancle();
				mDownLinked.remove(d.getVideoId());
			}
		}

		// If the running task was removed, mLoadingTask still points at it. Example: removing id 7
		// while 7 runs starts the first WAITING task in queue order.
		boolean isNeedSearchNextTask = false;
		if (mLoadingTask != null) {
			for (Download d : downloads) {
				if (d.getVideoId() == mLoadingTask.getVideoId()) {
					isNeedSearchNextTask = true;
					break;
				}
			}
		}

		if (isNeedSearchNextTask) {
			for (int i = 0; i < mDownLinked.size(); i++) {
				Task task = mDownLinked.valueAt(i);
				if (task.mState == TaskState.WAITING) {
					mLoadingTask = task;
					makeTaskStart(task);

					return;
				}
			}
			mLoadingTask = null;
		}
	}

	@Override
	public void startTask(Download download, boolean isNeedWaiting) {
		if (download == null || mDownLinked.get(download.getVideoId()) == null) {
			return;
		}

		Task task = mDownLinked.get(download.getVideoId());

		// A request for the task that is already running changes nothing.
		if (mLoadingTask == null) {
			mLoadingTask = task;
			makeTaskStart(task);
		} else if (mLoadingTask.getVideoId() != download.getVideoId()) {
			// With isNeedWaiting, the requested task queues behind the current one; without it,
			// the current task is demoted to WAITING and the requested one preempts it.
			if (isNeedWaiting) {
				makeTaskWaiting(task, true);
			} else {
				makeTaskWaiting(mLoadingTask, true);
				mLoadingTask = task;
				makeTaskStart(task);
			}
		}
	}

	@Override
	public void stopTask(Download download, boolean isNeedStartNextTask) {
		if (download == null || mDownLinked.get(download.getVideoId()) == null) {
			return;
		}

		Task task = mDownLinked.get(download.getVideoId());
		makeTaskStop(task, true);
		// A successor is chosen only when the stopped task was the running one.
		if (task == mLoadingTask) {
			if (isNeedStartNextTask) {
				Task hasNextTask = findNextWaitingTask(task);
				if (hasNextTask != null) {
					mLoadingTask = hasNextTask;
					makeTaskStart(hasNextTask);
				} else {
					mLoadingTask = null;
				}
			} else {
				mLoadingTask = null;
			}
		}

	}

	@Override
	public void startAllTask() {
		for (int i = 0; i < mDownLinked.size(); i++) {
			Task task = mDownLinked.valueAt(i);
			// Notifications are suppressed here; a running task has its download stopped and is
			// set to WAITING before one task is restarted.
			makeTaskWaiting(task, false);
		}

		// 尝试把一个waiting转换成loading
		if (mDownLinked.size() > 0) {
			// The first task in queue order starts, whichever task was running before.
			mLoadingTask = mDownLinked.valueAt(0);
			makeTaskStart(mLoadingTask);
		}
	}

	@Override
	public void stopAllTask() {
		for (int i = 0; i < mDownLinked.size(); i++) {
			Task task = mDownLinked.valueAt(i);
			makeTaskStop(task, false);
		}
		mLoadingTask = null;
	}

	/**
	 * Scans circularly, starting after curTask and wrapping to the front, and never returns
	 * curTask itself. Example: for queue [A, B, C] and current B, it checks C and then A.
	 */
	private Task findNextWaitingTask(Task curTask) {
		int pos = mDownLinked.indexOfKey(curTask.getVideoId());
		int len = mDownLinked.size();

		int i = pos + 1;
		for (; i < len; i++) {
			Task task = mDownLinked.valueAt(i);
			if (task.mState == TaskState.WAITING) {
				return task;
			}
		}

		i = 0;
		for (; i < pos; i++) {
			Task task = mDownLinked.valueAt(i);
			if (task.mState == TaskState.WAITING) {
				return task;
			}
		}

		return null;
	}

	private void makeTaskStart(Task task) {
		// The guard stops a repeated call from restarting a controller that is already loading.
		if (task.mState != TaskState.LOADING) {
			task.mState = TaskState.LOADING;
			task.mController.startDownload();
		}
	}

	private void makeTaskStop(Task task, boolean isNeedNotify) {
		if (task.mState != TaskState.STOP) {
			// Only a LOADING task has a live download to stop; a WAITING task just changes state.
			if (task.mState == TaskState.LOADING) {
				task.mController.stopDownload();
			}
			task.mState = TaskState.STOP;
			if (isNeedNotify) {
				taskStop(task.getVideoId());
			}
		}
	}

	private void makeTaskWaiting(Task task, boolean isNeedNotify) {
		if (task.mState != TaskState.WAITING) {
			if (task.mState == TaskState.LOADING) {
				task.mController.stopDownload();
			}
			task.mState = TaskState.WAITING;
			if (isNeedNotify) {
				taskWaiting(task.getVideoId());
			}
		}
	}

	private void taskStop(int id) {
		if (mTasksListener != null) {
			mTasksListener.onTaskStop(id);
		}
	}

	private void taskPrepare(int id) {
		if (mTasksListener != null) {
			mTasksListener.onTaskPrepare(id);
		}
	}

	private void taskStart(int id) {
		if (mTasksListener != null) {
			mTasksListener.onTaskStart(id);
		}
	}

	private void taskProgress(int id, long current, long totle, int percent) {
		if (mTasksListener != null) {
			mTasksListener.onTaskProgerss(id, current, totle, percent);
		}
	}

	private void taskComplete(int id) {
		if (mTasksListener != null) {
			mTasksListener.onTaskComplete(id);
		}

		// The finished task is still looked up here because the search needs its queue position;
		// it is removed only afterwards.
		Task hasNextTask = findNextWaitingTask(mDownLinked.get(id));
		if (hasNextTask != null) {
			mLoadingTask = hasNextTask;
			makeTaskStart(hasNextTask);
		} else {
			mLoadingTask = null;
		}

		mDownLinked.remove(id);
	}

	private void taskError(int id, Exception e) {
		if (mTasksListener != null) {
			mTasksListener.onTaskError(id, e);
		}

		Task errorTask = mDownLinked.get(id);
		// The failed task is marked STOP directly, without stopDownload or onTaskStop, so the
		// search skips it while it stays in the queue.
		errorTask.mState = TaskState.STOP;
		Task hasNextTask = findNextWaitingTask(errorTask);
		if (hasNextTask != null) {
			mLoadingTask = hasNextTask;
			makeTaskStart(hasNextTask);
		} else {
			mLoadingTask = null;
		}
	}

	private void taskCancle(int id) {
		if (mTasksListener != null) {
			mTasksListener.onTaskRemoved(id);
		}
	}

	private void taskWaiting(int id) {
		if (mTasksListener != null) {
			mTasksListener.onTaskWaiting(id);
		}
	}

	private void taskInvalid(int id, int validId) {
		// Re-keys the task under validId at its old position so queue order, state and controller
		// are kept.
		Task task = mDownLinked.get(id);
		int pos = mDownLinked.indexOfKey(id);
		mDownLinked.remove(id);
		mDownLinked.put(validId, task, pos);

		if (mTasksListener != null) {
			mTasksListener.onTaskInvalid(id, validId);
		}
	}

	private class Task {

		private VideoDownloadController mController;

		/**
		 * Every new task begins WAITING.
		 */
		private TaskState mState = TaskState.WAITING;

		public Task(Download download) {
			mController = new VideoDownloadController(download.getVideoId(), download.getMovieId(), download.getNum(),
					download.getQuality());
			// Field initializers run before the constructor body, so mVideoDownloadListener is
			// already set here even though it is declared lower down.
			mController.setDownloadListener(mVideoDownloadListener);
		}

		public int getVideoId() {
			return mController.getVideoId();
		}

		private VideoDownloadListener mVideoDownloadListener = new VideoDownloadListener() {

			@Override
			public void onPrepare(int videoId) {
				taskPrepare(videoId);
			}

			@Override
			public void onStart(int videoId) {
				taskStart(videoId);
			}

			@Override
			public void onProgress(int videoId, long totle, long current, int percent) {
				// The controller reports (total, current); the arguments are swapped to the
				// manager's (current, total) order.
				taskProgress(videoId, current, totle, percent);
			}

			@Override
			public void onComplete(int videoId) {
				taskComplete(videoId);
			}

			@Override
			public void onError(int videoId, Exception e) {
				taskError(videoId, e);
			}

			@Override
			public void onCancle(int videoId) {
				taskCancle(videoId);
			}

			@Override
			public void onInvalid(int videoId, int validVideoId) {
				taskInvalid(videoId, validVideoId);
			}

		};

	}

	private enum TaskState {
		LOADING, STOP, WAITING
	}

}
