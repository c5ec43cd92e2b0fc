/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.MediaEncodeTask: the body
 * of an encode-result reply, parsed by fastjson: the task, its state and its output.
 */
package com.alibaba.media.manage;

public class MediaEncodeTask {
    private String taskId;
    private String status;
    private String encodeTemplate;
    private String output;
    private long size;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEncodeTemplate() {
        return encodeTemplate;
    }

    public void setEncodeTemplate(String encodeTemplate) {
        this.encodeTemplate = encodeTemplate;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "MediaEncodeTask{taskId=" + taskId + ", status=" + status + ", encodeTemplate=" + encodeTemplate
                + ", output=" + output + ", size=" + size + "}";
    }
}
