/*
 * Data holder for one entry in the completed-cache list. It keeps the movie and video ids, the
 * video's picture, name, total size, watched flag, type and an extra string. CacheCompleteActivity
 * fills it from a Download row and also stores one bean with movie and video id -1 as the list's
 * header.
 */
package com.lorvinex.ttkvod.download;

public class CacheBean {

    /**
     * Set to -1 on the header bean, otherwise the id of the movie the activity was opened for.
     */
    private int movieId;

    /**
     * Set when the video is played from the list or when a watch status event arrives for its
     * video id.
     */
    private boolean isWatch;

    /**
     * Copied from the download's total size.
     */
    private long size;

    private int completeNum;

    private int type;

    /**
     * Used as the key in the activity's SparseArray, so two beans with the same video id replace
     * each other.
     */
    private int videoId;

    private String moviPic;

    private String movieName;

    private int cachingNum;

    private String extra;

    public int getMovieId() {
        return movieId;
    }

    public void setMovieId(int movieId) {
        this.movieId = movieId;
    }

    public boolean isWatch() {
        return isWatch;
    }

    public void setWatch(boolean watch) {
        isWatch = watch;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    /**
     * The parameter name differs from the field, but the value goes into completeNum.
     */
    public void setCompleteNum(int videoCompleteNum) {
        this.completeNum = videoCompleteNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getMoviPic() {
        return moviPic;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public int getCachingNum() {
        return cachingNum;
    }

    public void setCachingNum(int cachingNum) {
        this.cachingNum = cachingNum;
    }

    public void setMoviPic(String moviPic) {
        this.moviPic = moviPic;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
