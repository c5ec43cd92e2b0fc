package com.lorvinex.entity;

import java.io.Serializable;

/**
 * An actor or director of a movie. isDirector is set on the client when the lists are merged.
 */
public class ActorInfo implements Serializable {

    String name;
    String avatar;
    int isDirector;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsDirector() {
        return isDirector;
    }

    public void setIsDirector(int isDirector) {
        this.isDirector = isDirector;
    }

}
