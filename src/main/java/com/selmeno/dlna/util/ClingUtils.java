/*
 * Static helpers that read the ClingManager singleton to find services on the selected device or
 * on a given device, and to unwrap the underlying Cling ControlPoint. Each nullable result is null
 * when no device is selected, no control point wrapper exists, or the device lacks the service.
 */
package com.selmeno.dlna.util;

import android.support.annotation.Nullable;

import com.selmeno.dlna.entity.IControlPoint;
import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.service.manager.ClingManager;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;

/**
 * 投屏相关工具
 */
public class ClingUtils {

    /**
     * 在已选设备中查找服务
     *
     * @param serviceType
     * @return
     */
    @Nullable
    public static Service findServiceFromSelectedDevice(ServiceType serviceType) {
        IDevice clingDevice = ClingManager.getInstance().getSelectedDevice();
        if (Utils.isNull(clingDevice)) {
            return null;
        }

        // The cast assumes the selected wrapper holds a Cling Device; any other type throws
        // ClassCastException.
        Device device = (Device) clingDevice.getDevice();
        return device.findService(serviceType);
    }

    /**
     * 在指定设备中查找服务
     *
     * @param device
     * @return
     */
    @Nullable
    public static Service findAVTServiceByDevice(Device device) {
        // Looks only for the AV transport type defined on ClingManager, and returns null when the
        // device does not offer it.
        return device.findService(ClingManager.AV_TRANSPORT_SERVICE);
    }

    @Nullable
    public static ControlPoint getControlPoint() {
        IControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (Utils.isNull(controlPoint)) {
            return null;
        }
        // The cast assumes the wrapper holds a Cling ControlPoint.
        return (ControlPoint) controlPoint.getControlPoint();
    }
}
