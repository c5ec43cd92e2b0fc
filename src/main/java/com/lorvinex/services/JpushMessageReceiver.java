/*
 * Handles JPush broadcast intents by logging the action and every extra, then branching on the
 * action string. Only custom messages and opened notifications lead to work, through
 * AppPushHelper. Registration, received-notification, rich-push and connection intents are only
 * logged.
 */
package com.lorvinex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorvinex.tools.AppPushHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送自定义接收器
 */
public class JpushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushMessageReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Every failure is swallowed so the broadcast never crashes. With no extras, printBundle
		// throws on the null bundle before any branch runs, and the intent is dropped with an error log.
		try {
			Bundle bundle = intent.getExtras();
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));

			// 注册用户极光推送注册码
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				// The registration id is only logged, not stored or forwarded.
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			// 接收服务器推过来的自定义消息
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
						+ bundle.getString("cn.jpush.android.MESSAGE"));
				// The message body has already been logged; processCustomMessage passes it on.
				processCustomMessage(context, bundle);

			// 接收到通知栏消息
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

				// Bundle.getInt gives 0 when the key is absent.
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			// 点击通知后的跳转处理
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

				String extra = bundle.getString("cn.jpush.android.EXTRA");

				// The extra JSON string is passed as the last argument, with empty strings for the
				// other two.
				AppPushHelper.handlePushNotification(context, "", "", extra);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
						+ bundle.getString("cn.jpush.android.EXTRA"));
			}  else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {

				// Read from the intent itself rather than the bundle, with false when the flag is
				// absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);

			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			Log.e(TAG, "[MyReceiver] onReceive failed", e);
		}

	}

	// 打印所有的 intent extra数据
	private static String printBundle(Bundle bundle) {
		// The notification id and connection flag are read with typed getters because they are not
		// strings. Each field of the extra JSON becomes its own line under the extra key. An empty
		// extra adds nothing, and malformed JSON is logged and skipped. Any other key is read with
		// getString, which gives null for values that are not strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
										+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 处理后台发送的自定义消息
	private void processCustomMessage(Context context, Bundle bundle) {
		try {
			// Errors from appPush are logged here, so they never reach the outer catch in
			// onReceive.
			AppPushHelper.appPush("", bundle.getString("cn.jpush.android.MESSAGE"));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
