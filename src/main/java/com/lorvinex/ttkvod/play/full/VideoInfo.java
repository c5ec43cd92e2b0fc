/*
 * Describes one video record: its fields map to columns of the table named by TABLE_NAME through
 * the @Table and @Column annotations, with the column names taken from the string constants.
 * Fields without @Column, such as form, source_type, is_favorited, key and id, are only carried on
 * the object. Most getters tidy values on the way out: null strings become "", negative up and
 * down counts become 0, a zero poster size becomes 480, and the space-separated tag string is
 * split into a list. The setters store their argument unchanged, and toString prints the raw
 * stored fields.
 */
package com.lorvinex.ttkvod.play.full;

import android.text.TextUtils;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The table name and every column name come from the constants below, so changing a constant
 * renames the table or column that the mapping uses.
 */
@Table(name = VideoInfo.TABLE_NAME)
public class VideoInfo implements Serializable {


    public static final String TABLE_NAME = "video_info_data";
    public static final String VID = "id";
    public static final String TITLE = "title";
    public static final String COMMENT_TIME = "comment_time";
    public static final String POSTER_WIDTH = "poster_width";
    public static final String POSTER_HEIGHT = "poster_height";
    public static final String POSTER = "poster";
    public static final String SOURCE_URL = "source_url";
    public static final String CATE = "cate";
    public static final String TYPE = "type";
    public static final String DURATION = "duration";
    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String ALL_PLAY_TIME = "all_playtime";
    public static final String DAY_PLAY_TIME = "day_playtime";
    public static final String STATUS = "status";
    public static final String POST_TIME = "posttime";
    public static final String POST_UID = "post_uid";
    public static final String POST_NICKNAME = "post_nickname";
    public static final String POST_AVATAR = "post_avatar";
    public static final String ALL_INCOME = "all_income";
    /**
     * 视频id
     */
    @Column(name = VID, isUnique = true)
    int vid;

    /**
     * 视频地址
     */
    @Column(name = SOURCE_URL)
    String source_url;

    /**
     * 视频标题
     */
    @Column(name = TITLE)
    String title;

    /**
     * 评论时间
     */
    @Column(name = COMMENT_TIME)
    int comment_time;

    /**
     * 封面图宽
     */
    @Column(name = POSTER_WIDTH)
    int poster_width;

    /**
     * 封面图高
     */
    @Column(name = POSTER_HEIGHT)
    int poster_height;

    /**
     * 封面图地址
     */
    @Column(name = POSTER)
    String poster;

    /**
     * 分类id
     */
    @Column(name = CATE)
    int cate;

    /**
     * 分类
     */
    @Column(name = TYPE)
    int type;


    /**
     * 视频源类型
     */
    String source_type;
    /**
     * 时长
     */
    @Column(name = DURATION)
    int duration;
    /**
     * 顶
     */
    @Column(name = UP)
    int up;
    /**
     * 踩
     */
    @Column(name = DOWN)
    int down;
    /**
     * 总播放量
     */
    @Column(name = ALL_PLAY_TIME)
    int all_playtime;
    /**
     * 当天播放量
     */
    @Column(name = DAY_PLAY_TIME)
    int day_playtime;

    /**
     * 视频状态
     */
    @Column(name = STATUS)
    int status;

    /**
     * 发布时间
     */
    @Column(name = POST_TIME)
    int posttime;

    /**
     * 用户id
     */
    @Column(name = POST_UID)
    int post_uid;

    /**
     * 用户昵称
     */
    @Column(name = POST_NICKNAME)
    String post_nickname;


    /**
     * 用户头像
     */

    @Column(name = POST_AVATAR)
    String post_avatar;

    int form;
    /**
     * 总收益
     */
    @Column(name = ALL_INCOME)
    int all_income;






    /**
     * 收藏状态
     */
    int is_favorited;


    /**
     * The getter is isLocal() but the setter is setIsLocal, so code that pairs accessors by name
     * sees them as two different properties.
     */
    boolean isLocal;
    /**
     * 标签，以空格分隔
     */
    String tag_str;
    /**
     * 顶踩操作
     */
    int up_down_action;
    int isYasuo;
    int time;
    String key;
    /**
     * 是否删除
     */
    int isDelete = 0;
    /**
     * 收藏时间 使用 时间戳
     */
    int favTime = 0;
    /**
     * 是否是推荐视频
     */
    int is_recommend;


    /**
     * Separate from vid and not annotated; the "id" column is filled from vid instead.
     */
    int id;

    /**
     * setReason takes a parameter spelled reasion and stores it here as it is.
     */
    String reason;

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }


    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    /**
     * Builds a new list on every call, so changes to the returned list never reach tag_str; a null
     * tag_str gives an empty list.
     */
    public List<String> getTag_str() {
        List<String> tags = new ArrayList<>();
        if (tag_str != null) {
            // split(" ") splits on each single space, and Java drops trailing empty pieces, so "a
            // b " becomes ["a", "", "b"] and then ["a", "b"] after the filter below.
            String[] tag = tag_str.split(" ");
            for (int i = 0; i < tag.length; i++) {
                // Skips the empty pieces that leading or repeated spaces leave behind, such as the
                // "" from " x".
                if (!TextUtils.isEmpty(tag[i])) {
                    tags.add(tag[i]);
                }
            }
        }
        return tags;
    }

    public void setTag_str(String tag_str) {
        this.tag_str = tag_str;
    }

    public int getIsYasuo() {
        return isYasuo;
    }

    public void setIsYasuo(int isYasuo) {
        this.isYasuo = isYasuo;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reasion) {
        this.reason = reasion;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getFavTime() {
        return favTime;
    }

    public void setFavTime(int favTime) {
        this.favTime = favTime;
    }

    public String getKey() {
        // Callers get "" instead of null for a missing key.
        return key == null ? "" : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public int getIs_favorited() {
        return is_favorited;
    }

    public void setIs_favorited(int is_favorited) {
        this.is_favorited = is_favorited;
    }

    public int getUp_down_action() {
        return up_down_action;
    }

    public void setUp_down_action(int up_down_action) {
        this.up_down_action = up_down_action;
    }

    public int getAll_income() {
        return all_income;
    }

    public void setAll_income(int all_income) {
        this.all_income = all_income;

    }


    public int getAll_playtime() {
        return all_playtime;
    }

    public void setAll_playtime(int all_playtime) {
        this.all_playtime = all_playtime;
    }

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public int getComment_time() {
        return comment_time;
    }

    public void setComment_time(int comment_time) {
        this.comment_time = comment_time;
    }

    public int getDay_playtime() {
        return day_playtime;
    }

    public void setDay_playtime(int day_playtime) {
        this.day_playtime = day_playtime;
    }

    /**
     * Clamps only what is read: a stored -3 reads as 0 but stays -3 in the field and in toString.
     */
    public int getDown() {
        return down < 0 ? 0 : down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPost_avatar() {
        // null becomes "", so callers can use the value without a null check; an empty stored
        // string is returned as it is.
        return post_avatar == null ? "" : post_avatar;
    }

    public void setPost_avatar(String post_avatar) {
        this.post_avatar = post_avatar;
    }

    public String getPost_nickname() {
        return post_nickname == null ? "" : post_nickname;
    }

    public void setPost_nickname(String post_nickname) {
        this.post_nickname = post_nickname;
    }

    public int getPosttime() {
        return posttime;
    }

    public void setPosttime(int posttime) {
        this.posttime = posttime;
    }

    public int getPost_uid() {
        return post_uid;
    }

    public void setPost_uid(int post_uid) {
        this.post_uid = post_uid;
    }

    public String getPoster() {
        return poster == null ? "" : poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getPoster_height() {
        // Only 0 is replaced: an unset height reads as 480, while a negative value comes back
        // unchanged.
        return poster_height == 0 ? 480 : poster_height;
    }

    public void setPoster_height(int poster_height) {
        this.poster_height = poster_height;
    }

    public int getPoster_width() {
        // Together with getPoster_height, an unset size of 0x0 reads as 480x480, a square ratio,
        // while a set width of 640 with height 0 reads as 640x480.
        return poster_width == 0 ? 480 : poster_width;
    }

    public void setPoster_width(int poster_width) {
        this.poster_width = poster_width;
    }

    public String getSource_url() {
        // null becomes "", so callers get an empty path rather than null when no source is set.
        return source_url == null ? "" : source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUp() {
        // Clamped like getDown: a negative stored count reads as 0 and the field keeps the raw
        // value.
        return up < 0 ? 0 : up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter results, so null strings show as null and negative
        // counts show unchanged; tag_str, key, form and the other unannotated fields are left out.
        return "VideoInfo{" +
                "all_income=" + all_income +
                ", vid=" + vid +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                ", poster_width=" + poster_width +
                ", poster_height=" + poster_height +
                ", source_url='" + source_url + '\'' +
                ", cate=" + cate +
                ", type=" + type +
                ", post_time=" + posttime +
                ", comment_time=" + comment_time +
                ", duration=" + duration +
                ", status=" + status +
                ", up=" + up +
                ", down=" + down +
                ", all_playtime=" + all_playtime +
                ", day_playtime=" + day_playtime +
                ", post_uid=" + post_uid +
                ", post_nickname='" + post_nickname + '\'' +
                ", post_avatar='" + post_avatar + '\'' +
                '}';
    }

}
