package com.lorvinex.entity;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Id;

/**
 * The public part of a user: id, nickname and avatar. TTKAccount adds the account data; its
 * fields must keep other names than these, since Gson reads both classes into one object. As a
 * row of user_data, the user id is the key and is written as given.
 */
public class UserInfo {

    @Id(autoincrement = false)
    @Column(name = "uid")
    int id;
    @Column(name = "nickname")
    String nickname;
    @Column(name = "avatar")
    String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public UserInfo() {
    }

    public UserInfo(int id, String nickname, String avatar) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
    }
}
