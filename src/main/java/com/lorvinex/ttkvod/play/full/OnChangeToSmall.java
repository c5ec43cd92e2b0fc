package com.lorvinex.ttkvod.play.full;

/**
 * for play full screen layout,
 * when layout change to small would call it to do anything
 */
public interface OnChangeToSmall {
    void changeToSmall();
}
