/*
 * Stores and queries video download records through a ShareDBHelper, on top of the generic
 * BaseDaoImpl. Every finder adds a cache_in_sd filter taken from
 * TTKVodConfig.isCacheVideoRemovedSD() ("1" when true, "0" when false), so only rows for the
 * current storage setting are visible, and each sorts by create_time ascending. The write methods
 * that reach the database directly are synchronized on the instance, and each opens a writable
 * database and closes it in a finally block. The four batch writers wrap their loops in one
 * transaction, so one failing statement logs and rolls back the whole batch.
 */
package com.lorvinex.sql.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.ShareDBHelper;

import java.util.List;

public class DownLoadModel extends BaseDaoImpl<Download> {

	private static final String TAG = "DownLoadModel";

	/**
	 * Values for the state column: findLoadingDownload treats every value except
	 * DOWNLOAD_STATE_COMPLETE as unfinished, and findCompleteDownload selects only
	 * DOWNLOAD_STATE_COMPLETE.
	 */
	public static final int DOWNLOAD_STATE_WAITING = 1;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATE_STOP = 3;
	public static final int DOWNLOAD_STATE_ERROR = 4;
	public static final int DOWNLOAD_STATE_COMPLETE = 5;
	public static final int DOWNLOAD_STATE_PREPARE = 6;

	// 普清
	public static final int QUALITY_NORMAL = 2;
	// 高清
	public static final int QUALITY_HIGHT = 1;
	// 超清
	public static final int QUALITY_SUPER = 3;


	/**
	 * Unlike the per-user models in this package, which build a DBHelper from a uid, this one
	 * builds a ShareDBHelper from the context alone.
	 */
	public DownLoadModel(Context context) {
		super(new ShareDBHelper(context), Download.class);
	}

	/**
	 * 判断视频是否已经下载
	 * 
	 * @param id
	 *            视频的id
	 * @return true,已下载，false，没有下载
	 */
	public boolean isVideoExist(int id) {
		// Matches the inherited idColumn, not video_id, and fetches only that column; any matching
		// row under the current storage setting counts as existing.
		List<Download> query = find(new String[] {idColumn}, idColumn + "=? and cache_in_sd=?",
				new String[] { "" + id ,
						(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0)+"" }, null, null,
				"create_time ASC", null);
		if (query.size() <= 0)
			return false;
		return true;
	}

	public List<Download> findAllDownload() {
		return find(null, "cache_in_sd=?",
				new String[] {(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0)+"" },
				null, null, "create_time ASC", null);
	}

	/**
	 * 获取正在下载的视频
	 * 
	 * @return
	 */
	public List<Download> findLoadingDownload() {
		// Waiting, stopped, errored and prepared rows come back together with downloading ones,
		// because only state 5 is excluded.
		return find(null, "cache_in_sd=? and state != ?",
				new String[] { (TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0)+"" , DownLoadModel.DOWNLOAD_STATE_COMPLETE + "" }, null,
				null, "create_time ASC", null);
	}

	/**
	 * 获取已经下载完成的视频
	 * 
	 * @return
	 */
	public List<Download> findCompleteDownload() {
		return find(null, "state=? and cache_in_sd=?", new String[] {
				DOWNLOAD_STATE_COMPLETE + "",(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0)+"" }, null, null,
				"create_time ASC", null);
	}

	/**
	 * 删除指定的下载视频
	 * 
	 * @param videoId
	 */
	public void deleteByVideoId(int videoId) {
		delete(videoId);
	}

	/**
	 * 删除多个指定下载视频
	 * 
	 * @param ids
	 */
	public void deleteVideos(List<Integer> ids) {
		delete(ids.toArray(new Integer[ids.size()]));
	}

	/**
	 * Deletes by the video_id column. Unlike the finders, it ignores cache_in_sd, so it removes
	 * matching rows under both storage settings.
	 */
	public synchronized void deleteByVideoIds(int... ids) {
		// A null or empty argument is a no-op and never opens the database.
		if (ids != null && ids.length != 0) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int id : ids) {
					db.execSQL("DELETE FROM " + tableName + " WHERE video_id = "
							+ id);
				}
				// This is reached only if every DELETE succeeded; otherwise endTransaction in the
				// finally block rolls back all of them.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "deleteByVideoIds", e);
			} finally {
				// db stays null when getWritableDatabase threw, and then there is no transaction
				// to end.
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 批量删除视频
	 * 
	 * @param videos
	 */
	public synchronized void deleteByDownloads(List<Download> videos) {
		// A batch version of deleteByVideoIds that takes each entity's getVideoId(), with the same
		// all-or-nothing transaction and the same disregard of cache_in_sd.
		if (videos == null || videos.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (Download entity : videos) {
				db.execSQL("DELETE FROM " + tableName + " WHERE video_id = "
						+ entity.getVideoId());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "deleteByDownloads", e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 获取指定的下载信息
	 * 
	 * @param vid
	 * @return
	 */
	public Download findByVideoId(int vid) {
		// When several rows share the video_id, the one with the oldest create_time is returned;
		// when none match, null is returned.
		List<Download> find = find(null, "video_id=? and cache_in_sd=?", new String[] {
				vid + "","" + (TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0) }, null, null, "create_time ASC",
				null);
		if (find == null || find.size() == 0) {
			return null;
		} else {
			return find.get(0);
		}
	}
	
	
	/**
	 * Same lookup as findByVideoId, keyed on the pair of movie_id and num.
	 */
	public Download findByMovieAndNum(int mid, int num){
		List<Download> find = find(null, "movie_id=? and num=? and cache_in_sd=?", new String[] {
				mid + "",num+"","" + (TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0) }, null, null, "create_time ASC",
				null);
		if (find == null || find.size() == 0) {
			return null;
		} else {
			return find.get(0);
		}
	}

	/**
	 * 取出指定影片下载完成的视频
	 * 
	 * @param movieId
	 * @return
	 */
	public List<Download> findCompleteByMovieId(int movieId) {
		return find(
				null,
				"movie_id = ? and state = ? and cache_in_sd=?",
				new String[] { "" + movieId, DOWNLOAD_STATE_COMPLETE + "",
						(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0) + "" }, null, null,
				"create_time ASC", null);
	}

	public List<Download> findAllByMovieId(int movieId) {
		return find(null, "movie_id = ? and cache_in_sd=?", new String[] { "" + movieId,
				(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0) + "" }, null, null, "create_time ASC",
				null);
	}
	
	/**
	 * Selects the movie's rows whose num is 0.
	 */
	public List<Download> findAllInvalidVideoByMovidId(int movieId){
		return find(null, "movie_id=? and cache_in_sd=? and num=?", new String[] { "" + movieId,
				(TTKVodConfig.isCacheVideoRemovedSD() ? 1 : 0) + "",0+"" }, null, null, "create_time ASC",
				null);
	}

	/**
	 * 插入一条Download数据
	 * 
	 * @param entity
	 */
	public synchronized long insertDownload(Download entity) {
		// Passes false as the inherited insert's second argument and returns its long result.
		return insert(entity, false);
	}

	/**
	 * 批量插入视频
	 * 
	 * @param list
	 */
	public synchronized void insertDownloads(List<Download> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (Download entity : list) {
				// The text that setContentValues returns is appended right after the table name,
				// so it has to render the rest of the INSERT statement.
				db.execSQL("INSERT INTO " + tableName + " "
						+ setContentValues(entity, new ContentValues(), 0, 0));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Failures here are logged at debug level and printed, unlike the other writers, which
			// use Log.e.
			Log.d(TAG, "[insert] into DB Exception.");
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

	}

	/**
	 * 更新视频下载进度
	 * 
	 * @param id
	 * @param total
	 * @param current
	 * @param scale
	 */
	public synchronized void updateProgress(int id, long total, long current,
			int scale) {
		// A single UPDATE with no transaction. It changes every row with this video_id, under both
		// storage settings; the size column is spelled totle_size in the table.
		ContentValues cv = new ContentValues();
		cv.put("current_size", current);
		cv.put("totle_size", total);
		cv.put("scale", scale);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.update(tableName, cv,
					"video_id=?", new String[] { id + "" });
		} catch (Exception e) {
			Log.e(TAG, "updateProgress", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 更新视频下载状态
	 * 
	 * @param id
	 * @param state
	 */
	public synchronized void updateDownloadState(int id, int state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.update(tableName, cv,
					"video_id=?", new String[] { id + "" });
		} catch (Exception e) {
			Log.e(TAG, "updateDownloadState", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Each ContentValues must carry "state" and "video_id" entries. Their values are written
	 * straight into the SQL text, and all updates commit together or not at all.
	 */
	public synchronized void updateDownloadsState(List<ContentValues> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (ContentValues cv : list) {
				db.execSQL("UPDATE " + tableName + " SET state = "
						+ cv.get("state") + " WHERE video_id = "
						+ cv.get("video_id"));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "updateDownloadsState", e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 更新下载清晰度
	 * @param vid
	 * @param quality
	 * 
	 */
	public synchronized void updateDownloadQuality(int vid, int quality) {
		// Synchronized, like the progress and state updates.
		ContentValues cv = new ContentValues();
		cv.put("quality", quality);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Matches on video_id only, as updateProgress and updateDownloadState do.
			db.update(tableName, cv,
					"video_id=?", new String[] { vid + "" });
		} catch (Exception e) {
			Log.e(TAG, "updateDownloadQuality", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 发布视频观看状态
	 * 
	 * @param vid
	 * @param isWatch
	 */
	public synchronized void publishWatchState(int vid, boolean isWatch) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// The boolean is stored as 1 or 0 in is_watch.
			cv.put("is_watch", isWatch ? 1 : 0);
			db.update(tableName, cv, "video_id=?",
					new String[] { vid + "" });
		} catch (Exception e) {
			Log.e(TAG, "publishWatchState", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
