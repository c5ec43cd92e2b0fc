/*
 * A serializable holder for one share. The image is kept as a File, which is itself serializable,
 * rather than as a decoded bitmap. getBitmap decodes that file again on every call, so callers
 * should keep the result instead of calling it repeatedly.
 */
package com.lorvinex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

/**
 * What a share carries: text, links, an optional image file, and the target that the share is
 * reported for (type, target type, target id and name).
 */
public class TtkShare implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after class changes that stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int movieId;
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private int type;
    private int target_type;
    private int targetId;
    private String targetName;
    /**
     * Has no getter; it can only be read back as an image through getBitmap.
     */
    private File file;

    public int getMovieId() {
        return movieId;
    }

    public void setMovieId(int movieId) {
        this.movieId = movieId;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTarget_type() {
        return target_type;
    }

    public void setTarget_type(int target_type) {
        this.target_type = target_type;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The image of the share, decoded from the file set with setFile; null without one.
     */
    public Bitmap getBitmap() {
        // A missing path, or one that names a directory, returns null without trying to decode.
        if (file == null || !file.isFile()) {
            return null;
        }
        // Decodes at full size; BitmapFactory returns null when the file is not a readable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
