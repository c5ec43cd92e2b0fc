/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.MediaFile: one stored file of a
 * listing (written from DefaultManageClient, which fills it).
 */
package com.alibaba.media;

import java.util.Date;

public class MediaFile {
    private String dir;
    private String name;
    private String url;
    private String mimeType;
    private long size;
    private Date createDate;
    private Date modifyDate;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "MediaFile{dir=" + dir + ", name=" + name + ", size=" + size + ", mimeType=" + mimeType + ", url=" + url + "}";
    }
}
