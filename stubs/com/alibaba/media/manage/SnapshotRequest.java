/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.SnapshotRequest: the fields
 * DefaultManageClient.snapshot sends.
 */
package com.alibaba.media.manage;

public class SnapshotRequest {
    private GlobalFileResource input;
    private GlobalFileResource output;
    private String time;
    private String notifyUrl;

    public GlobalFileResource getInput() {
        return input;
    }

    public GlobalFileResource getOutput() {
        return output;
    }

    public String getTime() {
        return time;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setInput(GlobalFileResource input) {
        this.input = input;
    }

    public void setOutput(GlobalFileResource output) {
        this.output = output;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
