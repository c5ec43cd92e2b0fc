package com.lorvinex.ttkvod.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvinex.download.VideoInfoWriter;
import com.lorvinex.entity.Download;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Downloads and the cache: the picker, the download service and its controller against the
 * stand-in server's sources and media, the caching and My Cache screens, offline play.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {
    private final CacheRun run = new CacheRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Home tile → detail screen. */
    private MovieBaseActivity openDetail(String movie) {
        run.waitFor("home shows " + movie, () -> CacheRun.view(run.main.getWindow().getDecorView(), movie) != null);
        run.tap(run.main, movie);
        MovieBaseActivity detail = run.follow(run.main, MovieBaseActivity.class);
        run.waitFor("detail loaded", () -> detail.findViewById(R.id.downBtn) != null
                && detail.findViewById(R.id.downBtn).isShown());
        return detail;
    }

    /** The detail screen's download button → the picker with its episodes. */
    private SelectDownActivity openPicker(MovieBaseActivity detail) {
        detail.findViewById(R.id.downBtn).performClick();
        SelectDownActivity pick = run.follow(detail, SelectDownActivity.class);
        run.waitFor("episodes listed", () -> ((GridView) pick.findViewById(R.id.selectGridView)).getAdapter() != null
                || pick.findViewById(R.id.selectListView).isShown());
        return pick;
    }

    /** Taps the picker's cell of episode num, or the picked one when num is 0. */
    private static void tapEpisode(AdapterView<?> list, int num) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            SelectDownFragment.SelectDownInfo info = (SelectDownFragment.SelectDownInfo) list.getAdapter().getItem(p);
            if (num == 0 ? info.isSelected : info.mPlayData.getNum() == num) {
                list.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("no episode " + num);
    }

    /** Queues these episodes from the picker (the one on show comes picked: it is let go first). */
    private void queue(MovieBaseActivity detail, int... nums) {
        SelectDownActivity pick = openPicker(detail);
        AdapterView<?> list = pick.findViewById(R.id.selectGridView).isShown()
                ? pick.findViewById(R.id.selectGridView) : pick.findViewById(R.id.selectListView);
        Button confirm = pick.findViewById(R.id.btn_start_download);
        if (!confirm.getText().toString().equals("确认下载")) tapEpisode(list, 0);
        for (int n : nums) tapEpisode(list, n);
        confirm.performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        if (wifi != null && wifi.isShowing()) run.confirm("当前不再Wifi环境下，是否需要继续下载?");
        assertTrue(pick.isFinishing());
    }

    @Test
    public void pickEpisodesAndQualityThenConfirmQueuesThem() {
        MovieBaseActivity detail = openDetail("山海人家");
        SelectDownActivity pick = openPicker(detail);
        GridView grid = pick.findViewById(R.id.selectGridView);
        assertEquals("a series gets the grid", View.VISIBLE, grid.getVisibility());
        assertEquals(10, grid.getAdapter().getCount());
        Button confirm = pick.findViewById(R.id.btn_start_download);
        confirm.performClick(); // nothing selected: nothing happens
        assertFalse(pick.isFinishing());

        run.tap(pick, "选择清晰度");
        run.tap(pick, "超清");
        assertEquals("超清", ((TextView) pick.findViewById(R.id.tv_source_type)).getText().toString());
        assertEquals("the episode on show comes picked", "确认下载（1）", confirm.getText().toString());
        tapEpisode(grid, 0);
        assertEquals("确认下载", confirm.getText().toString());
        tapEpisode(grid, 1);
        tapEpisode(grid, 2);
        assertEquals("确认下载（2）", confirm.getText().toString());
        confirm.performClick();
        run.confirm("当前不再Wifi环境下，是否需要继续下载?"); // the host is on mobile data
        assertTrue(pick.isFinishing());
        assertEquals("已加入缓存", ShadowToast.getTextOfLatestToast());
        run.waitFor("two rows queued", () -> run.rows().size() == 2);
        for (Download d : run.rows().values()) {
            assertEquals(107, d.getMovieId());
            assertEquals(3, d.getQuality());
        }

        SelectDownActivity again = openPicker(detail);
        GridView grid2 = again.findViewById(R.id.selectGridView);
        int n = grid2.getAdapter().getCount();
        assertTrue(grid2.getAdapter().getView(0, null, grid2).isEnabled()); // the latest, episode 10
        assertFalse("queued episode greyed", grid2.getAdapter().getView(n - 1, null, grid2).isEnabled());
    }

    @Test
    public void episodeDownloadsPlaylistKeyAndSegmentsToComplete() throws Exception {
        MovieBaseActivity detail = openDetail("山海人家");
        queue(detail, 3); // 高清
        run.waitFor("episode 3 complete", () -> run.rows().containsKey(10703) && run.rows().get(10703).getState() == 5);
        File dir = CacheRun.videoDir(10703);
        VideoInfoWriter info = new VideoInfoWriter(dir.getPath());
        assertEquals(10703, info.getVideoId());
        assertEquals(5, info.getTotleBlock()); // 50 minutes in 10-minute segments
        assertEquals(1, info.getQuality());
        String media = run.server.getBase() + "media/10703/";
        assertArrayEquals(CacheRun.get(media + "key.key"), Files.readAllBytes(new File(dir, "key.key").toPath()));
        List<String> local = Files.readAllLines(new File(dir, "10703.m3u8").toPath());
        for (int n = 0; n < 5; n++) {
            File ts = new File(dir, n + ".ts");
            assertTrue(local.contains(ts.getPath()));
            assertArrayEquals(CacheRun.get(media + "high/" + n + ".ts"), Files.readAllBytes(ts.toPath()));
        }
        assertTrue(String.join("\n", local), local.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"" + new File(dir, "key.key").getPath() + "\""));
    }
}
