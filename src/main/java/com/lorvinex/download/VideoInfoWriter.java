/*
 * Keeps download progress for one video in a small JSON text file named "info" inside the given
 * directory. The constructor creates the directory and file when absent, reads any existing text,
 * passes it through decode and parses it into the fields. Callers then change the fields through
 * setters and call save, which serializes them back through encode and write. I/O failures are
 * swallowed, so any field not restored from the file keeps its default: -1 for the two block
 * fields and 0 for the rest.
 */
package com.lorvinex.download;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoWriter {

    private File mInfoFile;

    private int mTime;

    private int mLoadingBlock = -1;// 正在加载的分片ID

    private int mTotleBlock = -1;// 总分片数

    private long mTotleSize;

    private int mVideoId;

    private int mQuality;

    private static final String FILE_NAME = "info";

    private static final String TIME = "time";

    private static final String LOADING_BLOCK = "loading_block";

    private static final String TOTLE_BLOCK = "totle_block";

    private static final String TOTLE_SIZE = "totle_size";

    private static final String VIDEO_ID = "video_id";

    private static final String QUALITY = "quality";

    public VideoInfoWriter(String path) {

        mInfoFile = new File(path, FILE_NAME);
        // An IOException from mkdirs/createNewFile lands in the empty catch and also skips the
        // read, leaving every field at its default.
        try {
            if (!mInfoFile.exists()) {
                File file = mInfoFile.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                mInfoFile.createNewFile();
            }

            // A freshly created file reads back as "" and a failed read as null; TextUtils.isEmpty
            // treats both as empty, so parsing is skipped.
            String content = read();
            if (!TextUtils.isEmpty(content)) {
                content = decode(content);
                analysis(content);
            }
        } catch (IOException e) {

        }

    }

    private void analysis(String content) {
        if (!TextUtils.isEmpty(content)) {

            try {
                JSONObject jsonObject = new JSONObject(content);
                // isNull is true both for a missing key and for a JSON null, so a file lacking a
                // key leaves that field unchanged.
                if (!jsonObject.isNull(TIME)) {
                    // getInt throws JSONException for a non-numeric value; the catch stops parsing
                    // there, and the fields set before that point keep their new values.
                    setTime(jsonObject.getInt(TIME));
                }
                if (!jsonObject.isNull(VIDEO_ID)) {
                    setVideoId(jsonObject.getInt(VIDEO_ID));
                }
                if (!jsonObject.isNull(TOTLE_SIZE)) {
                    setTotleSize(jsonObject.getLong(TOTLE_SIZE));
                }
                if (!jsonObject.isNull(LOADING_BLOCK)) {
                    setLoadingBlock(jsonObject.getInt(LOADING_BLOCK));
                }
                if (!jsonObject.isNull(TOTLE_BLOCK)) {
                    setTotleBlock(jsonObject.getInt(TOTLE_BLOCK));
                }
                if (!jsonObject.isNull(QUALITY)) {
                    setQuality(jsonObject.getInt(QUALITY));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * decode must undo encode, because save writes encode's output and the constructor parses
     * decode's output; both currently return the text unchanged.
     */
    private String decode(String content) {
        return content;
    }

    private String encode(String content) {
        return content;
    }

    private String read() {
        String content = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(mInfoFile);
            br = new BufferedReader(fr);
            String str = null;
            // readLine drops line terminators and the lines are joined with no separator, which
            // suits the single-line JSON that save produces.
            while ((str = br.readLine()) != null) {
                content += str;
            }

            return content;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
                if (null != fr) {
                    fr.close();
                }
            } catch (IOException e) {

            }
        }
    }

    private void write(String content) {
        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            // FileWriter opened this way truncates the file, so every save replaces the whole
            // content.
            fw = new FileWriter(mInfoFile);
            bw = new BufferedWriter(fw);
            bw.write(content);
        } catch (IOException e) {

        } finally {
            try {
                if (null != bw) {
                    bw.close();
                }

                if (null != fw) {
                    fw.close();
                }
            } catch (IOException e) {

            }
        }

    }

    /**
     * Writes all six fields, so a later constructor on the same path restores each of them; any
     * exception is swallowed and the file keeps its previous content.
     */
    public void save() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TIME, mTime);
            jsonObject.put(VIDEO_ID, mVideoId);
            jsonObject.put(TOTLE_SIZE, mTotleSize);
            jsonObject.put(LOADING_BLOCK, mLoadingBlock);
            jsonObject.put(TOTLE_BLOCK, mTotleBlock);
            jsonObject.put(QUALITY, mQuality);
            String content = jsonObject.toString();
            content = encode(content);
            write(content);
        } catch (Exception e) {
        }
    }

    /**
     * Clears only time and the two block counters; size, video id and quality stay as they are,
     * and nothing is written until save is called.
     */
    public void reset() {
        mTime = 0;
        mLoadingBlock = -1;
        mTotleBlock = -1;
    }

    public int getTotleBlock() {
        return mTotleBlock;
    }

    public void setTotleBlock(int block) {
        this.mTotleBlock = block;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public long getTotleSize() {
        return mTotleSize;
    }

    public void setTotleSize(long size) {
        this.mTotleSize = size;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public void setVideoId(int videoId) {
        this.mVideoId = videoId;
    }

    public int getLoadingBlock() {
        return mLoadingBlock;
    }

    public void setLoadingBlock(int block) {
        this.mLoadingBlock = block;
    }

    public void setQuality(int quality) {
        this.mQuality = quality;
    }

    public int getQuality() {
        return mQuality;
    }

    /**
     * Block numbering starts at 1: a loading block of -1 (never set) or 0 gives 1, while a stored
     * 5 gives 5.
     */
    public int getFirstStartBlock() {
        return (mLoadingBlock < 1) ? 1 : mLoadingBlock;
    }
}
