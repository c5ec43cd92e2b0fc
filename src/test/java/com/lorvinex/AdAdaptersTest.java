/*
 * Runs the banner and interstitial mediation example once with no ad to serve and checks the lines
 * it reports. The banner failure must come first and appear only once, both interstitial failure
 * lines must be logged, and no timeout may be reported.
 */
package com.lorvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import examples.AdMediationExample;

/** The AdMob adapters under the mediation SDK: no fill reaches each adapter's failure path, once. */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {

    @Test
    public void noFillReachesEachAdaptersFailurePath() {
        List<String> reported = AdMediationExample.runBoth();
        // Every assertion passes the whole list as its message, so a failure prints all reported
        // lines.
        assertEquals(reported.toString(), "banner requestAdFail (AdView in the placement: true)", reported.get(0));
        assertEquals(reported.toString(), 1, reported.stream().filter(s -> s.startsWith("banner")).count());
        assertTrue(reported.toString(), reported.contains("log: Google Service AdMob interstitial onAdFailedToLoad errorCode :3"));
        assertTrue(reported.toString(), reported.contains("log: interstitial request failed"));
        // Any line containing timeOut fails the test, so the failure must come from the load error
        // and not from a timer.
        assertEquals(reported.toString(), 0, reported.stream().filter(s -> s.contains("timeOut")).count());
    }
}
