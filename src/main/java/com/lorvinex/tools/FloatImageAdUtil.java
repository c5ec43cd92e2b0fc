/*
 * Starts a floating-ad request as soon as it is constructed, unless its flag is off or
 * TTKVodConfig.checkInServer() returns true. The request goes through the shared ParseWebView
 * instance. Its HTTP listener only writes the response to the activity's debug log, and its
 * JavaScript-error listener does nothing. The activity and container view are kept in fields.
 */
package com.lorvinex.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.info.ParseWebView;

public class FloatImageAdUtil {
	
	public static final int SHOW_AD_TYPE = 1;
	public static final int CLICK_AD_TYPE = 2;
	public static final int CLOSE_AD_TYPE = 3;
	
	
	BaseActivity baseActivity;
	ViewGroup viewGroup;
	
	ImageView imageAd;
	View imageAdClose;
	
	
	/**
	 * Always true when an object is constructed, so the request depends only on the server check.
	 */
	boolean isShowFloatAd = true;//是否显示
	
	public FloatImageAdUtil(BaseActivity baseActivity,ViewGroup viewGroup){
		this.baseActivity = baseActivity;
		this.viewGroup = viewGroup;
		if (isShowFloatAd && !TTKVodConfig.checkInServer()) {
			OnHttpResponseListener onHttpResponseListener = new AbstractHttpRepsonse() {
				
				@Override
				public void onSucces(Object response, boolean isCache) {
					baseActivity.debugError("FloatImageAdUtil = "+response);
				}
			};
			
			ParseWebView.OnJsErrorListener onJsErrorListener = new ParseWebView.OnJsErrorListener() {
				
				@Override
				public void onError() {
					
				}
			};
			
			// Wraps both listeners so ParseWebView can report a normal response or a script error
			// through one object.
			ParseWebView.OnWebResponseListenerWrapper onWebResponseListenerWrapper = new ParseWebView.OnWebResponseListenerWrapper(onHttpResponseListener, onJsErrorListener);
			
			ParseWebView.getInstance(baseActivity).playerFloatAdRequest(onWebResponseListenerWrapper);
		}
	}
	
}
