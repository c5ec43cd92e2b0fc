/*
 * Models a movie detail response: the payload D combines the movie's MovieInfo with its actors,
 * play sources, recommendations, trailers, comments and comment images. It reuses nested types
 * from other responses, CommentList.D for comments and MoviePlayData.PlayData for play entries, so
 * changing those types changes this payload too. Each getter returns the stored reference, so a
 * list is null when it is absent.
 */
package com.lorvinex.entity;

import com.lorvinex.ttkvod.usercomment.ImagePath;

import java.util.List;

public class MovieData extends BaseEntity {
    D d;

    public D getD() {
        return this.d;
    }

    public void setD(D d) {
        this.d = d;
    }

    public String toString() {
        // Adds BaseEntity's text after the payload.
        return "MovieData{d=" + this.d + "} " + super.toString();
    }

    public static class D {
        List<ActorInfo> actorsInfo;
        /**
         * Reuses CommentList's payload type, so a comment block here has the same shape as the one
         * CommentList holds.
         */
        CommentList.D comment;
        List<ImagePath> comment_gif;
        MovieInfo info;
        List<MoviePlayData.PlayData> play_data;
        List<MovieInfo> recommend;
        List<TrailerInfo> trailer;

        public List<ImagePath> getComment_gif() {
            return this.comment_gif;
        }

        public void setComment_gif(List<ImagePath> comment_gif) {
            this.comment_gif = comment_gif;
        }

        public List<ActorInfo> getActorsInfo() {
            return this.actorsInfo;
        }

        public void setActorsInfo(List<ActorInfo> actorsInfo) {
            this.actorsInfo = actorsInfo;
        }

        public List<TrailerInfo> getTrailer() {
            return this.trailer;
        }

        public void setTrailer(List<TrailerInfo> trailer) {
            this.trailer = trailer;
        }

        public List<MovieInfo> getRecommend() {
            return this.recommend;
        }

        public void setRecommend(List<MovieInfo> recommend) {
            this.recommend = recommend;
        }

        public CommentList.D getComment() {
            return this.comment;
        }

        public void setComment(CommentList.D comment) {
            this.comment = comment;
        }

        public MovieInfo getInfo() {
            return this.info;
        }

        public void setInfo(MovieInfo info) {
            this.info = info;
        }

        public List<MoviePlayData.PlayData> getPlay_data() {
            return this.play_data;
        }

        public void setPlay_data(List<MoviePlayData.PlayData> play_data) {
            this.play_data = play_data;
        }

        public String toString() {
            // Leaves out actorsInfo and comment_gif.
            return "D{info=" + this.info + ", comment=" + this.comment + ", play_data=" + this.play_data + ", recommend=" + this.recommend + ", trailer=" + this.trailer + '}';
        }
    }
}
