/*
 * Keeps at most one AVTransport subscription and one RenderingControl subscription, each in its
 * own field. A register call ends the subscription held in its field, then looks up the service on
 * the given device. If both the service and the control point exist, it creates and executes a new
 * subscription callback and keeps it so that it can be ended later. destroy ends both.
 */
package com.selmeno.dlna.control;

import android.content.Context;

import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.service.callback.AVTransportSubscriptionCallback;
import com.selmeno.dlna.service.callback.RenderingControlSubscriptionCallback;
import com.selmeno.dlna.service.manager.ClingManager;
import com.selmeno.dlna.util.ClingUtils;
import com.selmeno.dlna.util.Utils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

/**
 * 订阅设备的播放状态和音量；再次订阅时先结束上一次的订阅
 */
public class SubscriptionControl implements ISubscriptionControl<Device> {

    private AVTransportSubscriptionCallback mAVTransportSubscriptionCallback;
    private RenderingControlSubscriptionCallback mRenderingControlSubscriptionCallback;

    @Override
    public void registerAVTransport(IDevice<Device> device, Context context) {
        // The old subscription is ended before the lookup, so if the lookup below fails, no
        // subscription is held.
        if (Utils.isNotNull(mAVTransportSubscriptionCallback)) {
            mAVTransportSubscriptionCallback.end();
            mAVTransportSubscriptionCallback = null;
        }
        // findService gives null when the device does not offer this service, and the check below
        // treats that like a missing control point.
        Service service = device.getDevice().findService(ClingManager.AV_TRANSPORT_SERVICE);
        ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(service) || Utils.isNull(controlPoint)) {
            return;
        }
        mAVTransportSubscriptionCallback = new AVTransportSubscriptionCallback(service, context);
        // execute starts the subscription asynchronously; established or failed in
        // BaseSubscriptionCallback logs how it went.
        controlPoint.execute(mAVTransportSubscriptionCallback);
    }

    @Override
    public void registerRenderingControl(IDevice<Device> device, Context context) {
        if (Utils.isNotNull(mRenderingControlSubscriptionCallback)) {
            mRenderingControlSubscriptionCallback.end();
            mRenderingControlSubscriptionCallback = null;
        }
        Service service = device.getDevice().findService(ClingManager.RENDERING_CONTROL_SERVICE);
        ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(service) || Utils.isNull(controlPoint)) {
            return;
        }
        mRenderingControlSubscriptionCallback = new RenderingControlSubscriptionCallback(service, context);
        controlPoint.execute(mRenderingControlSubscriptionCallback);
    }

    /**
     * A second call does nothing, since both fields are null after the first.
     */
    @Override
    public void destroy() {
        if (Utils.isNotNull(mAVTransportSubscriptionCallback)) {
            mAVTransportSubscriptionCallback.end();
            mAVTransportSubscriptionCallback = null;
        }
        if (Utils.isNotNull(mRenderingControlSubscriptionCallback)) {
            mRenderingControlSubscriptionCallback.end();
            mRenderingControlSubscriptionCallback = null;
        }
    }
}
