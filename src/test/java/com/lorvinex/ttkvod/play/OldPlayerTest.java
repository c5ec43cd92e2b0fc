package com.lorvinex.ttkvod.play;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.download.m3u8;
import com.lorvinex.file.RootFile;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.ttkvod.TestPlayActivity;
import com.lorvinex.ttkvod.web.WebActivity;
import com.lorvinex.ttkvod.his.HistoryActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The old player (VideoActivity): a live channel from the history, a downloaded item; the debug players. */
@RunWith(RobolectricTestRunner.class)
public class OldPlayerTest {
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
    public void liveChannelFromHistoryPlaysItsStream() {
        new HistoryModel(run.main, TTKVodConfig.getUserId()).insertLiveHistory(2, "体育频道", 0); // as the live player leaves it
        run.main.findViewById(R.id.homeHisBtn).performClick();
        HistoryActivity his = run.open(HistoryActivity.class, next(run.main)).get();
        PlayRun.tapRow(his, "体育频道 ");
        ActivityController<VideoActivity> c = run.open(VideoActivity.class, next(his));
        VideoActivity player = c.get();
        waitFor(() -> player.findViewById(R.id.video_surface).getVisibility() == View.VISIBLE);
        // a live stream has no end: its length shows 00:00 while the time goes on
        idle(60_000);
        assertEquals("01:00", text(player, R.id.video_label_current));
        assertEquals("00:00", text(player, R.id.video_label_account));
        c.pause().stop().destroy();
    }

    @Test
    public void downloadedEpisodePlaysFromThePhoneThenNextGoesToItsPage() throws Exception {
        // episode 3 of 山海人家 as the download leaves it: the playlist rewritten to its local segments and key
        File dir = new File(RootFile.getVideoCacheFiles(), "10703");
        dir.mkdirs();
        String base = run.server.getBase() + "media/10703/";
        File playlist = fetch(base + "sd.m3u8", new File(dir, "sd.m3u8"));
        String[] urls = m3u8.getVideoUrls(playlist.getPath());
        String[] paths = new String[urls.length];
        for (int i = 0; i < urls.length; i++) paths[i] = fetch(base + urls[i], new File(dir, i + ".ts")).getPath();
        fetch(base + "key.key", new File(dir, "key.key"));
        m3u8.replaceVideoPath(paths, playlist.getPath(), "10703.m3u8", new File(dir, "key.key").getPath());

        // the Intent the cache screen sends for it
        Intent intent = new Intent(run.main, VideoActivity.class).setAction(PlayVideoActivity.ACTION_PLAY_DOWNLOADED)
                .putExtra("extra_movie_id", 107).putExtra("extra_video_name", "山海人家")
                .putExtra("extra_video_paths", new String[]{VideoCacheUtil.getCacheVideoM3u8(10703)})
                .putExtra("extra_play_pos", 0L).putExtra("dgdf1hd1f3h1dfh", 10703).putExtra("extra_start_from", 1);
        VideoActivity player = run.open(VideoActivity.class, intent).get();
        // the local playlist: 50 minutes
        waitFor(() -> "50:00".equals(text(player, R.id.video_label_account)));

        // the next episode, once the movie's episodes have come: this player hands it to its web page
        java.lang.reflect.Field bag = VideoActivity.class.getDeclaredField("cExtraMIBag");
        bag.setAccessible(true);
        waitFor(() -> {
            try {
                return bag.get(player) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        player.findViewById(R.id.video_btn_next).performClick();
        Intent web = next(player);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(run.server.getBase() + "play/10704", web.getStringExtra("url"));
    }

    @Test
    public void debugScreensOpenAndHandTheirUrlOn() {
        // the URL player: the address typed in goes to the old player, which plays it
        TestPlayVideoActivity test = run.open(TestPlayVideoActivity.class, new Intent(run.main, TestPlayVideoActivity.class)).get();
        String url = run.server.getBase() + "media/10102/sd.mp4";
        ((EditText) test.findViewById(R.id.video_path)).setText(url);
        test.findViewById(R.id.button1).performClick();
        Intent intent = next(test);
        assertEquals(url, intent.getStringExtra("extra_video_path"));
        VideoActivity player = run.open(VideoActivity.class, intent).get();
        waitFor(() -> "10:30".equals(text(player, R.id.video_label_account))); // the featurette's length by its file

        // the exo test screen opens with its player on its own (outside) address
        ActivityController<TestPlayActivity> exo = run.open(TestPlayActivity.class, new Intent(run.main, TestPlayActivity.class));
        idle(100);
        assertEquals(false, exo.get().isFinishing());
    }

    private static File fetch(String url, File to) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
