package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briterex.ttkvod.adp.TtkvodAdapter;
import com.briterex.ttkvod.adp.sdk.GoogleServiceAdMobAdapter;
import com.briterex.ttkvod.adp.sdk.GoogleServiceInterstitialAdMobAdapter;
import com.briterex.ttkvod.controller.adsmogoconfigsource.TtkvodConfigCenter;
import com.briterex.ttkvod.itl.TtkvodConfigInterface;
import com.briterex.ttkvod.model.obj.Ration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad mediation SDK's part for the two AdMob adapters: a placement (config and activity) for
 * each, handle(), the outcome they report (no fill here: ads are not rebuilt), their timers run
 * out and finish(). Prints what came back. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationExample {

    /** A placement: the activity, its settings (type 2 banner, 128 full screen) and the layout ads go in. */
    public static class Placement implements TtkvodConfigInterface {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RelativeLayout layout = new RelativeLayout(activity);
        final TtkvodConfigCenter center = new TtkvodConfigCenter();

        public Placement(int adType) {
            activity.setContentView(layout);
            center.setAdType(adType);
            center.setAdSize(0);
        }

        public WeakReference<Activity> getActivityReference() {
            return new WeakReference<>(activity);
        }

        public TtkvodConfigCenter getTtkvodConfigCenter() {
            return center;
        }

        public void addMogoView(View view, RelativeLayout.LayoutParams params) {
            layout.addView(view, params);
        }
    }

    static Ration ration(String key, int type) {
        Ration r = new Ration();
        r.key = key;
        r.type = type;
        return r;
    }

    /** Runs the banner and the interstitial adapter; answers what the banner reported and the mediation log. */
    public static List<String> runBoth() {
        List<String> reported = new ArrayList<>();
        Placement bannerPlace = new Placement(2);
        GoogleServiceAdMobAdapter banner = new GoogleServiceAdMobAdapter(bannerPlace, ration("banner-unit", 27));
        banner.setTtkvodCoreListener(new TtkvodAdapter.TtkvodCoreListener() {
            public void requestAdSuccess(ViewGroup adContainer, int rationType) {
                reported.add("banner requestAdSuccess " + rationType);
            }

            public void requestAdFail(ViewGroup adContainer) {
                reported.add("banner requestAdFail (" + adContainer.getClass().getSimpleName() + " in the placement: "
                        + (adContainer.getParent() == bannerPlace.layout) + ")");
            }
        });
        GoogleServiceInterstitialAdMobAdapter interstitial = new GoogleServiceInterstitialAdMobAdapter(
                new Placement(128), ration("interstitial-unit", 27));

        banner.handle();
        interstitial.handle();
        shadowOf(Looper.getMainLooper()).idle(); // the ad service answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // past both adapters' timeouts
        interstitial.showInterstitialAd(); // nothing loaded: reported as not ready again
        banner.finish();
        interstitial.finish();
        banner.clearCache();
        interstitial.clearCache();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsMOGO SDK")) reported.add("log: " + item.msg);
        return reported;
    }

    @Test
    public void run() {
        for (String line : runBoth()) System.out.println(line);
    }
}
