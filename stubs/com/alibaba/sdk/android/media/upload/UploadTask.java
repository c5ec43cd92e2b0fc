/*
 * Stand-in for the Alibaba media (Wantu) Android SDK class com.alibaba.sdk.android.media.upload.UploadTask:
 * one upload, with its id, bytes sent so far, total bytes and, once done, its result (the stored URL).
 */
package com.alibaba.sdk.android.media.upload;

public class UploadTask {
    /** What the server answered for a finished upload. */
    public static class Result {
        public String url;
    }

    private final String id;
    private volatile long current;
    private final long total;
    private volatile Result result;

    public UploadTask(String id, long total) {
        this.id = id;
        this.total = total;
    }

    public String getId() {
        return id;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
