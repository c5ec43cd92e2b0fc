/*
 * Reports a playback start with its spent time and VideoInfo.
 */
package com.lorvinex.ttkvod.play.full;

public interface OnPlayStart {
    void onStart(long spentTime, VideoInfo info);
}
