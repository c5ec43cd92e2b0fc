/*
 * Wraps one ActionInvocation behind the IResponse getter and setter; success and failure use this
 * same type and are told apart by the callback method that receives it.
 */
package com.selmeno.dlna.entity;

import org.fourthline.cling.model.action.ActionInvocation;

/**
 * 控制请求的回应：设备执行过的 ActionInvocation（失败时其中带有错误）
 */
public class ClingResponse implements IResponse<ActionInvocation> {

    private ActionInvocation mActionInvocation;

    public ClingResponse(ActionInvocation actionInvocation) {
        mActionInvocation = actionInvocation;
    }

    @Override
    public ActionInvocation getResponse() {
        return mActionInvocation;
    }

    @Override
    public void setResponse(ActionInvocation response) {
        mActionInvocation = response;
    }
}
