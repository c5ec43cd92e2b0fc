/*
 * Receives the position tapped in PlayMvListFragment's list.
 */
package com.lorvinex.ttkvod.play.full;

public interface OnItemPlayListener {
    void onItemPlay(int currentItem);
}
