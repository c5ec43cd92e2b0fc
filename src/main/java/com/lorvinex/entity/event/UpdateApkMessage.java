/*
 * Message carrying an int progress; no range is enforced here.
 */
package com.lorvinex.entity.event;

public class UpdateApkMessage {
    public int progress;

    public UpdateApkMessage(int progress) {
        this.progress = progress;
    }
}
