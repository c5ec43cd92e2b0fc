/*
 * On each event, reads TransportState from LastChange and broadcasts the matching Intents action;
 * unknown or absent states send nothing.
 */
package com.selmeno.dlna.service.callback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmeno.dlna.Intents;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.Service;

/**
 * 订阅设备的播放状态，状态变化时发出 com.selmeno.dlna.action.* 广播
 */
public class AVTransportSubscriptionCallback extends BaseSubscriptionCallback {

    private static final String TAG = "AVTransportSubscription";

    public AVTransportSubscriptionCallback(Service service, Context context) {
        super(service, context);
    }

    @Override
    protected void eventReceived(GENASubscription subscription) {
        // For an event whose LastChange contains <TransportState val="PLAYING"/>, state is
        // "PLAYING" and ACTION_PLAYING is sent. Without that variable, state is null.
        String state = getLastChangeValue(subscription, "TransportState");
        Log.i(TAG, "TransportState = " + state);
        String action = null;
        if ("PLAYING".equals(state)) {
            action = Intents.ACTION_PLAYING;
        } else if ("PAUSED_PLAYBACK".equals(state)) {
            action = Intents.ACTION_PAUSED_PLAYBACK;
        } else if ("STOPPED".equals(state)) {
            action = Intents.ACTION_STOPPED;
        } else if ("TRANSITIONING".equals(state)) {
            action = Intents.ACTION_TRANSITIONING;
        }
        if (action != null) {
            // The broadcast carries no extras, so receivers learn the state from the action alone.
            mContext.sendBroadcast(new Intent(action));
        }
    }
}
