/*
 * Handles connectivity broadcasts and passes the result to registered listeners. If any network
 * reports CONNECTED, each listener gets onConnecting with whether the device is on Wi-Fi.
 * Otherwise each listener gets onDisConnect. Listeners are kept in a list through the add and
 * remove methods, and the list is read on every broadcast.
 */
package com.lorvinex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.TTKApplication;

import java.util.ArrayList;
import java.util.List;

public class NetStateBroadcast extends BroadcastReceiver {

	public interface OnSocketConncetingListener {
		public void onConnecting(boolean isWifi);

		public void onDisConnect();
	}

	TTKApplication mApplication;
	List<OnSocketConncetingListener> mOnSocketConncetingListeners = new ArrayList<OnSocketConncetingListener>();

	public NetStateBroadcast(TTKApplication application) {
		mApplication = application;
	}

	public void setOnSocketConncetingListener(
			OnSocketConncetingListener onSocketConncetingListener) {
		// Duplicates are kept, so a listener added twice is notified twice and needs two removals.
		mOnSocketConncetingListeners.add(onSocketConncetingListener);
	}

	public void removeOnSocketConncetingListener(
			OnSocketConncetingListener onSocketConncetingListener) {
		if (mOnSocketConncetingListeners != null)
			mOnSocketConncetingListeners.remove(onSocketConncetingListener);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)  {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            int index = 0;
            // The first CONNECTED network ends the method, so no later network is checked.
            for (int i = 0; i < info.length; i++) {
                NetworkInfo.State state = info[i].getState();
				if (index >= 1)
                    break;
                if (NetworkInfo.State.CONNECTED == state) {
					index++;
					Log.d("onReceive", CheckNetState.isWifi(context) + "");

					for (OnSocketConncetingListener onSocketConncetingListener : mOnSocketConncetingListeners) {
						onSocketConncetingListener
								.onConnecting(CheckNetState.isWifi(context));
					}
                   // The return skips the disconnect notification below.
                   return;
                }
			}
		}

		// Reached when the connectivity service is null, no network info exists, or no network is
		// CONNECTED.
		for (OnSocketConncetingListener onSocketConncetingListener : mOnSocketConncetingListeners) {
			onSocketConncetingListener.onDisConnect();
		}
	}

}
