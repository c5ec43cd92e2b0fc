/*
 * Loads a Google Mobile Ads banner for the ration's ad unit and reports at most one outcome back
 * to the core listener. handle resolves the config interface, activity and config center, starts
 * the timeout timer, builds and attaches an AdView, then requests an ad. The AdView's load or
 * failure callback, or requestTimeOut, then funnels into sendResult, which stops the timer and
 * clears the listener once it has reported. clearCache destroys the view.
 */
package com.briterex.ttkvod.adp.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.briterex.ttkvod.adp.TtkvodAdapter;
import com.briterex.ttkvod.controller.adsmogoconfigsource.TtkvodConfigCenter;
import com.briterex.ttkvod.itl.TtkvodConfigInterface;
import com.briterex.ttkvod.model.obj.Ration;
import com.briterex.ttkvod.util.L;

import java.lang.ref.WeakReference;

public class GoogleServiceAdMobAdapter extends TtkvodAdapter{
	
	private TtkvodConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private TtkvodConfigCenter configCenter;
	private AdView adView;
	
	public GoogleServiceAdMobAdapter(TtkvodConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	
	/**
	 * Stops the timeout timer whatever the outcome, then reports only while the activity is alive
	 * and a listener remains. A success is forwarded only for ad types 2 and 128; for any other
	 * type nothing is reported, yet the listener is still cleared.
	 */
	private void sendResult(boolean isSucceed, final ViewGroup adContainer){
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			if (adsMogoCoreListener != null) {
				if (!isSucceed) {
					adsMogoCoreListener.requestAdFail(adContainer);
				} else {
					// 2: banner, 128: full screen
					if (configCenter.getAdType() == 2) {
						adsMogoCoreListener.requestAdSuccess(adContainer, getRation().type);
					}else if (configCenter.getAdType() == 128) {
						adsMogoCoreListener.requestAdSuccess(adContainer, getRation().type);
					}
				}
				// Clearing the listener turns later calls, such as a timeout after a load, into
				// no-ops.
				adsMogoCoreListener = null;
			}
		}
	}

	public void finish() {
	}

	public void handle() {
		L.d("AdsMOGO SDK", "Google Service AdMob handle");
		// Each early return below exits before the timer starts and without reporting any result.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		
		WeakReference<Activity> reference = adsMogoConfigInterface.getActivityReference();
		if (reference == null) {
			return;
		}
		// 获取Activity
		activity = reference.get();
		if (activity == null) {
			return;
		}
		
		// 获取后台配置中心
		configCenter = adsMogoConfigInterface.getTtkvodConfigCenter();
		if (configCenter == null) {
			return;
		}
		
		try{
			// Only banner type 2 is handled; any other type, including 128, fails at once with a
			// null container.
			if (configCenter.getAdType() == 2) {
				// 开启超时定时器
				startTimer();
				
				adView = new AdView(activity);
				adView.setAdUnitId(getRation().key);
				// Size codes 0 to 3 map to the four AdSize constants; any other code leaves the
				// size unset.
				if (configCenter.getAdSize() == 0) {//banner
					adView.setAdSize(AdSize.BANNER);
				}else if (configCenter.getAdSize() == 1) {//full_banner
					adView.setAdSize(AdSize.FULL_BANNER);
				}else if (configCenter.getAdSize() == 2) {//leaderboard
					adView.setAdSize(AdSize.LEADERBOARD);
				}else if (configCenter.getAdSize() == 3) {//smart banner
					adView.setAdSize(AdSize.SMART_BANNER);
				}
				
				adView.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						L.d("AdsMOGO SDK", "Google Service AdMob banner onAdClosed");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						L.e("AdsMOGO SDK", "Google Service AdMob banner onAdFailedToLoad errorCode :" + errorCode);
						// Failure and load both pass the adView itself as the container, which is
						// the view given to addMogoView.
						sendResult(false, adView);
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
						L.d("AdsMOGO SDK", "Google Service AdMob banner onAdLeftApplication");
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						L.d("AdsMOGO SDK", "Google Service AdMob banner onAdLoaded");
						sendResult(true, adView);
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						L.d("AdsMOGO SDK", "Google Service AdMob banner onAdOpened");
					}
				});
				
				// The view is centred in its parent and attached before loadAd is called.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, params);
				
				AdRequest request = new AdRequest.Builder()
				.build();
				adView.loadAd(request);
			}else{
				L.e("AdsMOGO SDK", "nonsupport type");
				sendResult(false, null);
			}
		}catch(Exception e){
			// Any exception reports failure with a null container; the timer may already be
			// running, and sendResult stops it.
			L.e("AdsMOGO SDK", "Google Service AdMob fail e:"+e.getMessage());
			sendResult(false, null);
		}
	}
	
	@Override
	public void clearCache() {
		// Destroying and nulling the view before the base cleanup lets a second call skip the
		// destroy.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.clearCache();
	}

	public Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Google Service AdMob timeOut");
		// The adView may still be null here; sendResult clears the listener, so a later onAdLoaded
		// reports nothing.
		sendResult(false, adView);
	}

}
