/*
 * Declares what a caller of casting needs: find devices, list media renderers, get the control
 * point, track one selected device, subscribe to its playback and volume events, and release it
 * all.
 */
package com.selmeno.dlna.service.manager;

import android.content.Context;

import com.selmeno.dlna.entity.IControlPoint;
import com.selmeno.dlna.entity.IDevice;

import java.util.Collection;

/**
 * 投屏管理：搜索设备、选择设备、订阅设备的事件
 */
public interface IDLNAManager {

    /**
     * 搜索所有的设备
     */
    void searchDevices();

    /**
     * 获取支持投屏的设备（媒体渲染器）
     */
    Collection<? extends IDevice> getDmrDevices();

    /**
     * This may return null; ClingManager does so when no UPnP service is bound.
     */
    IControlPoint getControlPoint();

    IDevice getSelectedDevice();

    void cleanSelectedDevice();

    void setSelectedDevice(IDevice device);

    /**
     * 订阅选中设备的播放状态
     */
    void registerAVTransport(Context context);

    /**
     * 订阅选中设备的音量
     */
    void registerRenderingControl(Context context);

    void destroy();
}
