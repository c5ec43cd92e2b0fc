/*
 * Generic contract for subscribing to a device's AV transport and rendering control with a
 * context, with destroy to release them.
 */
package com.selmeno.dlna.control;

import android.content.Context;

import com.selmeno.dlna.entity.IDevice;

/**
 * 设置订阅
 *
 */
public interface ISubscriptionControl<T> {

    void registerAVTransport(IDevice<T> device, Context context);

    void registerRenderingControl(IDevice<T> device, Context context);

    void destroy();
}
