/*
 * Keeps one shared manager that wraps a bound UPnP service and a device manager, and passes
 * searches, renderer listing, selection and event subscriptions on to them. Both are injected
 * through setters and may be null. Most methods then return null or do nothing, so setUpnpService
 * and setDeviceManager must run before the rest has any effect. getDmrDevices reuses wrappers from
 * the shared device list so selection state survives a new query. destroy ends subscriptions and
 * the control point and clears both references, and new ones can be set afterwards.
 */
package com.selmeno.dlna.service.manager;

import android.content.Context;

import com.selmeno.dlna.entity.ClingControlPoint;
import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.entity.ClingDeviceList;
import com.selmeno.dlna.entity.IControlPoint;
import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.service.ClingUpnpService;
import com.selmeno.dlna.util.Utils;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.Registry;

import java.util.ArrayList;
import java.util.Collection;

/**
 * cling 投屏管理（单例）：持有绑定好的 ClingUpnpService 和设备管理
 */
public class ClingManager implements IClingManager {

    public static final ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");
    public static final ServiceType RENDERING_CONTROL_SERVICE = new UDAServiceType("RenderingControl");
    /**
     * getDmrDevices queries the registry with this type, so only media renderers are listed.
     */
    public static final DeviceType DMR_DEVICE_TYPE = new UDADeviceType("MediaRenderer");

    /**
     * Created lazily by getInstance and never reset, so destroy leaves this object in place with
     * only its references cleared.
     */
    private static ClingManager INSTANCE = null;

    private ClingUpnpService mUpnpService;
    private IDeviceManager mDeviceManager;

    private ClingManager() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized ClingManager getInstance() {
        if (Utils.isNull(INSTANCE)) {
            INSTANCE = new ClingManager();
        }
        return INSTANCE;
    }

    @Override
    public void searchDevices() {
        if (Utils.isNotNull(mUpnpService)) {
            // search() only starts discovery. Responding devices reach the registry later, so
            // getDmrDevices called right afterwards may not list them yet.
            mUpnpService.getControlPoint().search();
        }
    }

    /**
     * 注册表里的媒体渲染器；服务未绑定时返回 null
     */
    @Override
    public Collection<ClingDevice> getDmrDevices() {
        if (Utils.isNull(mUpnpService)) {
            return null;
        }
        Collection<Device> devices = mUpnpService.getRegistry().getDevices(DMR_DEVICE_TYPE);
        Collection<ClingDevice> clingDevices = new ArrayList<>();
        for (Device device : devices) {
            // 已知的设备沿用原来的 ClingDevice，保持选中状态
            ClingDevice clingDevice = ClingDeviceList.getInstance().getClingDevice(device);
            // A new ClingDevice is built only for a device the shared list does not know. It is
            // returned but not added to that list here.
            clingDevices.add(Utils.isNull(clingDevice) ? new ClingDevice(device) : clingDevice);
        }
        // With a bound service and no known renderer, this is an empty list, not null.
        return clingDevices;
    }

    @Override
    public IControlPoint getControlPoint() {
        if (Utils.isNull(mUpnpService)) {
            return null;
        }
        // The shared wrapper is rebound on every call, so it always wraps the control point of the
        // service bound now.
        ClingControlPoint.getInstance().setControlPoint(mUpnpService.getControlPoint());
        return ClingControlPoint.getInstance();
    }

    @Override
    public Registry getRegistry() {
        // This needs a bound service, because mUpnpService is dereferenced here without a check.
        return mUpnpService.getRegistry();
    }

    @Override
    public IDevice getSelectedDevice() {
        if (Utils.isNull(mDeviceManager)) {
            return null;
        }
        return mDeviceManager.getSelectedDevice();
    }

    @Override
    public void cleanSelectedDevice() {
        if (Utils.isNotNull(mDeviceManager)) {
            mDeviceManager.cleanSelectedDevice();
        }
    }

    @Override
    public void setSelectedDevice(IDevice device) {
        if (Utils.isNotNull(mDeviceManager)) {
            mDeviceManager.setSelectedDevice(device);
        }
    }

    @Override
    public void setUpnpService(ClingUpnpService upnpService) {
        mUpnpService = upnpService;
    }

    @Override
    public void setDeviceManager(IDeviceManager deviceManager) {
        mDeviceManager = deviceManager;
    }

    @Override
    public void registerAVTransport(Context context) {
        if (Utils.isNotNull(mDeviceManager)) {
            mDeviceManager.registerAVTransport(context);
        }
    }

    @Override
    public void registerRenderingControl(Context context) {
        if (Utils.isNotNull(mDeviceManager)) {
            mDeviceManager.registerRenderingControl(context);
        }
    }

    @Override
    public void destroy() {
        if (Utils.isNotNull(mDeviceManager)) {
            mDeviceManager.destroy();
        }
        // The control point wrapper is destroyed even when no device manager was set.
        ClingControlPoint.getInstance().destroy();
        // After this, every guarded method takes its null branch until new collaborators are set.
        mDeviceManager = null;
        mUpnpService = null;
    }
}
