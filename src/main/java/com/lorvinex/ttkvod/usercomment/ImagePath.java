/*
 * Holds one image or GIF attachment: its URL, size, display duration and flags. It is Serializable
 * so it can travel in Intent extras, and it converts to and from JSON with Gson, which maps the
 * fields by their names.
 */
package com.lorvinex.ttkvod.usercomment;

import com.google.gson.Gson;

import java.io.Serializable;

public class ImagePath implements Serializable{
    String extr;//扩展字段
    /**
     * GifListAdapter reads this as seconds and multiplies it by 1000 before formatting.
     */
    int duration;//展示时长
    int isgif;//是否为gif图片

    int width;//宽
    int height;//高
    public static final int IMAGE=1;
    public static final int GIF=2;
    int type;
    String url;
    int isHttp;
    int id;

    public String getExtr() {
        return extr;
    }

    public void setExtr(String extr) {
        this.extr = extr;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsgif() {
        return isgif;
    }

    public void setIsgif(int isgif) {
        this.isgif = isgif;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return IMAGE;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsHttp() {
        return isHttp;
    }

    public void setIsHttp(int isHttp) {
        this.isHttp = isHttp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * A null input gives an empty string rather than null; otherwise the result is the Gson JSON
     * of every field.
     */
    public static String tojson(ImagePath account) {
        if (account == null) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(account);
    }


    /**
     * Any exception while parsing is logged and turns into null, so callers must check the result
     * before using it.
     */
    public static ImagePath toImagePath(String json) {
        Gson gson = new Gson();
        ImagePath user = null;
        try {
            user = gson.fromJson(json, ImagePath.class);
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    @Override
    public String toString() {
        return "ImagePath{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", isHttp=" + isHttp +
                ", id=" + id +
                ", width=" + width +
                ", height=" + height +
                ", isgif=" + isgif +
                ", duration=" + duration +
                ", extr='" + extr + '\'' +
                '}';
    }
}
