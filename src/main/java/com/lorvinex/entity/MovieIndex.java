/*
 * Models an index response whose payload MovieIndexD holds category lists of two kinds. One kind
 * is MovieInfo lists (hot, movie, teleplay, anime, variety, top); the other is VideoItem lists
 * whose names start with sp_, one each for hot, movie, tv and anime. The payload also holds a
 * home_tip link ad. Getters and setters pass list references through unchanged, so a category
 * missing from the source stays null and needs a null check before iterating.
 */
package com.lorvinex.entity;

import com.lorvinex.ttkvod.subject.VideoItem;

import java.util.List;

public class MovieIndex extends BaseEntity {
    MovieIndexD d;

    public MovieIndexD getD() {
        return this.d;
    }

    public void setD(MovieIndexD d) {
        this.d = d;
    }

    public String toString() {
        // Unlike HomeList and MovieData, this does not add BaseEntity's text.
        return "MovieIndex{d=" + this.d + "}";
    }

    /**
     * Payload of the index response; all eleven fields default to null.
     */
    public static class MovieIndexD {
        List<MovieInfo> anime;
        /**
         * Same LinkAd type that HomeList.D uses for its home_tip.
         */
        LinkAd home_tip;
        List<MovieInfo> hot;
        List<MovieInfo> movie;
        /**
         * The sp_ lists hold VideoItem rather than MovieInfo, so their entries are read through
         * VideoItem's accessors, not MovieInfo's.
         */
        List<VideoItem> sp_anime;
        List<VideoItem> sp_hot;
        List<VideoItem> sp_movie;
        List<VideoItem> sp_tv;
        List<MovieInfo> teleplay;
        List<MovieInfo> top;
        List<MovieInfo> variety;

        public LinkAd getHome_tip() {
            return this.home_tip;
        }

        public void setHome_tip(LinkAd home_tip) {
            this.home_tip = home_tip;
        }

        public List<VideoItem> getSp_anime() {
            return this.sp_anime;
        }

        public void setSp_anime(List<VideoItem> sp_anime) {
            this.sp_anime = sp_anime;
        }

        public List<VideoItem> getSp_movie() {
            return this.sp_movie;
        }

        public void setSp_movie(List<VideoItem> sp_movie) {
            this.sp_movie = sp_movie;
        }

        public List<VideoItem> getSp_tv() {
            return this.sp_tv;
        }

        public void setSp_tv(List<VideoItem> sp_tv) {
            this.sp_tv = sp_tv;
        }

        public List<VideoItem> getSp_hot() {
            return this.sp_hot;
        }

        public void setSp_hot(List<VideoItem> sp_hot) {
            this.sp_hot = sp_hot;
        }

        public List<MovieInfo> getVariety() {
            return this.variety;
        }

        public void setVariety(List<MovieInfo> variety) {
            this.variety = variety;
        }

        public List<MovieInfo> getTop() {
            return this.top;
        }

        public void setTop(List<MovieInfo> top) {
            this.top = top;
        }

        public List<MovieInfo> getHot() {
            return this.hot;
        }

        public void setHot(List<MovieInfo> hot) {
            this.hot = hot;
        }

        public List<MovieInfo> getAnime() {
            return this.anime;
        }

        public void setAnime(List<MovieInfo> anime) {
            this.anime = anime;
        }

        public List<MovieInfo> getMovie() {
            return this.movie;
        }

        public void setMovie(List<MovieInfo> movie) {
            this.movie = movie;
        }

        public List<MovieInfo> getTeleplay() {
            return this.teleplay;
        }

        public void setTeleplay(List<MovieInfo> teleplay) {
            this.teleplay = teleplay;
        }

        public String toString() {
            // Prints every list but leaves out home_tip.
            return "MovieIndexD{anime=" + this.anime + ", hot=" + this.hot + ", movie=" + this.movie + ", teleplay=" + this.teleplay + ", top=" + this.top + ", variety=" + this.variety + ", sp_hot=" + this.sp_hot + ", sp_tv=" + this.sp_tv + ", sp_anime=" + this.sp_anime + ", sp_movie=" + this.sp_movie + '}';
        }
    }
}
