/*
 * Stand-in for com.briterex.ttkvod.adp.TtkvodAdapter (ad-mediation framework, not part of this
 * source): the base of an ad network adapter. It holds the placement, the network entry and the
 * listener told of banner results, and runs the request timeout (banner 8 s, full screen 15 s) on
 * the main thread, calling requestTimeOut when it runs out. Interstitial outcomes are logged.
 */
package com.briterex.ttkvod.adp;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.briterex.ttkvod.itl.TtkvodConfigInterface;
import com.briterex.ttkvod.itl.TtkvodInterstitialCore;
import com.briterex.ttkvod.model.obj.Ration;
import com.briterex.ttkvod.util.L;

import java.lang.ref.WeakReference;

public abstract class TtkvodAdapter {
    /** Told of the outcome of a banner request. */
    public interface TtkvodCoreListener {
        void requestAdSuccess(ViewGroup adContainer, int rationType);

        void requestAdFail(ViewGroup adContainer);
    }

    private static final String TAG = "AdsMOGO SDK";
    private static final long BANNER_TIMEOUT_MS = 8000;
    private static final long FULL_TIMEOUT_MS = 15000;

    protected TtkvodCoreListener adsMogoCoreListener;
    protected final WeakReference<TtkvodConfigInterface> adsMogoConfigInterfaceReference;
    protected WeakReference<TtkvodInterstitialCore> adsMogoInterstitialCoreReference = new WeakReference<TtkvodInterstitialCore>(null);

    private final Ration ration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            requestTimeOut();
        }
    };

    public TtkvodAdapter(TtkvodConfigInterface configInterface, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<TtkvodConfigInterface>(configInterface);
        this.ration = ration;
    }

    public abstract void handle();

    /** The mediation core registers itself to hear the banner's outcome. */
    public void setTtkvodCoreListener(TtkvodCoreListener listener) {
        this.adsMogoCoreListener = listener;
    }

    public Ration getRation() {
        return ration;
    }

    protected void startTimer() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, BANNER_TIMEOUT_MS);
    }

    protected void startFullTimer() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, FULL_TIMEOUT_MS);
    }

    protected void shoutdownTimer() {
        handler.removeCallbacks(timeout);
    }

    public void requestTimeOut() {
        shoutdownTimer();
    }

    public void clearCache() {
        shoutdownTimer();
    }

    public void showInterstitialAd() {
    }

    protected void sendInterstitialRequestResult(boolean ready) {
        shoutdownTimer();
        L.d(TAG, "interstitial request " + (ready ? "ready" : "failed"));
    }

    protected void sendInterstitialShowSucceed() {
        L.d(TAG, "interstitial shown");
    }

    protected void sendInterstitialCloseed(boolean clicked) {
        L.d(TAG, "interstitial closed");
    }
}
