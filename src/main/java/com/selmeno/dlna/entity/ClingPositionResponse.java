/*
 * Holds the PositionInfo from a GetPositionInfo reply behind the IResponse getter and setter; the
 * setter replaces the stored value.
 */
package com.selmeno.dlna.entity;

import org.fourthline.cling.support.model.PositionInfo;

/**
 * 播放进度的回应（失败时回调的是 ClingResponse）
 */
public class ClingPositionResponse implements IResponse<PositionInfo> {

    private PositionInfo info;

    public ClingPositionResponse(PositionInfo info) {
        this.info = info;
    }

    @Override
    public PositionInfo getResponse() {
        return info;
    }

    @Override
    public void setResponse(PositionInfo response) {
        info = response;
    }
}
