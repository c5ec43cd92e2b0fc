package com.lorvinex.entity.event;

/**
 * Immutable: isChange is final and set only in the constructor.
 */
public class ChangeCachePathEventMessage {
    public final boolean isChange;

    /**
     * @param isChange if change cache path
     */
    public ChangeCachePathEventMessage(boolean isChange) {
        this.isChange = isChange;
    }
}
