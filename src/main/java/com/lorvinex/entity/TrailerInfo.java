package com.lorvinex.entity;

import com.lorvinex.ttkvod.info.PlayInfo;

import java.io.Serializable;

/**
 * A trailer or news clip. It plays like a movie source, so it is a PlayInfo. duration is the
 * display text the server sends.
 */
public class TrailerInfo implements Serializable, PlayInfo {

    int id;
    String pdid;
    String play_data;
    int source;
    String pic;
    String title;
    String duration;

    public int getId() {
        return id;
    }

    public String getPdid() {
        return pdid;
    }

    public String getPlay_data() {
        return play_data;
    }

    public int getSource() {
        return source;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "TrailerInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", source=" + source +
                '}';
    }
}
