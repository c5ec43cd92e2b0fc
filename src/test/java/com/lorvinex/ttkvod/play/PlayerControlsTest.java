/*
 * Drives PlayVideoActivity through a PlayRun against the local server: each test opens a detail
 * screen, starts the player and waits until the static PlayVideoActivity.cPlayer reports prepared
 * before touching any control. Steps mix taps with idle(ms), and the assertions treat that idle
 * time as playback time; in the speed step, 60 s of idle at 2.0X moves the position by 120 s. The
 * static cPlayer is shared by the activity and the checks, so every wait reads it again rather
 * than keeping an old reference. The GIF test also asks the server directly over HTTP for the
 * user's GIFs.
 */
package com.lorvinex.ttkvod.play;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** Inside the player: the episode drawer, next episode, speed, favourite, screenshot, mobile data. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh PlayRun.
     */
    private final PlayRun run = new PlayRun();

    /**
     * Runs before each test, so the run is started before any detail screen or player is opened.
     */
    @Before
    public void start() throws Exception {
        run.start();
    }

    /**
     * Runs after each test, including a failed one, so one test's run never carries over into the
     * next.
     */
    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void episodeDrawerThenNextButtonThenNextOnCompletion() {
        ActivityController<PlayVideoActivity> c = run.play(run.detail("山海人家"));
        // One activity instance serves every episode switch, so title(player) keeps reading the
        // same view throughout.
        PlayVideoActivity player = c.get();
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());

        player.findViewById(R.id.video_btn_select).performClick();
        // Gives the drawer time to appear before its visibility is checked.
        idle(500);
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_frame_drama_container).getVisibility());
        PlayRun.tapRow(player, "3");
        // Both conditions are needed: the title alone does not show that the new episode's source
        // is prepared.
        waitFor(() -> title(player).endsWith("第3集") && PlayVideoActivity.cPlayer.isPrepared());

        player.findViewById(R.id.video_btn_next).performClick();
        waitFor(() -> title(player).endsWith("第4集") && PlayVideoActivity.cPlayer.isPrepared());

        // Fifty minutes of playback runs episode 4 to its end, and completion alone must then load
        // episode 5.
        idle(50 * 60_000);
        waitFor(() -> title(player).endsWith("第5集") && PlayVideoActivity.cPlayer.isPrepared());
    }

    @Test
    public void nextAfterTheLastEpisodeEndsThePlayer() {
        ActivityController<PlayVideoActivity> c = run.play(run.detail("山海人家"));
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        // the running series opened at its newest episode, the last one
        c.get().findViewById(R.id.video_btn_next).performClick();
        // This is checked with no wait, so the finish has to happen inside the click itself.
        assertTrue(c.get().isFinishing());
        assertTrue(ShadowToast.showedToast("影片播放完毕"));
    }

    @Test
    public void overMobileDataAskedThenSpeedFavouriteAndScreenshot() {
        MovieBaseActivity detail = run.detail("山海人家");
        // Wi-Fi is turned off before the player opens, so its network check sees mobile data.
        PlayRun.wifi(false);
        ActivityController<PlayVideoActivity> c = run.play(detail);
        PlayVideoActivity player = c.get();
        // over mobile data the app asks first
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && DetailRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        DetailRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());

        player.findViewById(R.id.video_btn_speed).performClick();
        PlayRun.tapRow(player, "2.0X");
        assertEquals("2.0X", ((TextView) player.findViewById(R.id.video_btn_speed)).getText().toString());
        long at = PlayVideoActivity.cPlayer.getCurrentPosition();
        idle(60_000);
        // Example: with a start of 30 s, 60 s of idle at 2.0X should give 150 s, within ±2 s.
        assertEquals(at + 120_000, PlayVideoActivity.cPlayer.getCurrentPosition(), 2_000);

        // signed out, the favourite is kept on the phone
        player.findViewById(R.id.video_btn_collect).performClick();
        // 107 is the id this series has, the same id that myGifs(107) asks about.
        assertTrue(new FavMovieModel(player, TTKVodConfig.getUserId()).isExit(107));

        // a screenshot goes to the pictures folder; its preview opens the share menu
        player.findViewById(R.id.farmeImage).performClick();
        waitFor(() -> player.findViewById(R.id.cutImageLayout).getVisibility() == View.VISIBLE);
        // The preview layout carries the saved screenshot File as its tag; the file must sit
        // directly in RootFile.getGifFiles() and must not be empty.
        File shot = (File) player.findViewById(R.id.cutImageLayout).getTag();
        assertEquals(RootFile.getGifFiles(), shot.getParentFile());
        assertTrue(shot.length() > 0);
        player.findViewById(R.id.cutImageLayout).performClick();
        idle(100);
        // Tapping the preview must open a dialog that holds the qqFriend share entry.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.qqFriend) != null);
    }

    @Test
    public void gifRecordedWhenSignedInIsUploadedToTheUsersGifs() throws Exception {
        // Signing in first is needed so that the upload is stored under a user whose GIFs can be
        // listed.
        run.login("13800000001", "pass1001");
        ActivityController<PlayVideoActivity> c = run.play(run.detail("山海人家"));
        PlayVideoActivity player = c.get();
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        player.findViewById(R.id.gifImage).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.recordGifLayout).getVisibility());
        // Records about three seconds before stopping.
        idle(3_000);
        player.findViewById(R.id.stopGifBtn).performClick();
        // the GIF's share menu uploads it and adds it to the user's GIFs
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && DetailRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传成功，快来分享吧") != null);
        // listed first (this movie's, newest), kept as a GIF
        JsonObject mine = JsonParser.parseString(myGifs(107)).getAsJsonObject().getAsJsonObject("d")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // The URL under /uploads/ shows that the server stored the file, and isgif 1 shows it was
        // kept as a GIF.
        assertTrue(mine.toString(), mine.get("url").getAsString().contains("/uploads/"));
        assertEquals(mine.toString(), 1, mine.get("isgif").getAsInt());
    }

    /** The signed-in user's GIFs as the server lists them. */
    private String myGifs(int mid) throws Exception {
        // A plain GET for the movie's GIFs; the user_param header from TTKVodConfig names the
        // signed-in user, so the list is that user's.
        URLConnection get = new URL(run.server.getBase() + "index.php?c=comment&a=getUserGif&mid=" + mid).openConnection();
        get.setRequestProperty("user_param", TTKVodConfig.getUserParams());
        try (InputStream in = get.getInputStream()) {
            // Reads the whole body and decodes it as UTF-8 before it is parsed as JSON.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void gesturesPauseAndSeek() {
        ActivityController<PlayVideoActivity> c = run.play(run.detail("山海人家"));
        View surface = c.get().findViewById(R.id.video_controller);
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        // a double tap pauses, another plays on
        doubleTap(surface);
        assertFalse(PlayVideoActivity.cPlayer.isPlaying());
        doubleTap(surface);
        assertTrue(PlayVideoActivity.cPlayer.isPlaying());
        // a drag to the right seeks forward
        long at = PlayVideoActivity.cPlayer.getCurrentPosition();
        // The drag runs along the vertical middle, from x 20 to 220 in ten 20-pixel moves 20 ms
        // apart, and lifts at 240 ms.
        float y = surface.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 20, y, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 220, y, 0));
        idle(100);
        // A 200-pixel drag to the right must move the position more than 10 s past its start.
        assertTrue(PlayVideoActivity.cPlayer.getCurrentPosition() > at + 10_000);
    }

    /**
     * Sends two taps at the centre of the view, each 30 ms long and 80 ms apart, each with its own
     * down time; idle(400) then lets the toggle apply before the caller checks isPlaying.
     */
    private static void doubleTap(View v) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 80, t + 80, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 80, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /**
     * Reads the episode title from video_name; the episode tests match its ending (第N集).
     */
    private static String title(PlayVideoActivity player) {
        return ((TextView) player.findViewById(R.id.video_name)).getText().toString();
    }
}
