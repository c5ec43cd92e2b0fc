/*
 * Boxes the volume int from a GetVolume reply as an Integer; the setter replaces it and accepts
 * null.
 */
package com.selmeno.dlna.entity;

/**
 * 音量的回应（失败时回调的是 ClingResponse）
 */
public class ClingVolumeResponse implements IResponse<Integer> {

    private Integer info;

    public ClingVolumeResponse(Integer info) {
        this.info = info;
    }

    @Override
    public Integer getResponse() {
        return info;
    }

    @Override
    public void setResponse(Integer response) {
        info = response;
    }
}
