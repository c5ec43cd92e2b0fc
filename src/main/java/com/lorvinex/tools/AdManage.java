/*
 * Tracks when the app leaves a screen, using static flags and a stored timestamp. requestAd saves
 * the current time under HOME_TIME and sets isBackGround. showAd later checks whether at least
 * MAXTIME milliseconds have passed since then. Screens whose simple class name appears in classArr
 * are skipped by both methods.
 */
package com.lorvinex.tools;

import android.app.Activity;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.StartActivity;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.play.VideoActivity;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;

public class AdManage {
	private static AdManage mAdManage;
	private static BaseActivity context;
	public static boolean isBackGround = false;
	public static boolean isZmfeedShow = false;
	private static long MAXTIME = 1000;
	/**
	 * Matching is by simple class name, so a same-named class in another package is skipped too.
	 */
	String[] classArr= new String[]{ StartActivity.class.getSimpleName(),VideoActivity.class.getSimpleName(),
			FullVideoActivity .class.getSimpleName(),PlayVideoActivity.class.getSimpleName()
	};
	/**
	 * Only the first caller's context is stored; later calls return the same instance without
	 * replacing it.
	 */
	public static AdManage getInstance(BaseActivity context){
		if (mAdManage==null) {
			mAdManage = new AdManage();
			AdManage.context = context;
		}
		return mAdManage;
	}
	
	

	public void showAd(BaseActivity context){
		for (int i = 0; i < classArr.length; i++) {
			if (context.getClass().getSimpleName().equals(classArr[i])) {
				return;
			}
		}
		if (isBackGround) {
			long time = TTKVodConfig.getLongByKey("HOME_TIME");
			// For example, a time stored at 5000 ms and a current time of 6200 ms give 1200 ≥
			// 1000, so this branch runs.
			if(System.currentTimeMillis()-time >=MAXTIME){
				if (context.application.getActivityMap().get(AdManage.this.getClass().getSimpleName()) != null) {
					((Activity) context.application.getActivityMap().get(AdManage.this.getClass().getSimpleName())).finish();
				}
			}
		}
	}
	
	public void requestAd(BaseActivity context){
		// Nothing is recorded while isZmfeedShow is true.
		if(!isZmfeedShow){
			for (int i = 0; i < classArr.length; i++) {
				if (context.getClass().getSimpleName().equals(classArr[i])) {
					return;
				}
			}

			AdManage.isBackGround = true;
			TTKVodConfig.setLongByKey("HOME_TIME", System.currentTimeMillis());
		}
	}
	
}
