/*
 * Shared setup and helpers for the catalog tests. Before each test it resets Answers, starts
 * StandInServer, builds StartActivity, and waits until it starts MainActivity, which it leaves in
 * main. waitUntil is the main sync point: it advances the main looper in 50 ms steps and checks
 * the condition only while Answers reports nothing outstanding. The view helpers find views by
 * their shown text in the visible tree, click the nearest ancestor that has a listener, and
 * dispatch drag gestures. next and nextIntent turn the intent an activity started into a built
 * activity.
 */
package com.lorvinex.ttkvod.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.testsupport.Answers;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server and the app (launcher, then main screen); helpers to follow its screens. */
public abstract class CatalogTestBase {

    /**
     * Null when the port was already served by another process; stopServer then does nothing.
     */
    protected StandInServer server;
    /**
     * Set anew by startApp before each test.
     */
    protected MainActivity main;

    @Before
    public void startApp() throws Exception {
        try {
            Answers.forgetEarlier();
            server = StandInServer.startDefault(new File("."));
        } catch (BindException e) {
            server = null; // another stand-in already serves the configured port
        }
        // The app is started whether or not this test started the server.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = next(start, MainActivity.class);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Lets the app's clock and the network run until the condition holds (20 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit of 20 s, while the looper clock advances on its own schedule.
        long deadline = System.currentTimeMillis() + 20_000;
        boolean met;
        // met is set inside the loop condition, so the final assert uses the last check rather
        // than a fresh one; short-circuiting skips the condition while Answers.outstanding() is
        // true.
        while (!(met = !Answers.outstanding() && condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            // Each step runs the tasks that fall due in the next 50 ms of looper time; the 5 ms
            // sleep gives network threads real time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(what, met);
    }

    /**
     * Runs the looper for exactly this much looper time, with no condition and no wall-clock wait.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity `from` started next, built as the app started it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Built with the very intent the app started, so its extras reach the new activity.
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    protected static Intent nextIntent(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // A one-element array lets the lambda keep the intent, because captured locals must be
        // effectively final.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next takes the
        // following started activity.
        waitUntil(type.getSimpleName() + " started", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails when the activity started next is of another type.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** The texts the activity shows (visible views only). */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE views are skipped together with all of their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Text typed into EditText fields and empty texts are left out.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first visible view under root showing exactly this text. */
    protected static TextView find(View root, String text) {
        // Searches depth-first in child order and returns the first match; hidden subtrees are
        // never entered.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the text as a user does: the nearest view that takes the click. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("shows " + text, v);
        tap(v);
    }

    protected static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Gives posted click handlers 100 ms of looper time.
        idle(100);
    }

    /** A finger drag on the view from one height to another (a pull). */
    protected static void drag(View v, float fromY, float toY) {
        // Every event shares downTime t; the moves are spaced 10 ms apart and the up comes at t +
        // 120.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves at x = 10; for example, 400 to 0 goes through 360, 320, and
            // so on down to 0.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Signs in on the app's login screen with a seeded account (users.json). */
    protected static void login(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Login goes through the real screen and its network request.
        login.findViewById(R.id.btn_login).performClick();
        // A user id of 0 counts as signed out, so the wait ends once the id changes.
        waitUntil("signed in", () -> TTKVodConfig.getUserId() != 0);
    }
}
