package com.lorvinex.entity.event;

/**
 * Both fields are final and set only in the constructor.
 */
public class WatchStatusEventMessage {
    public final int mVideoId;

    public final boolean isWatch;

    /**
     * @param videoId watched video id
     * @param isWatch if is watch status
     */
    public WatchStatusEventMessage(int videoId, boolean isWatch) {
        this.mVideoId = videoId;
        this.isWatch = isWatch;
    }
}
