// Stand-in for Cling's Registry (org.fourthline.cling.registry): the devices known to the stack and
// the listeners told of additions and removals.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.DeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> devices = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a device that answered a search; a device already known is not announced again.
     */
    public void addDevice(RemoteDevice device) {
        if (devices.contains(device)) {
            return;
        }
        devices.add(device);
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public void removeDevice(RemoteDevice device) {
        if (devices.remove(device)) {
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }

    public Collection<Device> getDevices() {
        return new ArrayList<Device>(devices);
    }

    public Collection<Device> getDevices(DeviceType deviceType) {
        List<Device> result = new ArrayList<>();
        for (Device device : devices) {
            if (device.getType().equals(deviceType)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Drops all devices (telling the listeners) and then the listeners.
     */
    public void shutdown() {
        for (RemoteDevice device : new ArrayList<>(devices)) {
            removeDevice(device);
        }
        listeners.clear();
    }
}
