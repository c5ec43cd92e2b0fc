/*
 * Starts the push SDK with the application context and reads a device id, first from stored config
 * and otherwise from the push registration id. init must run first, because getDevicesId reads the
 * static context that initJpush sets.
 */
package com.lorvinex.tools;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lorvinex.comfig.TTKVodConfig;

public class JPushHelper {
	
	private static final String TAG = "JPushHelper";
	

	public static Context context;
	private static JPushHelper instance = new JPushHelper();

	
	public static void init(Application application){
		getInstance().initJpush(application);
	}
	

	public static JPushHelper getInstance() {
		return instance;
	}
	
	private void initJpush(Context applicationContext){
		context = applicationContext;
		
		JPushInterface.init(context);    
		JPushInterface.setDebugMode(true); //打开极光的debug模式
		
		// Writes the resolved id back to config, so later calls return the stored value without
		// asking the SDK.
		TTKVodConfig.setStringByKey("device_id", getDevicesId());
	}

	
	/**
	 * getDevicesId:(获取当前设备的ID)
	 * @return
	 */
	public static String getDevicesId(){
		String devicesId = TTKVodConfig.getStringByKey("device_id");
		if(TextUtils.isEmpty(devicesId)){
			devicesId = JPushInterface.getRegistrationID(context);
		}
		return devicesId;
	}
}
