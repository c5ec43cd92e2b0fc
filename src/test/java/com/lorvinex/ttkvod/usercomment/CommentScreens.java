package com.lorvinex.ttkvod.usercomment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinex.testsupport.Answers;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared steps for the comment tests: the stand-in server, the app's start, sign-in and waiting on screens. */
public abstract class CommentScreens {
    protected StandInServer server;
    protected MainActivity main;

    @Before
    public void startAppOnServer() throws Exception {
        Answers.forgetEarlier();
        server = StandInServer.startDefault(new File("."));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, next(start)).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the app's clock and the network run until the condition holds (fails after 15 s). */
    protected static void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (Answers.outstanding() || !done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent the activity starts next (waiting for it). */
    protected static Intent next(Activity from) {
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen the activity starts next. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = next(from);
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Signs in on the login screen the app has just opened from `from`. */
    protected static void signIn(Activity from, String phone, String password) throws Exception {
        LoginActivity login = open(from, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("sign-in", login::isFinishing);
    }

    /** Passes a finished screen's result back to the screen that opened it. */
    protected static void returnResult(Activity opener, Activity finished) {
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first view under root that shows exactly this text. */
    protected static View withText(View root, String text) {
        View found = find(root, text);
        assertNotNull("no view shows " + text + " in " + texts(root), found);
        return found;
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The ancestor of v (or v) that is a direct child of parent: a list row. */
    protected static View rowOf(View v, ViewGroup parent) {
        while (v.getParent() != parent) v = (View) v.getParent();
        return v;
    }
}
