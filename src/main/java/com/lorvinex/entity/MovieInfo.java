/*
 * Describes one movie, both as the server data and as a row of the movie_info table. Fields with
 * @Column name the table columns, and the server id is the key. Fields below them carry no
 * @Column, and a second block holds values set on the client. MovieConfig.initMark builds the
 * poster badge from the type, mark, is_end and episode fields, and getTypeText turns a type code
 * into its name. The class is Serializable without a serialVersionUID, so instances can be passed
 * whole, but any change to the field set alters the computed version.
 */
package com.lorvinex.entity;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Id;
import com.lorvinex.sql.Table;
import com.lorvinex.ttkvod.usercomment.ImagePath;

import java.io.Serializable;
import java.util.List;

/**
 * One movie as the server sends it (Gson: field name = JSON key). Also the movie_info row of
 * Share.db, keyed by the server's movie id, so the id is written as given.
 */
@Table(name = "movie_info")
public class MovieInfo implements Serializable {

    @Id(autoincrement = false)
    @Column(name = "id")
    int id;
    @Column(name = "name")
    String name;
    @Column(name = "pic")
    String pic;
    @Column(name = "description")
    String description;
    @Column(name = "actors")
    String actors;
    @Column(name = "directors")
    String directors;
    @Column(name = "tag")
    String tag = ""; // the favourites rows trim it before their details arrive
    /**
     * MovieConfig.initMark shows a digits-only mark on types 2 and 3 as "更新至N集"; any other mark is
     * shown as it is.
     */
    @Column(name = "mark")
    String mark;
    @Column(name = "source_name")
    String source_name;
    @Column(name = "type")
    int type;
    @Column(name = "status")
    int status;
    /**
     * MovieConfig.initMark treats 1 as finished and labels the badge "全N集"; any other value gives
     * "更新至N集".
     */
    @Column(name = "is_end")
    int is_end;
    /**
     * When mark is empty, only a value above 0 produces a badge.
     */
    @Column(name = "episode")
    int episode;
    @Column(name = "year")
    int year;
    @Column(name = "cache_time")
    int cacheTime;
    String ad_url;
    int is_favorite;
    int is_point;
    int is_download;
    /**
     * comm_num and comment_num are separate keys with separate getters, and only comm_num has a
     * setter.
     */
    int comm_num;
    int comment_num;
    int favoriteNum;
    float point;
    /**
     * A second id key, read separately from id, with no setter.
     */
    int movie_id;
    /**
     * Each field type held here, including HomeCate, ImagePath, TrailerInfo and
     * MoviePlayData.PlayData, must itself be Serializable for a MovieInfo to serialize.
     */
    HomeCate ad;
    List<ActorInfo> directorInfo;
    /**
     * directorInfo and actorsInfo have getters only; actorInfos below is a separate field with its
     * own setter.
     */
    List<ActorInfo> actorsInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public String getActors() {
        return actors;
    }

    public String getDirectors() {
        return directors;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_end() {
        return is_end;
    }

    public int getEpisode() {
        return episode;
    }

    public int getYear() {
        return year;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getAd_url() {
        return ad_url;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getIs_point() {
        return is_point;
    }

    public void setIs_point(int is_point) {
        this.is_point = is_point;
    }

    public int getIs_download() {
        return is_download;
    }

    public int getComm_num() {
        return comm_num;
    }

    public void setComm_num(int comm_num) {
        this.comm_num = comm_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public int getMovie_id() {
        return movie_id;
    }

    public HomeCate getAd() {
        return ad;
    }

    public void setAd(HomeCate ad) {
        this.ad = ad;
    }

    public List<ActorInfo> getDirectorInfo() {
        return directorInfo;
    }

    public List<ActorInfo> getActorsInfo() {
        return actorsInfo;
    }

    // Filled on the client, not by the server's movie info.
    int isForbin;
    int picCommNum;
    int gifCommNum;
    int favTime;
    int isFavSelect;
    List<ImagePath> gifList;
    List<TrailerInfo> trailer;
    List<ActorInfo> actorInfos;
    List<MoviePlayData.PlayData> moviePlayData;

    public int getIsForbin() {
        return isForbin;
    }

    public void setIsForbin(int isForbin) {
        this.isForbin = isForbin;
    }

    public int getPicCommNum() {
        return picCommNum;
    }

    public void setPicCommNum(int picCommNum) {
        this.picCommNum = picCommNum;
    }

    public int getGifCommNum() {
        return gifCommNum;
    }

    public void setGifCommNum(int gifCommNum) {
        this.gifCommNum = gifCommNum;
    }

    public int getFavTime() {
        return favTime;
    }

    public void setFavTime(int favTime) {
        this.favTime = favTime;
    }

    public int getIsFavSelect() {
        return isFavSelect;
    }

    public void setIsFavSelect(int isFavSelect) {
        this.isFavSelect = isFavSelect;
    }

    public List<ImagePath> getGifList() {
        return gifList;
    }

    public void setGifList(List<ImagePath> gifList) {
        this.gifList = gifList;
    }

    public List<TrailerInfo> getTrailer() {
        return trailer;
    }

    public void setTrailer(List<TrailerInfo> trailer) {
        this.trailer = trailer;
    }

    public List<ActorInfo> getActorInfos() {
        return actorInfos;
    }

    public void setActorInfos(List<ActorInfo> actorInfos) {
        this.actorInfos = actorInfos;
    }

    public List<MoviePlayData.PlayData> getMoviePlayData() {
        return moviePlayData;
    }

    public void setMoviePlayData(List<MoviePlayData.PlayData> moviePlayData) {
        this.moviePlayData = moviePlayData;
    }

    /**
     * Name of a movie type: 1 电影, 2 电视剧, 3 动漫, 4 综艺, 5 专题, 6 排行榜; "" for any other.
     */
    public static String getTypeText(int type) {
        // getTypeText(4) returns "综艺"; 0, which is what an unset type reads as, and any code above
        // 6 return "".
        switch (type) {
            case 1:
                return "电影";
            case 2:
                return "电视剧";
            case 3:
                return "动漫";
            case 4:
                return "综艺";
            case 5:
                return "专题";
            case 6:
                return "排行榜";
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        // Shows only id, name, type, status and mark; the lists and counters are left out.
        return "MovieInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", mark='" + mark + '\'' +
                '}';
    }
}
