/*
 * Generic callback for a control request: success or fail, each with a typed response.
 */
package com.selmeno.dlna.control.callback;

import com.selmeno.dlna.entity.IResponse;

/**
 * 控制回调
 */
public interface ControlCallback<T> {
    void success(IResponse<T> response);

    void fail(IResponse<T> response);
}
