/*
 * Models a movie comment-list result as plain data. The outer object wraps a single D payload. D
 * carries the hot and regular comment lists, picture and GIF counts, a GIF list, an ad entry and
 * an UpdateInfo with per-movie state. Setters assign their argument directly, with no checks, so
 * any list or nested object stays null if it is never set.
 */
package com.lorvinex.ttkvod.usercomment;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.HomeCate;

import java.util.List;

public class MovieCommentListData extends BaseEntity {

    /**
     * The only field of the wrapper; every part of the result is reached through it.
     */
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "CommentList{" +
                "d=" + d +
                '}';
    }
    /**
     * Payload of the list: hot and data are two independent lists of MovieCommentInfo, and nothing
     * here merges or deduplicates them. picNum and gifNum are plain counts that default to 0 when
     * unset.
     */
    public static class D {
        /**
         * 最热
         */
        List<MovieCommentInfo> hot;

        List<MovieCommentInfo> data;

        //图片评论
        int picNum;

        int gifNum;

        List<ImagePath> gifList;

        public int getPicNum() {
            return picNum;
        }

        public void setPicNum(int picNum) {
            this.picNum = picNum;
        }

        public int getGifNum() {
            return gifNum;
        }

        public void setGifNum(int gifNum) {
            this.gifNum = gifNum;
        }

        public List<ImagePath> getGifList() {
            return gifList;
        }

        public void setGifList(List<ImagePath> gifList) {
            this.gifList = gifList;
        }

        HomeCate ad;

        public HomeCate getAd() {
            return ad;
        }

        public void setAd(HomeCate ad) {
            this.ad = ad;
        }

        public UpdateInfo getInfo() {
            return info;
        }

        public void setInfo(UpdateInfo info) {
            this.info = info;
        }

        UpdateInfo info;

        public List<MovieCommentInfo> getData() {
            return data;
        }

        public void setData(List<MovieCommentInfo> data) {
            this.data = data;
        }

        public List<MovieCommentInfo> getHot() {
            return hot;
        }

        public void setHot(List<MovieCommentInfo> hot) {
            this.hot = hot;
        }


        /**
         * Prints hot, data, gifList, info and ad only, so picNum and gifNum never appear in this
         * output.
         */
        @Override
        public String toString() {
            return "D{" +
                    "hot=" + hot +
                    ", data=" + data +
                    ", gifList=" + gifList +
                    ", info=" + info +
                    ", ad=" + ad +
                    '}';
        }
    }

    /**
     * Per-movie state returned with the list. is_point and is_favorite are ints rather than
     * booleans, so any integer can be stored. point is a float that defaults to 0.0 when unset.
     */
    public static class UpdateInfo {
        int comm_num;

        int is_point;

        public float getPoint() {
            return point;
        }

        public void setPoint(float point) {
            this.point = point;
        }

        public int getIs_point() {
            return is_point;
        }

        public void setIs_point(int is_point) {
            this.is_point = is_point;
        }

        float point;

        public int getComm_num() {
            return comm_num;
        }

        public void setComm_num(int comm_num) {
            this.comm_num = comm_num;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public void setIs_favorite(int is_favorite) {
            this.is_favorite = is_favorite;
        }

        /**
         * 是否收藏
         */
        int is_favorite;

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "comm_num=" + comm_num +
                    ", is_point=" + is_point +
                    ", is_favorite=" + is_favorite +
                    '}';
        }
    }
}
