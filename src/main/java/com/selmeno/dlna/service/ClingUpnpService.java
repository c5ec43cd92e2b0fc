/*
 * Runs the cling stack inherited from AndroidUpnpServiceImpl and hands bound clients a
 * LocalBinder. Its getService returns this object, which gives access to the registry and the
 * control point.
 */
package com.selmeno.dlna.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * 运行 UPnP 协议栈的服务，绑定后通过 LocalBinder 取得
 */
public class ClingUpnpService extends AndroidUpnpServiceImpl {

    private final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return upnpService.getControlPoint();
    }

    /**
     * Returns the service object itself, so it only works for clients bound from the same process.
     */
    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }
}
