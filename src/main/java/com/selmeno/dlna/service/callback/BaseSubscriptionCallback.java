/*
 * Common base for the device event subscriptions. It requests a fixed subscription length, keeps
 * the application context for subclasses, and logs each step of the subscription's life. It also
 * lets subclasses read one variable out of the LastChange text with a regular expression instead
 * of parsing the XML.
 */
package com.selmeno.dlna.service.callback;

import android.content.Context;
import android.util.Log;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备事件订阅的公共部分：日志，以及从 LastChange 中读取变量
 */
public abstract class BaseSubscriptionCallback extends SubscriptionCallback {

    private static final String TAG = "SubscriptionCallback";
    /**
     * 订阅时长（秒）
     */
    private static final int SUBSCRIPTION_DURATION_SECONDS = 3600 * 3;

    protected Context mContext;

    protected BaseSubscriptionCallback(Service service, Context context) {
        // The requested duration is 3600 * 3 = 10800 seconds.
        super(service, SUBSCRIPTION_DURATION_SECONDS);
        // Keeping the application context lets a subscription outlive the component that created
        // it without holding on to that component.
        mContext = context.getApplicationContext();
    }

    @Override
    protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
        Log.e(TAG, "subscription failed: " + defaultMsg);
    }

    @Override
    protected void established(GENASubscription subscription) {
        Log.i(TAG, "subscription established: " + subscription.getSubscriptionId());
    }

    @Override
    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
        Log.i(TAG, "subscription ended: " + subscription.getSubscriptionId() + " reason " + reason);
    }

    @Override
    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
        Log.w(TAG, "events missed: " + numberOfMissedEvents);
    }

    /**
     * LastChange 里变量 name 的 val 值，没有时返回 null
     */
    protected static String getLastChangeValue(GENASubscription subscription, String name) {
        // LastChange is absent when the device did not send it in this event, and null is then
        // returned.
        StateVariableValue lastChange = subscription.getCurrentValues().get("LastChange");
        if (lastChange == null || lastChange.getValue() == null) {
            return null;
        }
        // Matches the tag called name as a whole word, skips any attributes before val, and
        // captures the double-quoted val text. <TransportState val="STOPPED"/> gives STOPPED,
        // while <TransportStateX or a single-quoted val gives no match. Only the first match is
        // used, and entities in the value are not decoded.
        Matcher matcher = Pattern.compile("<" + name + "\\b[^>]*\\bval=\"([^\"]*)\"")
                .matcher(lastChange.getValue().toString());
        return matcher.find() ? matcher.group(1) : null;
    }
}
