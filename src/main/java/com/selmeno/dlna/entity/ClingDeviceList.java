/*
 * Process-wide list of ClingDevice wrappers; every method synchronizes on the single instance so
 * that registry callbacks and other threads can share it.
 */
package com.selmeno.dlna.entity;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 已发现的投屏设备
 */
public class ClingDeviceList {

    private static ClingDeviceList INSTANCE = null;

    private List<ClingDevice> mClingDeviceList = new ArrayList<>();

    private ClingDeviceList() {
    }

    public static synchronized ClingDeviceList getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingDeviceList();
        }
        return INSTANCE;
    }

    public synchronized void addDevice(ClingDevice device) {
        mClingDeviceList.add(device);
    }

    public synchronized void removeDevice(ClingDevice device) {
        // ClingDevice does not override equals, so this removes that exact wrapper object.
        mClingDeviceList.remove(device);
    }

    /**
     * 查找包装了该 cling 设备的 ClingDevice，没有则返回 null
     */
    public synchronized ClingDevice getClingDevice(Device device) {
        // Compares the wrapped cling Devices with equals and returns the first match.
        for (ClingDevice clingDevice : mClingDeviceList) {
            if (clingDevice.getDevice().equals(device)) {
                return clingDevice;
            }
        }
        return null;
    }

    public synchronized Collection<ClingDevice> getClingDeviceList() {
        // Returns a copy, so callers can iterate without holding the lock and do not see later
        // changes.
        return new ArrayList<>(mClingDeviceList);
    }

    public synchronized void setClingDeviceList(Collection<ClingDevice> clingDeviceList) {
        // A null argument empties the list; otherwise the argument is copied, so later changes to
        // it do not reach this list.
        mClingDeviceList = clingDeviceList == null ? new ArrayList<ClingDevice>() : new ArrayList<>(clingDeviceList);
    }

    public synchronized void destroy() {
        mClingDeviceList.clear();
    }
}
