/*
 * Tracks the one device the user has chosen and keeps each device's selected flag in step with
 * that choice. It subscribes to the chosen device's transport and rendering events through a
 * single SubscriptionControl. Subscription calls do nothing while no device is chosen.
 */
package com.selmeno.dlna.service.manager;

import android.content.Context;

import com.selmeno.dlna.control.SubscriptionControl;
import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.util.Utils;

/**
 * 选中设备的管理，以及对它的事件订阅
 */
public class DeviceManager implements IDeviceManager {

    private ClingDevice mSelectedDevice;
    private SubscriptionControl mSubscriptionControl = new SubscriptionControl();

    @Override
    public void setSelectedDevice(IDevice selectedDevice) {
        // Only the previous device loses its flag. Setting the same object again skips this, so
        // its flag stays true.
        if (Utils.isNotNull(mSelectedDevice) && mSelectedDevice != selectedDevice) {
            mSelectedDevice.setSelected(false);
        }
        // Any non-null IDevice passed in must be a ClingDevice, or this cast throws. Null clears
        // the choice without flagging anything.
        mSelectedDevice = (ClingDevice) selectedDevice;
        if (Utils.isNotNull(mSelectedDevice)) {
            mSelectedDevice.setSelected(true);
        }
    }

    @Override
    public IDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    @Override
    public void cleanSelectedDevice() {
        if (Utils.isNull(mSelectedDevice)) {
            return;
        }
        mSelectedDevice.setSelected(false);
        mSelectedDevice = null;
    }

    @Override
    public void registerAVTransport(Context context) {
        if (Utils.isNull(mSelectedDevice)) {
            return;
        }
        mSubscriptionControl.registerAVTransport(mSelectedDevice, context);
    }

    @Override
    public void registerRenderingControl(Context context) {
        if (Utils.isNull(mSelectedDevice)) {
            return;
        }
        mSubscriptionControl.registerRenderingControl(mSelectedDevice, context);
    }

    @Override
    public void destroy() {
        // Ends subscriptions first, then unflags and drops the selected device.
        mSubscriptionControl.destroy();
        cleanSelectedDevice();
    }
}
