/*
 * Persistent record of one video download, mapped by the sql package's Table, Column and Id
 * annotations onto the download table. Each string constant supplies a column name, so query code
 * can refer to columns without repeating literals. The class implements Serializable and
 * Cloneable; clone produces a field-by-field copy.
 */
package com.lorvinex.entity;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Id;
import com.lorvinex.sql.Table;

import java.io.Serializable;

@Table(name = "download")
public class Download implements Serializable, Cloneable {

	public static final String CURRENT_SIZE = "current_size";
	public static final String IS_WATCH = "is_watch";
	public static final String CREATE_TIME = "create_time";
	public static final String MOVIE_ID = "movie_id";
	public static final String TABLE_NAME = "download";
	/**
	 * The annotation maps to whatever text this constant holds, so changing the spelling moves the
	 * field onto a different column.
	 */
	public static final String TOTLE_SIZE = "totle_size";
	public static final String STATE = "state";
	public static final String PIC = "pic";
	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_NAME = "video_name";
	public static final String NUM = "num";
	public static final String SCALE = "scale";
	public static final String QUALITY = "quality";
	public static final String TYPE = "type";
	public static final String EXTRA = "extra";
	public static final String CACHE_IN_SD = "cache_in_sd";

	@Column(name = CURRENT_SIZE)
	private long currentSize;
	/**
	 * This is the row key with autoincrement turned off, so the value comes from setVideoId and
	 * not from the table.
	 */
	@Column(name = VIDEO_ID)
	@Id(autoincrement = false)
	private int videoId;
	@Column(name = VIDEO_NAME)
	private String videoName;
	@Column(name = TOTLE_SIZE)
	private long totleSize;
	@Column(name = STATE)
	private int state;
	@Column(name = PIC)
	private String pic;
	@Column(name = SCALE)
	private int mScale;
	@Column(name = QUALITY)
	private int mQuality;
	@Column(name = MOVIE_ID)
	private int mMovieId;
	@Column(name = TYPE)
	private int mType;
	@Column(name = EXTRA)
	private String mExtra;
	@Column(name = NUM)
	private int mNum;
	@Column(name = CREATE_TIME)
	private long mCreateTime;
	@Column(name = IS_WATCH)
	private int isWatch;
	@Column(name = CACHE_IN_SD)
	private int sdCache;
	

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public long getTotleSize() {
		return totleSize;
	}

	public void setTotleSize(long totleSize) {
		this.totleSize = totleSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public int getScale() {
		return mScale;
	}

	public void setScale(int scale) {
		this.mScale = scale;
	}

	public int getQuality() {
		return mQuality;
	}

	public void setQuality(int quality) {
		this.mQuality = quality;
	}

	public int getMovieId() {
		return mMovieId;
	}

	public void setMovieId(int movieId) {
		this.mMovieId = movieId;
	}

	public String getEextra() {
		return mExtra;
	}

	public void setEextra(String extra) {
		this.mExtra = extra;
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		this.mNum = num;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Returns an int rather than a boolean, so callers must compare it against a value.
	 */
	public int isWatch() {
		return isWatch;
	}

	public void setWatch(int watch) {
		isWatch = watch;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		this.mCreateTime = createTime;
	}

	public int getSdCache() {
		return sdCache;
	}

	public void setSdCache(int sdCache) {
		this.sdCache = sdCache;
	}

	/**
	 * Object.clone does not throw here because the class implements Cloneable, so null is not
	 * returned. Every field is a primitive or an immutable String, so the copy shares no mutable
	 * state with the original.
	 */
	@Override
	public Download clone() {
		Download download = null;
		try {
			download = (Download) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return download;
	}

	@Override
	public String toString() {
		// Lists all fifteen column-mapped fields but not the constants.
		return "Download{" +
				"currentSize=" + currentSize +
				", videoId=" + videoId +
				", videoName='" + videoName + '\'' +
				", totleSize=" + totleSize +
				", state=" + state +
				", pic='" + pic + '\'' +
				", mScale=" + mScale +
				", mQuality=" + mQuality +
				", mMovieId=" + mMovieId +
				", mType=" + mType +
				", mExtra='" + mExtra + '\'' +
				", mNum=" + mNum +
				", mCreateTime=" + mCreateTime +
				", isWatch=" + isWatch +
				", sdCache=" + sdCache +
				'}';
	}
}
