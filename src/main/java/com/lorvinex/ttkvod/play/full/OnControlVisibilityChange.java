/*
 * Callback pair fired when playback controls appear or disappear.
 */
package com.lorvinex.ttkvod.play.full;

public interface OnControlVisibilityChange {
    void onControlShowed();

    void onControlHided();
}
