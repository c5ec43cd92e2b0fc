/*
 * Drives StartActivity and MainActivity under Robolectric against a StandInServer that is started
 * before each test and stopped after it. Each test builds an activity and then polls the main
 * looper until that activity has started another one or finished. It then checks the captured
 * Intents. The tab test builds MainActivity from the captured Intent and clicks each radio button
 * in turn. The failure test stops the server and clears TTKVodConfig's static dynamic config, so
 * no earlier load can let the start screen go on.
 */
package com.lorvinex.ttkvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.home.CateFragment;
import com.lorvinex.ttkvod.home.FindFragment;
import com.lorvinex.ttkvod.home.PageHomeFragment;
import com.lorvinex.ttkvod.home.UserFragment;
import com.lorvinex.ttkvod.search.SearchActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;

import standin.StandInServer;

/**
 * The start screen loads the server config and opens the main screen (or the deep-link target
 * above it); the main screen switches its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivityTest {

    /**
     * Null when another process already held the port at setup; every later use checks for null
     * first.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        try {
            // A BindException means the configured port is taken, and the tests then run against
            // whatever already answers on it.
            server = StandInServer.startDefault(new File("."));
        } catch (BindException e) {
            server = null; // another stand-in already listens on the configured port
        }
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Idles the main looper until the activity has started another one or finished. */
    private static Intent waitForNextActivity(BaseActivity activity) throws InterruptedException {
        // Wall-clock limit of 15 seconds; each pass runs every task due on the main looper, then
        // sleeps 10 ms so network threads can post their results.
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity on
            // the return still yields it; if the activity only finished, that call returns null.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null || activity.isFinishing())
                return shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        // On timeout the result is null, which the callers' assertNotNull or component lookup
        // turns into a failure.
        return null;
    }

    @Test
    public void startLoadsConfigThenMainSwitchesTabs() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = waitForNextActivity(start);

        // The config must already be stored by the time the next activity is started.
        assertNotNull("config loaded", TTKVodConfig.getDynamicConfig());
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Building MainActivity from the captured intent carries over any extras StartActivity put
        // on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home tab is the one selected on first show.
        assertShown(main, R.id.indexRadio, PageHomeFragment.class);

        // The two arrays run in parallel: index i pairs a radio with the fragment type expected
        // after its click. Ending on indexRadio checks that returning to the first tab shows its
        // fragment again.
        int[] radios = {R.id.cateRadio, R.id.findRadio, R.id.userRadio, R.id.indexRadio};
        Class<?>[] fragments = {CateFragment.class, FindFragment.class, UserFragment.class, PageHomeFragment.class};
        for (int i = 0; i < radios.length; i++) {
            ((RadioButton) main.findViewById(radios[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(main, radios[i], fragments[i]);
            // The application object must record the clicked radio's id as the current menu id.
            assertEquals(radios[i], main.application.getMenuId());
        }
    }

    /** The tab's fragment is added and visible, every other tab's fragment hidden. */
    private static void assertShown(MainActivity main, int radioId, Class<?> type) {
        // Tab fragments are tagged "tab" followed by the radio's numeric id; for example, a radio
        // id of 7 gives the tag "tab7".
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("tab" + radioId);
        assertNotNull(type.getSimpleName(), shown);
        assertTrue(type.isInstance(shown));
        assertTrue(shown.isVisible());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments whose tag starts with "tab" are checked, so untagged or nested
            // fragments cannot fail the hidden check.
            if (f != shown && f.getTag() != null && f.getTag().startsWith("tab"))
                assertFalse(f.getTag() + " hidden", f.isVisible());
        }
    }

    @Test
    public void deepLinkOpensTargetAboveMain() throws Exception {
        // The link names the target with res=search and carries the query in name.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ttkvod://open?res=search&name=abc"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();

        Intent first = waitForNextActivity(start);
        // The second intent started from the same activity; waitForNextActivity already took the
        // first one.
        Intent second = shadowOf(start).getNextStartedActivity();
        // started together (startActivities): home below, the link's target on top
        Intent search = SearchActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        Intent home = search == first ? second : first;

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The link's name parameter must arrive as the searchName extra.
        assertEquals("abc", search.getStringExtra("searchName"));
        // Even when a deep link opens, the home tab stays selected below the target.
        assertEquals(R.id.indexRadio, start.application.getMenuId());
        assertTrue(start.isFinishing());
    }

    @Test
    public void configFailureWithoutSavedConfigStays() throws Exception {
        // The failure needs an unanswered port, which holds only when this test owns the server
        // and can stop it.
        if (server != null) {
            server.stop();
            server = null;
        } else {
            return; // another process serves the port; the failure cannot be produced here
        }
        TTKVodConfig.setDynamicConfig(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 15_000;
        String msg = "获取配置失败，请检查网络后重试";
        // Polls for up to 15 s; the loop ends as soon as the toast text has been shown.
        while (!ShadowToast.showedToast(msg) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowToast.showedToast(msg));
        // On failure nothing is started and the screen stays open.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }
}
