/*
 * Keeps ClingDeviceList in step with the cling registry and forwards each change to one optional
 * listener. An added device is wrapped, stored and reported only when it is a renderer. A removal
 * looks up the existing wrapper and is reported only when one is found.
 */
package com.selmeno.dlna.listener;

import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.entity.ClingDeviceList;
import com.selmeno.dlna.service.manager.ClingManager;
import com.selmeno.dlna.util.Utils;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * 监听设备的发现和移除，只关心媒体渲染器（DMR）
 */
public class BrowseRegistryListener extends DefaultRegistryListener {

    private DeviceListChangedListener mOnDeviceListChangedListener;

    @Override
    public void deviceAdded(Registry registry, Device device) {
        // Filtering before wrapping keeps non-renderers out of ClingDeviceList.
        if (!device.getType().implementsVersion(ClingManager.DMR_DEVICE_TYPE)) {
            return;
        }
        ClingDevice clingDevice = new ClingDevice(device);
        ClingDeviceList.getInstance().addDevice(clingDevice);
        if (Utils.isNotNull(mOnDeviceListChangedListener)) {
            mOnDeviceListChangedListener.onDeviceAdded(clingDevice);
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        ClingDevice clingDevice = ClingDeviceList.getInstance().getClingDevice(device);
        // Devices skipped in deviceAdded, such as non-renderers, have no wrapper, so their removal
        // stops here.
        if (Utils.isNull(clingDevice)) {
            return;
        }
        ClingDeviceList.getInstance().removeDevice(clingDevice);
        if (Utils.isNotNull(mOnDeviceListChangedListener)) {
            mOnDeviceListChangedListener.onDeviceRemoved(clingDevice);
        }
    }

    /**
     * One listener is held; each call replaces it, and null turns notifications off.
     */
    public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
        mOnDeviceListChangedListener = listener;
    }
}
