/*
 * Message with one mutable isResume flag, set by the constructor.
 */
package com.lorvinex.entity.event;

public class OpenBoxMessage {
    public boolean isResume;

    public OpenBoxMessage(boolean isResume) {
        this.isResume = isResume;
    }
}
