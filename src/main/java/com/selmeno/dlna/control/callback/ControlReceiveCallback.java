/*
 * Control callback that adds receive, which delivers a raw response alongside success and fail.
 */
package com.selmeno.dlna.control.callback;

import com.selmeno.dlna.entity.IResponse;

/**
 * 带单个参数回调
 */
public interface ControlReceiveCallback extends ControlCallback {
    void receive(IResponse response);
}
