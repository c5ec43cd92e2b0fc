package com.lorvinex.testsupport;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The Android system's part of binding a service, registered for every Robolectric run in robolectric.properties.
 * Robolectric hands a null binder to bindService unless a test names one; here, as the system does, binding an
 * intent that names one of the app's services creates that service (onCreate), takes the binder of its onBind and
 * hands it to the connection's onServiceConnected on the main looper. unbindService unbinds and destroys it.
 * Other intents go on to Robolectric's own handling.
 * The app's external files folders are, as on a device, the primary one followed by the app's folder on each
 * further storage (a card a test adds with ShadowEnvironment.addExternalDir); Robolectric lists the primary only.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowBindService extends ShadowContextImpl {

    private final Map<ServiceConnection, ServiceController<? extends Service>> bound = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        ComponentName component = intent.getComponent();
        Class<? extends Service> type = serviceClass(component);
        if (type == null) return super.bindService(intent, conn, flags);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        IBinder binder = service.get().onBind(intent);
        bound.put(conn, service);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bound.get(conn) == service) conn.onServiceConnected(component, binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        ServiceController<? extends Service> service = bound.remove(conn);
        if (service == null) {
            super.unbindService(conn);
            return;
        }
        service.get().onUnbind(null);
        service.destroy();
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File[] cards = Environment.buildExternalStorageAppFilesDirs(RuntimeEnvironment.getApplication().getPackageName());
        File[] dirs = new File[cards.length + 1];
        dirs[0] = super.getExternalFilesDir(type);
        for (int i = 0; i < cards.length; i++) {
            dirs[i + 1] = type == null ? cards[i] : new File(cards[i], type);
            dirs[i + 1].mkdirs();
        }
        return dirs;
    }

    private static Class<? extends Service> serviceClass(ComponentName component) {
        if (component == null) return null;
        try {
            Class<?> c = Class.forName(component.getClassName(), false, ShadowBindService.class.getClassLoader());
            return Service.class.isAssignableFrom(c) ? c.asSubclass(Service.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
