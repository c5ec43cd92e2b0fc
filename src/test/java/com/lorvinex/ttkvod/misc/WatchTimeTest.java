/*
 * Signs in, plays a movie for about three wall-clock seconds and backs out, then reads today's
 * watch totals from PlayTimeUtil. PlayRun.leave destroys the player and hands its result to the
 * detail screen before the totals are checked.
 */
package com.lorvinex.ttkvod.misc;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvinex.tools.ComputingTime;
import com.lorvinex.ttkvod.gold.PlayTimeUtil;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.play.PlayRun;
import com.lorvinex.ttkvod.play.PlayVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The player feeds today's watch time (PlayTimeUtil) for the signed-in user while it plays. */
@RunWith(RobolectricTestRunner.class)
public class WatchTimeTest {
    private final PlayRun run = new PlayRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void playingAddsToTodaysWatchTime() throws Exception {
        run.login("13800000001", "pass1001");
        MovieBaseActivity detail = run.detail("山海人家");
        ActivityController<PlayVideoActivity> c = run.play(detail);
        waitFor(() -> PlayVideoActivity.cPlayer.isPlaying());
        // A real sleep, so that at least the 3 seconds asserted below have passed.
        Thread.sleep(3000); // the totals count seconds of the wall clock
        idle(100);
        PlayRun.leave(c, detail);
        // The last key is today's value from ComputingTime, so the time was filed under today.
        assertEquals(String.valueOf(ComputingTime.getCurDateTime()), PlayTimeUtil.getLastKey());
        assertTrue("watched " + PlayTimeUtil.getUserWatchTime(), PlayTimeUtil.getUserWatchTime() >= 3);
        assertTrue("played " + PlayTimeUtil.getPlayTime(), PlayTimeUtil.getPlayTime() >= 3);
        // Below 300, so no reward tier is reached.
        assertTrue(PlayTimeUtil.getUserWatchTime() < 300); // no reward tier reached
    }
}
