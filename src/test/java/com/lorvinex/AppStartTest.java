/*
 * Runs the real launch path under Robolectric by polling the main looper against wall-clock
 * deadlines, sleeping briefly so work off the main looper can progress. The launcher activity is
 * resolved from the manifest and run until it starts another activity, and that intent builds the
 * main screen. The test then waits for two titles and for the web parser, then draws the window to
 * a PNG. The server is stopped in finally, so a failed step cannot leave it running.
 */
package com.lorvinex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;
import com.lorvinex.ttkvod.info.ParseWebView;
import com.lorvinex.file.RootFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app as a user does: the stand-in server, then the manifest's launcher activity, which
 * loads the config and hands over to the main screen. Prints the texts the home tab shows and
 * writes target/app-start.png. The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithTheServersTitles() throws Exception {
        StandInServer server = StandInServer.startDefault(new File("."));
        try {
            // Resolving by intent checks the manifest's launcher declaration itself, without
            // naming the class.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("com.briterex.ttkvod");
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            assertNotNull("manifest names a launcher", launcher);
            // The cast requires that the resolved launcher is StartActivity. setup() takes it
            // through create, start and resume.
            StartActivity start = (StartActivity) Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

            Intent next = null;
            // Each wait has its own 20-second budget. When it runs out, the loop ends and the
            // assertion after it fails with its message.
            long deadline = System.currentTimeMillis() + 20_000;
            while (next == null && System.currentTimeMillis() < deadline) {
                // idle() runs only tasks already due. It does not advance the clock, so delayed
                // posts wait for later passes.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns, so it is read once and
                // kept in next.
                next = shadowOf(start).getNextStartedActivity();
                Thread.sleep(10);
            }
            assertNotNull("start screen hands over", next);
            // Built from the recorded intent, so any extras the start screen set reach
            // MainActivity as in a real hand-over.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            List<String> texts = new ArrayList<>();
            deadline = System.currentTimeMillis() + 20_000;
            while (!(texts.contains("星河远征") && texts.contains("山海人家")) && System.currentTimeMillis() < deadline) {
                // the home sections appear one by one after short delays: let the app's clock run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                // Texts are collected again from scratch on each pass, so views hidden since the
                // last pass do not count.
                texts.clear();
                collect(main.getWindow().getDecorView(), texts);
            }
            System.out.println("Home screen shows: " + texts);
            deadline = System.currentTimeMillis() + 20_000;
            // Waits the same way for the web parser, whose loading needs the clock to move as
            // well.
            while (!ParseWebView.getInstance(main).isLoadSucc() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
            System.out.println("Web parser loaded and initialised: " + ParseWebView.getInstance(main).isLoadSucc());
            // The parser's file must exist in the cache folder, not just the loaded flag be set.
            assertTrue(new File(RootFile.getXyCacheFiles(), ParseWebView.FILE_NAME).isFile());
            assertTrue(ParseWebView.getInstance(main).isLoadSucc());
            assertTrue(texts.toString(), texts.contains("星河远征"));
            assertTrue(texts.toString(), texts.contains("山海人家"));

            View decor = main.getWindow().getDecorView();
            // The decor view was laid out by setup and idling, so its size is the window size.
            // NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream throws.
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first, skipping any view that is not VISIBLE together with its
     * whole subtree, and gathers the non-empty TextView texts in tree order.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
