/*
 * Receives JPush results for alias, tag-check and tag operations. Each callback first runs the
 * base handling, then prints the result with TAG to standard output. It uses print rather than
 * println, so back-to-back results run together on one line.
 */
package com.lorvinex.services;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 
 * 类的描述：极光推送广播接收者
 *
 */
public class JPushCloudReceiver extends JPushMessageReceiver{
	
	public static final String TAG = "JPushCloudReceiver";
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onAliasOperatorResult(context, jPushMessage);
		System.out.print( TAG + " onAliasOperatorResult = " + jPushMessage.toString());
	}
	
	@Override
	public void onCheckTagOperatorResult(Context context,
			JPushMessage jPushMessage) {
		super.onCheckTagOperatorResult(context, jPushMessage);
		System.out.print( TAG + " onCheckTagOperatorResult = " + jPushMessage.toString());
	}
	
	@Override
	public void onTagOperatorResult(Context context,
			JPushMessage jPushMessage) {
		super.onTagOperatorResult(context, jPushMessage);
		System.out.print( TAG + " onTagOperatorResult = " + jPushMessage.toString());
	}
	
}
