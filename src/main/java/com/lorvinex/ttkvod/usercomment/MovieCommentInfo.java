/*
 * Serializable data object for one comment: ids, author data, counters, text, pictures and an
 * optional nested reply_content of the same type, so replies can chain. The accessors read and
 * write the fields directly, with no checks. uid and type have setters only, while dataid,
 * target_name, isMoreHot and is_good have getters only.
 */
package com.lorvinex.ttkvod.usercomment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a movie (or a reply to one: dataid is then the comment it answers). pics starts
 * empty, so a comment built on the client has no pictures rather than none known. isTitle is a
 * client flag for header rows.
 */
public class MovieCommentInfo implements Serializable {

    int id;
    int dataid;
    int uid;
    int type;
    int target_id;
    String target_name;
    int com_num;
    /**
     * isTitle, isMoreHot, is_praise and is_good are int flags, not booleans; nothing here gives
     * their values a meaning, so callers compare them to the numbers they expect.
     */
    int isTitle;
    int isMoreHot;
    int is_praise;
    int is_good;
    int level;
    int time;
    int up;
    String avatar;
    String nickname;
    String title;
    String content;
    /**
     * Starts as an empty list, so getPics on a new object is non-null. setPics(null) can still
     * make it null.
     */
    List<ImagePath> pics = new ArrayList<>();
    /**
     * Serialised along with its parent; it stays null unless set.
     */
    MovieCommentInfo reply_content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataid() {
        return dataid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTarget_id() {
        return target_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public int getCom_num() {
        return com_num;
    }

    public void setCom_num(int com_num) {
        this.com_num = com_num;
    }

    public int getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(int isTitle) {
        this.isTitle = isTitle;
    }

    public int getIsMoreHot() {
        return isMoreHot;
    }

    public int getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }

    public int getIs_good() {
        return is_good;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImagePath> getPics() {
        return pics;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setPics(List<ImagePath> pics) {
        this.pics = pics;
    }

    public MovieCommentInfo getReply_content() {
        return reply_content;
    }

    /**
     * Keeps the reference, so later changes to the passed object show through this one.
     */
    public void setReply_content(MovieCommentInfo reply_content) {
        this.reply_content = reply_content;
    }

}
