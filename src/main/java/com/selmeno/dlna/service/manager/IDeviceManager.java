/*
 * Keeps the currently selected device, which can be set, read or cleared. It also registers AV
 * transport and rendering control with a context, and destroy releases them.
 */
package com.selmeno.dlna.service.manager;

import android.content.Context;

import com.selmeno.dlna.entity.IDevice;

/**
 * 设备的管理
 */
public interface IDeviceManager {
    /**
     * 设置选中设备
     */
    void setSelectedDevice(IDevice selectedDevice);

    /**
     * 获取选中设备
     */
    IDevice getSelectedDevice();

    /**
     * 清空所选设备
     */
    void cleanSelectedDevice();

    void registerAVTransport(Context context);

    void registerRenderingControl(Context context);

    void destroy();
}
