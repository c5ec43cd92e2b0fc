/*
 * Groups movie lists by category (movie, dianshiju, dongman, zongyi), plus a general data list and
 * one HomeCate entry held as ad. It only stores and returns references: lists are neither copied
 * nor checked, and a list that was never set stays null.
 */
package com.lorvinex.entity;

import java.util.List;

public class HotMovie {
    /**
     * Reuses HomeCate, so the ad carries the same url, title and launch fields as a home entry.
     */
    HomeCate ad;
    List<MovieInfo> data;
    List<MovieInfo> dianshiju;
    List<MovieInfo> dongman;
    List<MovieInfo> movie;
    List<MovieInfo> zongyi;

    public HomeCate getAd() {
        return this.ad;
    }

    public void setAd(HomeCate ad) {
        this.ad = ad;
    }

    public List<MovieInfo> getData() {
        return this.data;
    }

    public void setData(List<MovieInfo> data) {
        this.data = data;
    }

    public List<MovieInfo> getMovie() {
        return this.movie;
    }

    public void setMovie(List<MovieInfo> movie) {
        this.movie = movie;
    }

    public List<MovieInfo> getDianshiju() {
        return this.dianshiju;
    }

    public void setDianshiju(List<MovieInfo> dianshiju) {
        this.dianshiju = dianshiju;
    }

    public List<MovieInfo> getDongman() {
        return this.dongman;
    }

    public void setDongman(List<MovieInfo> dongman) {
        this.dongman = dongman;
    }

    public List<MovieInfo> getZongyi() {
        return this.zongyi;
    }

    public void setZongyi(List<MovieInfo> zongyi) {
        this.zongyi = zongyi;
    }

    public String toString() {
        // Omits ad, so the ad entry does not appear in the text.
        return "HotMovie{movie=" + this.movie + ", dianshiju=" + this.dianshiju + ", dongman=" + this.dongman + ", zongyi=" + this.zongyi + ", data=" + this.data + '}';
    }
}
