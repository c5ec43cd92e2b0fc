/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.MediaDir: one folder of a listing
 * (written from DefaultManageClient, which fills it).
 */
package com.alibaba.media;

import java.util.Date;

public class MediaDir {
    private String dir;
    private String name;
    private Date createDate;
    private Date modifyDate;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    @Override
    public String toString() {
        return "MediaDir{dir=" + dir + ", name=" + name + "}";
    }
}
