/*
 * Models a home-page response whose payload D groups movie lists: a top list, a rank list, a body
 * made of rows, per-category sections and a tip link. Each category section is an Sp, which pairs
 * one VideoItem header with the MovieInfo entries under it. All members are plain references, so
 * any of them is null when the source data leaves it out.
 */
package com.lorvinex.entity;

import com.lorvinex.ttkvod.subject.VideoItem;

import java.util.List;

public class HomeList extends BaseEntity {
    D d;

    public D getD() {
        return this.d;
    }

    public void setD(D d) {
        this.d = d;
    }

    public String toString() {
        // Appends BaseEntity's own text after the payload.
        return "HomeList{d=" + this.d + "} " + super.toString();
    }

    /**
     * Section unit reused by D for sp, dianying, dianshiju and dongman: sp holds the section's
     * VideoItem and detail holds its list of movies.
     */
    public static class Sp {
        List<MovieInfo> detail;
        VideoItem sp;

        public List<MovieInfo> getDetail() {
            return this.detail;
        }

        public void setDetail(List<MovieInfo> detail) {
            this.detail = detail;
        }

        public VideoItem getSp() {
            return this.sp;
        }

        public void setSp(VideoItem sp) {
            this.sp = sp;
        }

        public String toString() {
            return "Sp{detail=" + this.detail + ", sp=" + this.sp + '}';
        }
    }

    public static class D {
        /**
         * A nested list in which each inner list is one row of MovieInfo entries, so
         * body.get(i).get(j) is the j-th movie of row i.
         */
        List<List<MovieInfo>> body;
        Sp dianshiju;
        Sp dianying;
        Sp dongman;
        LinkAd home_tip;
        List<MovieInfo> rank;
        Sp sp;
        List<MovieInfo> top;

        public LinkAd getHome_tip() {
            return this.home_tip;
        }

        public void setHome_tip(LinkAd home_tip) {
            this.home_tip = home_tip;
        }

        public List<MovieInfo> getRank() {
            return this.rank;
        }

        public void setRank(List<MovieInfo> rank) {
            this.rank = rank;
        }

        public Sp getSp() {
            return this.sp;
        }

        public void setSp(Sp sp) {
            this.sp = sp;
        }

        public Sp getDianshiju() {
            return this.dianshiju;
        }

        public void setDianshiju(Sp dianshiju) {
            this.dianshiju = dianshiju;
        }

        public Sp getDianying() {
            return this.dianying;
        }

        public void setDianying(Sp dianying) {
            this.dianying = dianying;
        }

        public Sp getDongman() {
            return this.dongman;
        }

        public void setDongman(Sp dongman) {
            this.dongman = dongman;
        }

        public List<List<MovieInfo>> getBody() {
            return this.body;
        }

        public void setBody(List<List<MovieInfo>> body) {
            this.body = body;
        }

        public List<MovieInfo> getTop() {
            return this.top;
        }

        public void setTop(List<MovieInfo> top) {
            this.top = top;
        }

        public String toString() {
            // Leaves out rank, sp and home_tip, so they do not show in the text.
            return "D{body=" + this.body + ", top=" + this.top + ", dianying=" + this.dianying + ", dianshiju=" + this.dianshiju + ", dongman=" + this.dongman + '}';
        }
    }
}
