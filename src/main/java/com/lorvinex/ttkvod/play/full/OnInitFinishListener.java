/*
 * Reports when an initialization begins, succeeds or fails.
 */
package com.lorvinex.ttkvod.play.full;

public interface OnInitFinishListener {
    void onInitStart();

    void onInitFinish();

    void onInitFail();
}
