/*
 * Loads a Google Mobile Ads interstitial for the ration's ad unit and shows it on demand. handle
 * resolves the config interface, activity and config center, starts the full-screen timer and
 * begins loading. The ad listener then reports readiness or failure, a show, a click when the user
 * leaves the app, and the close. showInterstitialAd must come after handle: it re-checks the
 * activity and reports failure if nothing has loaded.
 */
package com.briterex.ttkvod.adp.sdk;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.briterex.ttkvod.adp.TtkvodAdapter;
import com.briterex.ttkvod.controller.adsmogoconfigsource.TtkvodConfigCenter;
import com.briterex.ttkvod.itl.TtkvodConfigInterface;
import com.briterex.ttkvod.itl.TtkvodInterstitialCore;
import com.briterex.ttkvod.model.obj.Ration;
import com.briterex.ttkvod.util.L;

import java.lang.ref.WeakReference;

public class GoogleServiceInterstitialAdMobAdapter extends TtkvodAdapter{
	
	private TtkvodConfigInterface adsMogoConfigInterface;
	private TtkvodConfigCenter configCenter;
	private InterstitialAd interstitial;
	
	public GoogleServiceInterstitialAdMobAdapter(TtkvodConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	
	/**
	 * Readiness uses the same base result method as every failure path, with true instead of
	 * false.
	 */
	private void sendReadyed(){
		sendInterstitialRequestResult(true);
	}
	
	private void sendCloseed(){
		sendInterstitialCloseed(false);
	}

	public void finish() {
	}

	public void handle() {
		L.d("AdsMOGO SDK", "Google Service AdMob handle");
		// Each early return below exits before the timer starts, so no result is reported in these
		// cases.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		
		WeakReference<Activity> reference = adsMogoConfigInterface.getActivityReference();
		if (reference == null) {
			return;
		}
		// 获取Activity
		Activity activity = reference.get();
		if (activity == null) {
			return;
		}
		
		// 获取后台配置中心
		configCenter = adsMogoConfigInterface.getTtkvodConfigCenter();
		if (configCenter == null) {
			return;
		}
		try{
			// 128: full screen
			if (configCenter.getAdType() == 128) {
				// 开启超时定时器
				startFullTimer();
				
				// Create the interstitial
				interstitial = new InterstitialAd(activity);
				// The ration key is used as the ad unit id.
				interstitial.setAdUnitId(getRation().key);
				
				// Create ad request.
				AdRequest request = new AdRequest.Builder()
				.build();
				
				// Begin loading your interstitial.
				interstitial.loadAd(request);
				
				interstitial.setAdListener(new AdListener() {
		            @Override
		            public void onAdLoaded() {
		                super.onAdLoaded();
		                L.d("AdsMOGO SDK", "Google Service AdMob interstitial onAdLoaded");
		                sendReadyed();
		            }

		            @Override
		            public void onAdFailedToLoad(int errorCode) {
		                super.onAdFailedToLoad(errorCode);
		                L.e("AdsMOGO SDK", "Google Service AdMob interstitial onAdFailedToLoad errorCode :" + errorCode);
		                sendInterstitialRequestResult(false);
		            }

		            @Override
		            public void onAdOpened() {
		                super.onAdOpened();
		                // Opening the ad is reported to the base class as a successful show.
		                sendInterstitialShowSucceed();
		                L.d_developer("AdsMOGO SDK", "Google Service AdMob interstitial success");
		                L.d("AdsMOGO SDK", "Google Service AdMob interstitial onAdOpened");
		            }

		            @Override
		            public void onAdLeftApplication() {
		                super.onAdLeftApplication();
		                // Leaving the application is counted as a click, and only while the
		                // interstitial core reference has not been cleared.
		                final TtkvodInterstitialCore adsMogoLayout = adsMogoInterstitialCoreReference.get();
		                if (adsMogoLayout != null) {
		                    adsMogoLayout.countClick(getRation());
		                }
		                L.d("AdsMOGO SDK", "Google Service AdMob interstitial onAdLeftApplication");
		            }

		            @Override
		            public void onAdClosed() {
		                super.onAdClosed();
		                L.d("AdsMOGO SDK", "Google Service AdMob interstitial onAdClosed");
		                sendCloseed();
		            }
		        });
			}else{
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
			}
		}catch(Exception e){
			// Any exception while creating or loading the interstitial reports a failed request.
			L.e("AdsMOGO SDK", "Google Service AdMob fail e:"+e.getMessage());
			sendInterstitialRequestResult(false);
		}
	}

	public Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Google Service AdMob timeOut");
		// A timeout reports the same failed request result as a load error.
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		// adsMogoConfigInterface is assigned only in handle, so this method relies on handle
		// having run first.
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		// 获取Activity
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The base show runs only once the activity is known to be alive; if no ad has finished
		// loading, a failed request is reported instead of showing.
		super.showInterstitialAd();
		if (interstitial == null || !interstitial.isLoaded()) {
			sendInterstitialRequestResult(false);
			return;
		}
		interstitial.show();
	}

}
