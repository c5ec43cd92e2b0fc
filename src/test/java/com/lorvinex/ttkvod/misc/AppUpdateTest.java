/*
 * Tests the app update flow against a StandInServer running on a temporary copy of the data
 * directory whose version file is rewritten for each case. launch copies the data, writes
 * force_up.txt with the given version and this class's description, starts the server and the
 * launcher, and returns the intent for the main screen, which start then builds. One test follows
 * a newer version through the offer dialog, the UpdateService start, the mobile-network question,
 * the progress notification and the install intent. The other checks that version 1 or 0, or a
 * main screen finished before the answer, shows no offer, which offered detects by the description
 * text.
 */
package com.lorvinex.ttkvod.misc;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvinex.file.RootFile;
import com.lorvinex.services.UpdateService;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The main screen reads the version file; a newer version is offered and downloaded by UpdateService. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The description is also the marker that finds the offer dialog, through Misc.dialogWith in
     * offered.
     */
    private static final String DESC = "新版本 2.0：修复播放卡顿，新增成长任务";
    private StandInServer server;

    @After
    public void stop() {
        // Null when launch never ran; the second test stops each server itself and then sets this
        // to null, so nothing is stopped twice.
        if (server != null) server.stop();
    }

    /** The server on a copy of the data whose version file offers this version; then the launcher. */
    private Intent launch(int version) throws Exception {
        // Each launch gets its own temporary copy, so rewriting the version file leaves
        // stubs/standin/data untouched; Files.walk lists a directory before its entries, so every
        // directory is created before its files are copied.
        File data = Files.createTempDirectory("standin-data").toFile();
        java.nio.file.Path from = new File("stubs/standin/data").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(from)) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) all::iterator) {
                if (!p.equals(from)) Files.copy(p, data.toPath().resolve(from.relativize(p).toString()));
            }
        }
        File versionFile = new File(data, "force_up.txt");
        // The {base} placeholders are left in the text for the server to expand; for version 2 the
        // apk path becomes app/ttkvod-2.apk, which the download URL assertion compares with
        // server.getBase().
        Files.write(versionFile.toPath(), ("{\"type\": 1, \"version\": " + version + ", \"desc\": \"" + DESC
                + "\", \"surl\": \"{base}app/ttkvod-" + version + ".apk\", \"website\": \"{base}\"}").getBytes(StandardCharsets.UTF_8));
        // The port comes from StandInServer.configuredPort on the working directory, with this
        // copy as the data root.
        server = new StandInServer(StandInServer.configuredPort(new File(".")), data);
        server.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return next(start);
    }

    private MainActivity start(int version) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, launch(version)).setup().get();
    }

    private static boolean offered() {
        return Misc.dialogWith(DESC) != null;
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedWithProgress() throws Exception {
        MainActivity main = start(2);
        waitFor(AppUpdateTest::offered);
        Misc.tapInDialog("立即更新");
        // Started services are read in order until the UpdateService one, skipping any started
        // before it.
        Intent update = shadowOf(main).getNextStartedService();
        while (!UpdateService.class.getName().equals(update.getComponent().getClassName())) {
            update = shadowOf(main).getNextStartedService(); // after the download service the app starts
        }
        assertEquals(server.getBase() + "app/ttkvod-2.apk", update.getStringExtra(UpdateService.DOWNLOAD_URL));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is set before the service starts its command, so it asks
        // before downloading; the notification with id 1 then carries the progress text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create();
        service.startCommand(0, 1);
        waitFor(() -> Misc.dialogWith("当前处于手机网络，确定更新？") != null); // on mobile data it asks first
        Misc.tapInDialog("是");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(nm).getNotification(1);
        assertEquals("正在下载...", shadowOf(progress).getContentText().toString());
        Intent install = null;
        // The download ends by starting a view activity from the service, so the loop runs the
        // looper and checks for it every round for up to 15 seconds.
        for (long end = System.currentTimeMillis() + 15_000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(50);
            install = shadowOf(service.get()).getNextStartedActivity();
        }
        File apk = new File(RootFile.getRootFilePath() + "/QSPTV/App/" + main.getString(com.selmeno.dlna.R.string.app_name) + ".apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        // 256 * 1024 bytes is the size the test expects the served apk to have, so this checks
        // that the whole file was written.
        assertEquals(256 * 1024, apk.length());
    }

    @Test
    public void sameOrOlderVersionOrAClosedMainScreenOffersNothing() throws Exception {
        // Versions 1 and 0 cover same and older; for 2 the main screen is only created and
        // finished at once, so the version answer arrives with no screen left to offer it.
        for (int version : new int[]{1, 0, 2}) {
            if (version == 2) Robolectric.buildActivity(MainActivity.class, launch(version)).create().get().finish(); // before the answer
            else start(version);
            // A fixed wait of 1.5 seconds, since the check is for a dialog that must not appear at
            // all.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                idle(50);
                Thread.sleep(20);
            }
            assertTrue("no update offered for version " + version, !offered());
            // Each round stops its own server before the next launch starts another on the same
            // configured port.
            stop();
        }
        server = null;
    }
}
