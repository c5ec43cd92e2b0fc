/*
 * Logs the Volume and Mute values carried by each rendering-control event from a subscribed
 * device. It reads both through the base callback's last-change lookup and keeps no state.
 */
package com.selmeno.dlna.service.callback;

import android.content.Context;
import android.util.Log;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.Service;

/**
 * 订阅设备的音量变化
 */
public class RenderingControlSubscriptionCallback extends BaseSubscriptionCallback {

    private static final String TAG = "RenderingSubscription";

    public RenderingControlSubscriptionCallback(Service service, Context context) {
        super(service, context);
    }

    @Override
    protected void eventReceived(GENASubscription subscription) {
        // Both values come from the same event. The method only logs them and calls nothing else.
        Log.i(TAG, "Volume = " + getLastChangeValue(subscription, "Volume")
                + " Mute = " + getLastChangeValue(subscription, "Mute"));
    }
}
