/*
 * Holds a play-data response in three nested levels: MoviePlayDataD lists PlayDataD groups, and
 * each group has a name, a logo and a list of PlayData entries. PlayData is the unit handed around
 * as a PlayInfo. The first time getId sees an id of 0, it fills the id lazily from the pdid
 * string. getPdid reads back through that same path.
 */
package com.lorvinex.entity;

import android.text.TextUtils;

import com.lorvinex.ttkvod.info.PlayInfo;

import java.io.Serializable;
import java.util.List;

public class MoviePlayData extends BaseEntity {
    MoviePlayDataD d;

    public MoviePlayDataD getD() {
        return d;
    }

    public void setD(MoviePlayDataD d) {
        this.d = d;
    }

    /**
     * Top-level d payload; getPlay_data returns the stored list, which may be null.
     */
    public static class MoviePlayDataD {
        List<PlayDataD> play_data;

        public List<PlayDataD> getPlay_data() {
            return play_data;
        }

        public void setPlay_data(List<PlayDataD> play_data) {
            this.play_data = play_data;
        }

        @Override
        public String toString() {
            return "MoviePlayDataD{" +
                    "play_data=" + play_data +
                    '}';
        }
    }

    /**
     * One named group with a logo, holding its PlayData entries in play_data.
     */
    public  static class PlayDataD {
        String name;
        String logo;
        List<PlayData> play_data;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public List<PlayData> getPlay_data() {
            return play_data;
        }

        public void setPlay_data(List<PlayData> play_data) {
            this.play_data = play_data;
        }

        @Override
        public String toString() {
            return "PlayDataD{" +
                    "name='" + name + '\'' +
                    ", logo='" + logo + '\'' +
                    ", play_data=" + play_data +
                    '}';
        }
    }

    /**
     * Entry that implements PlayInfo's getId, getPdid, getSource and getPlay_data. It is
     * Serializable, so it can be stored or passed whole.
     */
    public static class PlayData implements Serializable,PlayInfo {
        int id;
        String extra;
        int isPlaying;//电影的播放状态
        int is_need_share;
        /**
         * 期数id
         */
        String pdid;
        /**
         * 播放网址
         */
        String play_data;
        /**
         * 视频源
         */
        int source;

        /**
         * 播放的期数
         */
        int num;


        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public PlayData() {
        }

        /**
         * Builds an entry from extra text and a numeric id. pdid stays null, so getId can only
         * return this id, and returns 0 when the id is 0.
         */
        public PlayData(String extra, int id) {
            this.extra = extra;
            this.id = id;
        }

        @Override
        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        @Override
        public String getPlay_data() {
            return play_data;
        }

        public void setPlay_data(String play_data) {
            this.play_data = play_data;
        }

        @Override
        public String getPdid() {
            // Reads the id through getId, so the pdid fallback applies here as well. It gives "0"
            // only when getId does.
            return String.valueOf(getId());
        }

        public boolean isRequestMovieInfo() {
            return isRequestMovieInfo;
        }

        public void setIsRequestMovieInfo(boolean isRequestMovieInfo) {
            this.isRequestMovieInfo = isRequestMovieInfo;
        }

        boolean isRequestMovieInfo;//用于判断PlayInfo是否已经请求过电影详情


        public void setPdid(String pdid) {
            this.pdid = pdid;
        }

        public int getIs_need_share() {
            return is_need_share;
        }

        public void setIs_need_share(int is_need_share) {
            this.is_need_share = is_need_share;
        }


        public int getIsPlaying() {
            return isPlaying;
        }

        public void setIsPlaying(int isPlaying) {
            this.isPlaying = isPlaying;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        /**
         * An id of 0 means the id is not yet known, so the pdid string is parsed and the result
         * cached in id. Example: id 0 and pdid "57" give 57 on this call and every later one. An
         * empty or null pdid returns 0 without parsing. A non-numeric pdid prints the stack trace,
         * leaves id at 0, and is parsed again on the next call.
         */
        @Override
        public int getId() {
            if (id == 0) {
                if (TextUtils.isEmpty(pdid)) {
                    return 0;
                }
                try {
                    id = Integer.parseInt(pdid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Prints the raw id field, which stays 0 until getId has filled it from pdid.
         */
        @Override
        public String toString() {
            return "PlayData{" +
                    "extra='" + extra + '\'' +
                    ", id=" + id +
                    ", isPlaying=" + isPlaying +
                    ", is_need_share=" + is_need_share +
                    ", pdid='" + pdid + '\'' +
                    ", play_data='" + play_data + '\'' +
                    ", source=" + source +
                    ", num=" + num +
                    ", isRequestMovieInfo=" + isRequestMovieInfo +
                    '}';
        }
    }

    /**
     * Prints only d.
     */
    @Override
    public String toString() {
        return "MoviePlayData{" +
                "d=" + d +
                '}';
    }
}
