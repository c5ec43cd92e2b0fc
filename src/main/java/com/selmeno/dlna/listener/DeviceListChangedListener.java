/*
 * Listener with one callback for an added device and one for a removed device.
 */
package com.selmeno.dlna.listener;

import com.selmeno.dlna.entity.IDevice;

/**
 * 状态改变回调
 *
 */
public interface DeviceListChangedListener {
    void onDeviceAdded(IDevice device);

    void onDeviceRemoved(IDevice device);
}
