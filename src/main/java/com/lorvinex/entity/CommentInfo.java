/*
 * Holds one comment together with the replies it quotes, as plain fields with getters and setters.
 * CommentInfo keeps a list of FloorMsg and a single FloorMsg of its own, and the two classes share
 * most field names; FloorMsg adds num, isOpenView and is_praise and has no name. Both implement
 * Serializable without a serialVersionUID, so a whole comment and its replies can be serialized
 * together. Adding, removing or retyping a field changes the computed version and breaks reading
 * back older serialized copies. Getters return the stored objects themselves, so changing a
 * returned list or reply changes this comment.
 */
package com.lorvinex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A comment of the old comment list. floor_msg holds the quoted replies it answers; outMsg,
 * isTitle and isOpen are set on the client.
 */
public class CommentInfo implements Serializable {

    /**
     * Numeric fields default to 0 and object fields to null until set, and nothing in this class
     * checks the values.
     */
    int commid;
    int movieid;
    int uid;
    int up;
    int down;
    int time;
    int touid;
    int level;
    String avatar;
    String username;
    String msg;
    String ip;
    String tousername;
    String name;
    /**
     * Null until set; the class never creates an empty list on its own.
     */
    List<FloorMsg> floor_msg;
    /**
     * A separate reply object; it does not have to be an element of floor_msg.
     */
    FloorMsg outMsg;
    /**
     * isTitle and isOpen are plain ints with no range check, so any value a caller stores is kept.
     */
    int isTitle;
    int isOpen;

    public int getCommid() {
        return commid;
    }

    public void setCommid(int commid) {
        this.commid = commid;
    }

    public int getMovieid() {
        return movieid;
    }

    public void setMovieid(int movieid) {
        this.movieid = movieid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTouid() {
        return touid;
    }

    public void setTouid(int touid) {
        this.touid = touid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTousername() {
        return tousername;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list held by this comment, not a copy, so a caller's additions show up here.
     */
    public List<FloorMsg> getFloor_msg() {
        return floor_msg;
    }

    /**
     * Keeps the caller's list by reference, so later changes made through either side are shared.
     */
    public void setFloor_msg(List<FloorMsg> floor_msg) {
        this.floor_msg = floor_msg;
    }

    public FloorMsg getOutMsg() {
        return outMsg;
    }

    /**
     * Stores the reference given; passing null clears the reply.
     */
    public void setOutMsg(FloorMsg outMsg) {
        this.outMsg = outMsg;
    }

    public int getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(int isTitle) {
        this.isTitle = isTitle;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * One quoted reply inside a comment.
     */
    public static class FloorMsg implements Serializable {

        /**
         * FloorMsg must stay Serializable, because CommentInfo stores it and serializing a comment
         * also serializes each reply.
         */
        int commid;
        int uid;
        int up;
        int down;
        int touid;
        int movieid;
        int time;
        int level;
        /**
         * num, isOpenView and is_praise exist only on replies, and they read 0 until a setter or
         * the incoming data sets them.
         */
        int num;
        int isOpenView;
        int is_praise;
        String username;
        String msg;
        String avatar;
        String ip;
        String tousername;

        /**
         * Each accessor reads or writes one field directly, with no check or conversion.
         */
        public int getCommid() {
            return commid;
        }

        public void setCommid(int commid) {
            this.commid = commid;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getUp() {
            return up;
        }

        public void setUp(int up) {
            this.up = up;
        }

        public int getDown() {
            return down;
        }

        public void setDown(int down) {
            this.down = down;
        }

        public int getTouid() {
            return touid;
        }

        public void setTouid(int touid) {
            this.touid = touid;
        }

        public int getMovieid() {
            return movieid;
        }

        public void setMovieid(int movieid) {
            this.movieid = movieid;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getIsOpenView() {
            return isOpenView;
        }

        public void setIsOpenView(int isOpenView) {
            this.isOpenView = isOpenView;
        }

        public int getIs_praise() {
            return is_praise;
        }

        public void setIs_praise(int is_praise) {
            this.is_praise = is_praise;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getTousername() {
            return tousername;
        }

        public void setTousername(String tousername) {
            this.tousername = tousername;
        }
    }
}
