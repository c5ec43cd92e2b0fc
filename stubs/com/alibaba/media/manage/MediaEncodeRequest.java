/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.MediaEncodeRequest: the
 * fields DefaultManageClient.mediaEncode sends.
 */
package com.alibaba.media.manage;

public class MediaEncodeRequest {
    private GlobalFileResource input;
    private GlobalFileResource output;
    private GlobalFileResource watermark;
    private boolean usePreset;
    private boolean force;
    private String notifyUrl;
    private String encodeTemplate;
    private String watermarkTemplate;
    private String seek;
    private String duration;

    public GlobalFileResource getInput() {
        return input;
    }

    public GlobalFileResource getOutput() {
        return output;
    }

    public GlobalFileResource getWatermark() {
        return watermark;
    }

    public boolean isUsePreset() {
        return usePreset;
    }

    public boolean isForce() {
        return force;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getEncodeTemplate() {
        return encodeTemplate;
    }

    public String getWatermarkTemplate() {
        return watermarkTemplate;
    }

    public String getSeek() {
        return seek;
    }

    public String getDuration() {
        return duration;
    }

    public void setInput(GlobalFileResource input) {
        this.input = input;
    }

    public void setOutput(GlobalFileResource output) {
        this.output = output;
    }

    public void setUsePreset(boolean usePreset) {
        this.usePreset = usePreset;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setEncodeTemplate(String encodeTemplate) {
        this.encodeTemplate = encodeTemplate;
    }
}
