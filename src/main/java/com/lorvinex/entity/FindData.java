/*
 * Response wrapper for four lists held in D: custom_func as HomeCate, channel as MovieInfo, and
 * news and trailer, both as TrailerInfo. FindData.toString delegates to D.toString, which prints
 * all four lists through their elements' own toString.
 */
package com.lorvinex.entity;

import java.util.List;

public class FindData extends BaseEntity {
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "FindData{" +
                "d=" + d +
                '}';
    }

    /**
     * Any of the four lists stays null when not set, and the getters return it without
     * substitution. Callers must check before iterating, even when another list is filled.
     */
    public static class D{
        List<HomeCate> custom_func;
        List<MovieInfo> channel;
        List<TrailerInfo> news;
        List<TrailerInfo> trailer;

        public List<HomeCate> getCustom_func() {
            return custom_func;
        }

        public void setCustom_func(List<HomeCate> custom_func) {
            this.custom_func = custom_func;
        }

        public List<MovieInfo> getChannel() {
            return channel;
        }

        public void setChannel(List<MovieInfo> channel) {
            this.channel = channel;
        }

        public List<TrailerInfo> getNews() {
            return news;
        }

        public void setNews(List<TrailerInfo> news) {
            this.news = news;
        }

        public List<TrailerInfo> getTrailer() {
            return trailer;
        }

        public void setTrailer(List<TrailerInfo> trailer) {
            this.trailer = trailer;
        }

        @Override
        public String toString() {
            return "D{" +
                    "custom_func=" + custom_func +
                    ", channel=" + channel +
                    ", news=" + news +
                    ", trailer=" + trailer +
                    '}';
        }
    }
}
