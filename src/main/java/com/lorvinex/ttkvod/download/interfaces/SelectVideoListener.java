/*
 * Callback reporting that the item at a position was selected or deselected.
 */
package com.lorvinex.ttkvod.download.interfaces;

public interface SelectVideoListener {
    void onSelect(int position, boolean isSelect);
}
