/*
 * Response holder whose d payload groups TrailerInfo lists by section: a general data list plus
 * variety, top, teleplay and movie lists. Every getter returns its field as stored, so a section
 * absent from the stored object stays null.
 */
package com.lorvinex.entity;

import java.util.List;

/**
 * 电视 综艺
 */
public class NewsData extends BaseEntity {
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    /**
     * The five lists are independent; no method here merges, filters or orders them.
     */
    public static class D  {
        List<TrailerInfo> data;
        List<TrailerInfo> variety;//综艺
        List<TrailerInfo> top;//排行榜
        List<TrailerInfo> teleplay;//电视剧
        List<TrailerInfo> movie;

        public List<TrailerInfo> getData() {
            return data;
        }

        public void setData(List<TrailerInfo> data) {
            this.data = data;
        }

        public List<TrailerInfo> getVariety() {
            return variety;
        }

        public void setVariety(List<TrailerInfo> variety) {
            this.variety = variety;
        }

        public List<TrailerInfo> getTop() {
            return top;
        }

        public void setTop(List<TrailerInfo> top) {
            this.top = top;
        }

        public List<TrailerInfo> getTeleplay() {
            return teleplay;
        }

        public void setTeleplay(List<TrailerInfo> teleplay) {
            this.teleplay = teleplay;
        }

        public List<TrailerInfo> getMovie() {
            return movie;
        }

        public void setMovie(List<TrailerInfo> movie) {
            this.movie = movie;
        }
    }
}
