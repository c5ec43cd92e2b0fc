/*
 * Pairs a cling Device with a selection flag that is only stored here; nothing in this class
 * unselects other devices when one is selected.
 */
package com.selmeno.dlna.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * 投屏设备
 */
public class ClingDevice implements IDevice<Device> {

    private Device mDevice;
    /**
     * 是否已选中
     */
    private boolean isSelected;

    public ClingDevice(Device device) {
        this.mDevice = device;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
