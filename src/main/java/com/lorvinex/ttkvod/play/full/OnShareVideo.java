/*
 * Receives the VideoInfo that a share action applies to.
 */
package com.lorvinex.ttkvod.play.full;

public interface OnShareVideo {
    void onShare(VideoInfo pVideoInfo);
}
