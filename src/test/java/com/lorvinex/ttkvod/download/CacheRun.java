package com.lorvinex.ttkvod.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvinex.download.OkHttpClientManager;
import com.lorvinex.entity.Download;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.testsupport.Answers;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;
import com.qpstv.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared steps of the download and cache tests: the stand-in server, the launcher handing over to
 * the main screen, the services the app starts (created once and handed each Intent, as Android
 * does), taps, dialogs and waits on the main looper.
 */
class CacheRun {
    StandInServer server;
    MainActivity main;
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<Activity, ActivityController<?>> opened = new HashMap<>();
    private int startId;

    CacheRun start() throws Exception {
        // a new app process holds no connections: none kept alive to the last test's server
        OkHttpClientManager.getOkHttpClient().connectionPool().evictAll();
        Answers.forgetEarlier();
        server = StandInServer.startDefault(new File("."));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = follow(start, MainActivity.class);
        return this;
    }

    /**
     * Ends the run as when the app closes: its screens are destroyed (leaving the event bus, which outlives the
     * test), the download service stops its tasks; the server stops whatever these do.
     */
    void stop() {
        try {
            for (ActivityController<?> c : opened.values()) if (!c.get().isDestroyed()) c.pause().stop().destroy();
            ServiceController<? extends Service> downloads = services.get(DownloadVideoService.class.getName());
            if (downloads != null) downloads.destroy();
            idle(100);
        } finally {
            if (server != null) server.stop();
        }
    }

    /**
     * Hands every Intent started for a service to it, creating the service on its first Intent; a service the app
     * stops is destroyed, so the next start creates it anew.
     */
    @SuppressWarnings("unchecked")
    void pump() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            try {
                if (s == null) {
                    s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    services.put(name, s);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            s.withIntent(i).startCommand(0, ++startId);
        }
    }

    void waitFor(String what, BooleanSupplier done) {
        waitFor(what, done, true);
    }

    /** Waits until done holds; with runMain false the main looper is held meanwhile (only other threads go on). */
    void waitFor(String what, BooleanSupplier done, boolean runMain) {
        long deadline = System.currentTimeMillis() + 30_000;
        boolean ok;
        while (!(ok = !(runMain && Answers.outstanding()) && done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            if (runMain) idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out: " + what, ok);
    }

    /**
     * Waits as waitFor does, but runs the main looper one task at a time and checks between them: a download moves
     * on only through main-thread tasks, so the check sees every step it takes.
     */
    void step(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            pump();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                if (main.isIdle()) ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            }
        }
        assertTrue("timed out: " + what, ok);
    }

    void idle(long ms) {
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump();
    }

    /** Waits for the activity of this class that the given one starts (passing over others) and builds it. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = {null};
        waitFor(type.getSimpleName() + " from " + from.getClass().getSimpleName(), () -> {
            while ((next[0] = shadowOf(from).getNextStartedActivity()) != null) {
                if (type.getName().equals(next[0].getComponent().getClassName())) return true;
            }
            return false;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, next[0]).setup();
        opened.put(c.get(), c);
        return c.get();
    }

    /** The user leaves the screen: it is paused, stopped and destroyed. */
    void close(Activity a) {
        opened.remove(a).pause().stop().destroy();
        idle(100);
    }

    /** Taps the first shown view with this text that is clickable or sits in a clickable view or a list. */
    void tap(Activity a, String text) {
        for (View v : views(a.getWindow().getDecorView(), text, new ArrayList<>())) {
            while (v != null && !v.isClickable() && !(v.getParent() instanceof AdapterView)) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            if (v == null) continue;
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else {
                v.performClick();
            }
            idle(0);
            return;
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    static List<View> views(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), text, out);
        }
        return out;
    }

    /** Confirms ("确认") the dialog shown last, with the message checked. */
    void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("dialog " + message, d);
        assertEquals(message, ((TextView) d.findViewById(R.id.textDialogMessage)).getText().toString());
        d.findViewById(R.id.textDialogPositive).performClick();
        idle(0);
    }

    static View view(View v, String text) {
        List<View> found = views(v, text, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The download rows of the app's database, by video id. */
    static Map<Integer, Download> rows() {
        Map<Integer, Download> m = new LinkedHashMap<>();
        for (Download d : new DownLoadModel(RuntimeEnvironment.getApplication()).findAllDownload()) m.put(d.getVideoId(), d);
        return m;
    }

    /** The device joins Wi-Fi (true) or mobile data, and the system tells the app so. */
    void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    /** A file as the stand-in server serves it. */
    static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static File videoDir(int videoId) {
        return new File(com.lorvinex.file.RootFile.getVideoCacheFiles(), String.valueOf(videoId));
    }
}
