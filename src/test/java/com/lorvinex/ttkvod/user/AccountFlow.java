package com.lorvinex.ttkvod.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;
import com.qpstv.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinex.testsupport.Answers;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cn.smssdk.SMSSDK;
import standin.StandInServer;

/** Shared steps of the account tests: the stand-in server, the app's start, taps, waits and SMS codes. */
final class AccountFlow {

    private AccountFlow() {
    }

    /** The stand-in server on the configured port; null when another one already serves it. */
    static StandInServer startServer() throws Exception {
        try {
            Answers.forgetEarlier();
            return StandInServer.startDefault(new File("."));
        } catch (BindException e) {
            return null;
        }
    }

    /** Idles the main looper until the condition holds (15 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        boolean ok;
        while (!(ok = !Answers.outstanding() && condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, ok);
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Launcher, then the main screen it opens, on its personal centre tab. */
    static MainActivity startToPersonalCentre() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("start hands over", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.userRadio);
        assertTrue(((RadioButton) main.findViewById(R.id.userRadio)).isChecked());
        return main;
    }

    /** The activity `from` started (it must be of the given class), built as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands `done`'s result back to the activity that started it for a result. */
    static void returnResult(Activity caller, Activity done) {
        assertTrue(done.getClass().getSimpleName() + " finished", done.isFinishing());
        Intent started = done.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The code the SMS stand-in "sent" (the app's files dir), once its send toast showed. */
    static String smsCode() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), SMSSDK.CODE_FILE);
        waitFor("sms code written", () -> f.length() >= 4);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }

    /** A call to the stand-in server as the app makes it (form POST, `user_param` header); its JSON answer. */
    static JsonObject call(StandInServer server, String route, String form, int uid, String key) throws Exception {
        String[] ca = route.split("/");
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBase() + "index.php?c=" + ca[0] + "&a=" + ca[1]).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("user_param", "{\"uid\":" + uid + ",\"key\":\"" + key + "\"}");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The server's profile of a user, as that user sees it. */
    static JsonObject profile(StandInServer server, String account, String password) throws Exception {
        return call(server, "user/login", "p1=" + account + "&p2=" + password, 0, "").getAsJsonObject("d").getAsJsonObject("userinfo");
    }

    /** Logs in through the personal centre's head and the login screen; returns the main screen. */
    static MainActivity login(String account, String password) throws InterruptedException {
        MainActivity main = startToPersonalCentre();
        click(main, R.id.iv_head);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor("login screen closes", login::isFinishing);
        returnResult(main, login);
        return main;
    }
}
