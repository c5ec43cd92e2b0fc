/*
 * Message with a mutable isVisible flag for the search title.
 */
package com.lorvinex.entity.event;

public class SearchTitleCanShowMessage {
    public boolean isVisible;

    public SearchTitleCanShowMessage(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
