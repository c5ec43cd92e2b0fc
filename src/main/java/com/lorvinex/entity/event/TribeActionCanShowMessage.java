/*
 * Message with a mutable isVisible flag, set at construction.
 */
package com.lorvinex.entity.event;

public class TribeActionCanShowMessage {
    public boolean isVisible;

    public TribeActionCanShowMessage(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
