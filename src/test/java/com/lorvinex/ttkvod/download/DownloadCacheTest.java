/*
 * Drives the app end to end under Robolectric through a CacheRun: each test walks from the home
 * screen to a movie's detail screen and its episode picker, queues episodes, then checks the
 * download rows in the app's database, the files under each video's cache folder and the texts on
 * the screens. The private helpers build on one another: openDetail feeds openPicker, which queue
 * and queueWithCachingScreen use, and download waits on queue's rows. A download row's key is the
 * movie id times 100 plus the episode number, so episode 4 of movie 107 is row 10704. The tests
 * treat row state 5 as complete, 3 as paused and 4 as failed.
 */
package com.lorvinex.ttkvod.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinex.download.VideoInfoWriter;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.play.server.SocketServer;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.qpstv.app.R;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/**
 * Downloads and the cache: the picker, the download service and its controller against the
 * stand-in server's sources and media, the caching and My Cache screens, offline play.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own run, with its own
     * server, screens and service map.
     */
    private final CacheRun run = new CacheRun();

    @Before
    public void start() throws Exception {
        // Starts the server and follows the launcher to the main screen, so run.main is set before
        // any test touches it.
        run.start();
    }

    @After
    public void stop() {
        // Destroys the screens and the download service before stopping the server.
        run.stop();
    }

    /** Home tile → detail screen. */
    private MovieBaseActivity openDetail(String movie) {
        // The tile need not be on screen as soon as the main screen is built, so the test waits
        // for its text before tapping.
        run.waitFor("home shows " + movie, () -> CacheRun.view(run.main.getWindow().getDecorView(), movie) != null);
        run.tap(run.main, movie);
        MovieBaseActivity detail = run.follow(run.main, MovieBaseActivity.class);
        // openPicker clicks this button at once, so it must exist, have a listener and be enabled
        // before the detail screen is handed back.
        run.waitFor("detail loaded", () -> detail.findViewById(R.id.downBtn) != null
                && detail.findViewById(R.id.downBtn).hasOnClickListeners() && detail.findViewById(R.id.downBtn).isEnabled());
        return detail;
    }

    /** The detail screen's download button → the picker with its episodes. */
    private SelectDownActivity openPicker(MovieBaseActivity detail) {
        detail.findViewById(R.id.downBtn).performClick();
        SelectDownActivity pick = run.follow(detail, SelectDownActivity.class);
        // A series shows the grid and other titles the list; either condition means the picker has
        // filled its view.
        run.waitFor("episodes listed", () -> ((GridView) pick.findViewById(R.id.selectGridView)).getAdapter() != null
                || pick.findViewById(R.id.selectListView).isShown());
        return pick;
    }

    /** Taps the picker's cell of episode num, or the picked one when num is 0. */
    private static void tapEpisode(AdapterView<?> list, int num) {
        // Walks adapter positions rather than views on screen, so an episode that is scrolled out
        // of sight can still be picked; the click passes a null view and uses the position as its
        // id.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            SelectDownFragment.SelectDownInfo info = (SelectDownFragment.SelectDownInfo) list.getAdapter().getItem(p);
            // With num 0 the first entry whose isSelected is set is tapped, which lets it go;
            // otherwise the entry whose episode number equals num is tapped.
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
        // The button shows its bare text only when nothing is picked; any other text means the
        // episode on show is picked, so it is tapped off and only nums get queued.
        if (!confirm.getText().toString().equals("确认下载")) tapEpisode(list, 0);
        for (int n : nums) tapEpisode(list, n);
        confirm.performClick();
        // On Wi-Fi no dialog comes up, so the last dialog only counts when it is still showing.
        Dialog wifi = ShadowDialog.getLatestDialog();
        if (wifi != null && wifi.isShowing()) run.confirm("当前不再Wifi环境下，是否需要继续下载?");
        // The picker finishing shows that the confirm went through.
        assertTrue(pick.isFinishing());
    }

    /**
     * On Wi-Fi, picks these episodes of 山海人家 (or the movie named), opens the caching screen from the picker's
     * "查看缓存", then confirms; answers that screen once the first episode is fetching its segments but not yet its last (the
     * looper is held from then on, so a pause lands before the download can end).
     */
    private CachingActivity queueWithCachingScreen(int... nums) {
        // 107 is the movie id used for this title's rows, so episodes 4 and 5 become rows 10704
        // and 10705.
        return queueWithCachingScreen("山海人家", 107, nums);
    }

    private CachingActivity queueWithCachingScreen(String movie, int movieId, int... nums) {
        // Wi-Fi is set before the picker opens, so confirming raises no question, which the
        // assertion below checks through isFinishing.
        run.network(true);
        SelectDownActivity pick = openPicker(openDetail(movie));
        AdapterView<?> grid = pick.findViewById(R.id.selectGridView);
        tapEpisode(grid, 0);
        for (int n : nums) tapEpisode(grid, n);
        run.tap(pick, "查看缓存");
        CachingActivity caching = run.follow(pick, CachingActivity.class);
        // The caching screen is opened before anything is queued, so it must first show its empty
        // text; the rows then appear there as the tasks are queued.
        run.waitFor("caching screen empty", () -> CacheRun.view(caching.getWindow().getDecorView(), "没有正在缓存的视频") != null);
        pick.findViewById(R.id.btn_start_download).performClick();
        assertTrue("no Wi-Fi question on Wi-Fi", pick.isFinishing());
        // The first episode's folder, e.g. 107 * 100 + 4 = 10704 for nums {4, 5}. step runs the
        // main looper one task at a time and stops as soon as 0.ts exists but 4.ts, the last of
        // the five segments, does not.
        File dir = CacheRun.videoDir(movieId * 100 + nums[0]);
        run.step("first under way", () -> new File(dir, "0.ts").exists() && !new File(dir, "4.ts").exists());
        return caching;
    }

    /** The state text of an episode's row on the caching screen, null when it has none. */
    private static String state(CachingActivity caching, int num) {
        // Only finds rows of this one movie; the state text sits under the title's grandparent
        // view.
        View title = CacheRun.view(caching.getWindow().getDecorView(), "山海人家 第" + num + "集");
        return title == null ? null : ((TextView) ((View) title.getParent().getParent()).findViewById(R.id.cachingState))
                .getText().toString();
    }

    @Test
    public void cachingScreenPausesOneAndResumesItAfterAskingOffWifi() {
        // Pausing episode 4 must let episode 5 finish while 4 stays paused; off Wi-Fi, resuming 4
        // must ask the question first and then finish.
        CachingActivity caching = queueWithCachingScreen(4, 5);
        run.tap(caching, "山海人家 第4集"); // pause it: the next one goes on
        assertEquals("已暂停", state(caching, 4));
        // A finished row leaves the caching screen, so both the database state and the missing row
        // are checked.
        run.waitFor("5 done", () -> run.rows().get(10705).getState() == 5 && state(caching, 5) == null);
        // Three seconds of looper time give the paused task a chance to move on if it could; its
        // row must still read 3.
        run.idle(3000);
        assertEquals(3, run.rows().get(10704).getState());

        // Switches the device to mobile data and broadcasts the change to the app.
        run.network(false); // off Wi-Fi, a download waits for a yes
        run.tap(caching, "山海人家 第4集");
        run.confirm("当前不再Wifi环境下，是否需要继续下载?");
        run.waitFor("4 done", () -> run.rows().get(10704).getState() == 5 && state(caching, 4) == null);
        assertTrue(caching.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void stopAllThenStartAllPausesEveryTaskThenFinishesThem() {
        CachingActivity caching = queueWithCachingScreen(7, 8, 9);
        // Stop-all must mark every row paused and switch the button's text to the start-all
        // string.
        run.tap(caching, "全部暂停");
        for (int n = 7; n <= 9; n++) assertEquals("已暂停", state(caching, n));
        assertEquals(caching.getString(R.string.start_all), ((TextView) caching.findViewById(R.id.tv_stop_text)).getText().toString());
        // Three seconds on, all three rows must still be paused, both on screen and in the
        // database.
        run.idle(3000);
        for (int n = 7; n <= 9; n++) {
            assertEquals("nothing goes on while stopped", "已暂停", state(caching, n));
            assertEquals(3, run.rows().get(10700 + n).getState());
        }

        // Deletes episode 9 while paused; its row and its folder must both go, and the folder must
        // not come back after start-all.
        run.tap(caching, "编辑"); // delete one in edit mode
        run.tap(caching, "山海人家 第9集");
        run.tap(caching, "删除(1)");
        run.confirm("确定删除所选剧集？");
        run.waitFor("9 gone", () -> state(caching, 9) == null && !run.rows().containsKey(10709));

        // Right after start-all, episode 8 shows the waiting text and the button goes back to the
        // stop-all string.
        run.tap(caching, "全部开始");
        assertEquals("等待中", state(caching, 8));
        assertEquals(caching.getString(R.string.stop_all), ((TextView) caching.findViewById(R.id.tv_stop_text)).getText().toString());
        run.waitFor("both done", () -> run.rows().get(10707).getState() == 5 && run.rows().get(10708).getState() == 5);
        assertTrue(caching.findViewById(R.id.empty_view).isShown());
        assertFalse(CacheRun.videoDir(10709).exists());
    }

    @Test
    public void episodeQueuedAfterStopAllIsDownloaded() {
        // A stop-all must not keep a task queued later from running: episode 3 is queued through
        // the picker afterwards and must reach state 5.
        CachingActivity caching = queueWithCachingScreen(7, 8);
        run.tap(caching, "全部暂停");
        queue(openDetail("山海人家"), 3);
        run.waitFor("3 done", () -> run.rows().containsKey(10703) && run.rows().get(10703).getState() == 5);
    }

    @Test
    public void playersDrawerPicksAndQueuesEpisodes() {
        // The player's download drawer must list the episodes, keep working after another drawer
        // is opened in between, and queue just the one episode tapped.
        run.network(true);
        MovieBaseActivity detail = openDetail("山海人家");
        detail.findViewById(R.id.playBtn).performClick();
        PlayVideoActivity player = run.follow(detail, PlayVideoActivity.class);
        run.waitFor("playing", () -> PlayVideoActivity.cPlayer.isPrepared());
        player.findViewById(R.id.video_btn_down).performClick();
        run.waitFor("drawer lists episodes", () -> player.findViewById(R.id.selectGridView) != null
                && ((GridView) player.findViewById(R.id.selectGridView)).getAdapter() != null);
        player.findViewById(R.id.video_btn_speed).performClick(); // another drawer in between
        run.idle(100);
        player.findViewById(R.id.video_btn_down).performClick();
        run.idle(100);
        GridView episodes = player.findViewById(R.id.selectGridView);
        // After reopening, the download drawer's grid must have four columns.
        assertEquals("the dark drawer's grid", 4, episodes.getNumColumns());
        // The drawer may come with the episode on show picked; it is let go so that only episode 4
        // is queued, which the single row checks.
        if (((SelectDownFragment.SelectDownInfo) episodes.getAdapter().getItem(0)).isSelected) tapEpisode(episodes, 0);
        tapEpisode(episodes, 4);
        player.findViewById(R.id.drama_confirm_down).performClick();
        assertEquals("已加入缓存", ShadowToast.getTextOfLatestToast());
        run.waitFor("4 queued", () -> run.rows().containsKey(10704));
        assertEquals(1, run.rows().size());
    }

    /** Downloads these episodes of the movie to the end, through its detail screen and the picker. */
    private void download(String movie, int movieId, int... nums) {
        queue(openDetail(movie), nums);
        for (int n : nums) {
            // The row key for this episode, e.g. movie 113 episode 1 gives 11301.
            int vid = movieId * 100 + n;
            run.waitFor(movie + " " + n + " complete", () -> run.rows().containsKey(vid) && run.rows().get(vid).getState() == 5);
        }
    }

    private MyCacheActivity2 openMyCache() {
        run.main.findViewById(R.id.markHisBtn).performClick(); // the home bar's cache button
        MyCacheActivity2 cache = run.follow(run.main, MyCacheActivity2.class);
        // The heading checked is one the list shows once it is built.
        run.waitFor("my cache listed", () -> CacheRun.view(cache.getWindow().getDecorView(), "大家都在看") != null);
        return cache;
    }

    @Test
    public void myCacheListsMoviesSizesAndStorageDeletesAndOpensEpisodes() {
        // Three episodes end up cached: two of the ten of 山海人家 and one of 小龙闯天涯, which the count
        // texts below check.
        download("山海人家", 107, 1, 2);
        download("小龙闯天涯", 113, 1);
        // The first cache screen is built directly rather than from the home bar, to check that it
        // lists the movies too; it is destroyed before the second one opens.
        ActivityController<MyCacheActivity> plain = Robolectric.buildActivity(MyCacheActivity.class).setup(); // no footer
        run.waitFor("plain list", () -> CacheRun.view(plain.get().getWindow().getDecorView(), "小龙闯天涯") != null);
        plain.pause().stop().destroy();
        MyCacheActivity2 cache = openMyCache();
        List<String> texts = CacheRun.texts(cache.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("已缓存（3）"));
        assertTrue(texts.toString(), texts.contains("共10集 | 已缓存2集"));
        String storage = ((TextView) cache.findViewById(R.id.tv_SDcard_status)).getText().toString();
        // The expected total is formatted with the same helper and size source the screen uses, so
        // the check holds whatever the host's disk size.
        assertTrue(storage, storage.startsWith("总空间" + TTKVODUtil.formateFileSizeWithDecimal(VideoCacheUtil.getSDcardTotleSize(), 2)));
        assertFalse(storage, storage.contains("0.00B"));
        run.waitFor("the footer's hot series", () -> CacheRun.view(cache.getWindow().getDecorView(), "侦探笔记") != null);

        run.tap(cache, "编辑");
        run.tap(cache, "小龙闯天涯");
        run.tap(cache, "删除(1)");
        run.confirm("确定删除所选剧集？");
        // A deletion is checked three ways: the list text, the database row and the cache folder.
        run.waitFor("小龙闯天涯 gone", () -> CacheRun.view(cache.getWindow().getDecorView(), "小龙闯天涯") == null
                && !run.rows().containsKey(11301) && !CacheRun.videoDir(11301).exists());

        run.tap(cache, "山海人家");
        CacheCompleteActivity episodes = run.follow(cache, CacheCompleteActivity.class);
        run.waitFor("episodes listed", () -> CacheRun.view(episodes.getWindow().getDecorView(), "山海人家 第2集") != null);
        assertTrue(CacheRun.view(episodes.getWindow().getDecorView(), "山海人家 第1集") != null);
        run.tap(episodes, "编辑");
        run.tap(episodes, "山海人家 第2集");
        run.tap(episodes, "删除(1)");
        run.confirm("确定删除所选剧集？");
        run.waitFor("episode 2 gone", () -> CacheRun.view(episodes.getWindow().getDecorView(), "山海人家 第2集") == null
                && !run.rows().containsKey(10702) && !CacheRun.videoDir(10702).exists());
        // Adding more from the episode list must open the picker with all ten episodes.
        episodes.findViewById(R.id.parent_add_more).performClick();
        SelectDownActivity more = run.follow(episodes, SelectDownActivity.class);
        run.waitFor("picker lists 10", () -> ((GridView) more.findViewById(R.id.selectGridView)).getAdapter() != null
                && ((GridView) more.findViewById(R.id.selectGridView)).getAdapter().getCount() == 10);

        // Deleting the last episode must leave the episode list showing its empty view.
        run.tap(episodes, "编辑"); // the last one deleted leaves the empty list
        run.tap(episodes, "山海人家 第1集");
        run.tap(episodes, "删除(1)");
        run.confirm("确定删除所选剧集？");
        run.waitFor("no episode left", () -> episodes.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void cachedEpisodePlaysOfflineThroughTheLocalServerFromWhereItWasLeft() throws Exception {
        // Episode 10 is downloaded, watched online for five minutes, then played from the cache
        // with the server stopped; playback must resume near the five-minute mark.
        run.network(true);
        MovieBaseActivity detail = openDetail("山海人家");
        queue(detail, 10);
        run.waitFor("10 complete", () -> run.rows().containsKey(10710) && run.rows().get(10710).getState() == 5);
        detail.findViewById(R.id.playBtn).performClick(); // watched online for five minutes first
        PlayVideoActivity online = run.follow(detail, PlayVideoActivity.class);
        run.waitFor("playing online", () -> PlayVideoActivity.cPlayer.isPrepared());
        // Five minutes of looper time stand for the online playback that records the position.
        run.idle(5 * 60_000);
        run.close(online);

        MyCacheActivity2 cache = openMyCache();
        run.tap(cache, "山海人家");
        CacheCompleteActivity episodes = run.follow(cache, CacheCompleteActivity.class);
        run.waitFor("episode listed", () -> CacheRun.view(episodes.getWindow().getDecorView(), "山海人家 第10集") != null);
        // With the field set to null, the stop run at the end of the test skips the server, which
        // is already stopped.
        run.server.stop(); // offline from here
        run.server = null;

        run.tap(episodes, "山海人家 第10集");
        PlayVideoActivity player = run.follow(episodes, PlayVideoActivity.class);
        File playlist = new File(CacheRun.videoDir(10710), "10710.m3u8");
        // The intent carries the local playlist path, and the player must fetch it through the
        // local socket server's http address, as the source check shows.
        assertEquals(PlayVideoActivity.ACTION_PLAY_DOWNLOADED, player.getIntent().getAction());
        assertArrayEquals(new String[]{playlist.getPath()}, player.getIntent().getStringArrayExtra(PlayVideoActivity.EXTRA_VIDEO_PATHS));
        // Opening the cached episode must mark its row watched.
        assertEquals("marked watched", 1, run.rows().get(10710).isWatch());
        run.waitFor("playing", () -> PlayVideoActivity.cPlayer.isPrepared() && PlayVideoActivity.cPlayer.getCurrentPosition() > 0);
        assertEquals("http://" + SocketServer.localAddr + ":" + SocketServer.localPort + "/" + playlist.getPath(),
                ((IjkMediaPlayer) PlayVideoActivity.cPlayer.getMediaPlayer()).getMediaMeta().getString("source"));
        // Five 10-minute segments give 50 * 60 * 1000 = 3,000,000 ms.
        assertEquals("the served playlist's 50 minutes", 50 * 60 * 1000L, PlayVideoActivity.cPlayer.getDuration());
        // The resume position may be up to two seconds off the five minutes watched online.
        assertEquals("resumed from history", 5 * 60_000L, PlayVideoActivity.cPlayer.getCurrentPosition(), 2_000);
    }

    @Test
    public void halfWrittenSegmentResumesFromWhereItBroke() throws Exception {
        // Checks that a segment cut short is fetched again in full on resume, and that the rest of
        // the episode follows.
        CachingActivity caching = queueWithCachingScreen(5);
        File dir = CacheRun.videoDir(10705);
        // step stopped before 4.ts existed, so counting down from 3 finds the segment under way;
        // e.g. with 0.ts and 1.ts present, k ends at 1.
        int k = 3;
        while (!new File(dir, k + ".ts").exists()) k--; // the segment under way
        File seg = new File(dir, k + ".ts");
        // The server's own bytes for that segment, to compare lengths and later contents.
        byte[] served = CacheRun.get(run.server.getBase() + "media/10705/high/" + k + ".ts");
        // runMain false holds the main looper, so only the writing thread goes on and no next
        // segment starts before the pause.
        run.waitFor("segment written", () -> seg.length() == served.length, false);
        run.tap(caching, "山海人家 第5集"); // pause before the next segment begins
        assertEquals("已暂停", state(caching, 5));
        assertFalse(new File(dir, (k + 1) + ".ts").exists());
        try (RandomAccessFile f = new RandomAccessFile(seg, "rw")) {
            // Cutting the file to half its length gives the half-written segment that the resume
            // must complete.
            f.setLength(served.length / 2); // the write broke off halfway (the app was killed)
        }

        run.tap(caching, "山海人家 第5集"); // resume
        run.waitFor("5 complete", () -> run.rows().get(10705).getState() == 5);
        // The resumed segment must end byte for byte equal to the served one, and so must the last
        // segment, 4.ts.
        assertArrayEquals(served, Files.readAllBytes(seg.toPath()));
        assertArrayEquals(CacheRun.get(run.server.getBase() + "media/10705/high/4.ts"),
                Files.readAllBytes(new File(dir, "4.ts").toPath()));
    }

    @Test
    public void sdCardChosenInSettingsRestartsTheService() {
        Context app = RuntimeEnvironment.getApplication(); // a card is in the device
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "sd", card, "SD", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        run.idle(0);
        // The download service is read without a null check, so it must already be running by now.
        Service before = run.services.get(DownloadVideoService.class.getName()).get();

        ((RadioButton) run.main.findViewById(R.id.userRadio)).performClick();
        run.idle(0);
        run.main.findViewById(R.id.userSettingLayout).performClick();
        SettingActivity settings = run.follow(run.main, SettingActivity.class);
        assertEquals("手机内存", ((TextView) settings.findViewById(R.id.tv_cacht_path)).getText().toString());
        settings.findViewById(R.id.cachePathLayout).performClick();
        // The option's text is built with the same formatter from the card's used and total space,
        // so the tap finds it whatever the sizes are.
        run.tap(settings, "SD卡存储(" + TTKVODUtil.formateFileSizeWithDecimal(card.getTotalSpace() - card.getFreeSpace(), 2)
                + "/" + TTKVODUtil.formateFileSizeWithDecimal(card.getTotalSpace(), 2) + ")");
        assertEquals("SD卡", ((TextView) settings.findViewById(R.id.tv_cacht_path)).getText().toString());
        // After the pick, the setting must read the card and the config must report the removable
        // card.
        assertTrue(TTKVodConfig.isCacheVideoRemovedSD());
        Service after = run.services.get(DownloadVideoService.class.getName()).get();
        // pump destroys a stopped service and creates a new one on the next start, so a restart
        // shows up as a different instance.
        assertNotSame("the service was stopped and started again", before, after);

        ((RadioButton) run.main.findViewById(R.id.indexRadio)).performClick();
        // Going back to the home tab lets openDetail find the tile on the main screen.
        download("山海人家", 107, 6); // the new service takes the next download
        assertEquals(1, run.rows().get(10706).getSdCache());
        // The info file of row 10706 must be on the card, under the app's external files folder.
        assertTrue("the files are on the card", new File(card, "Android/data/" + app.getPackageName()
                + "/files/QSPTV/Video/10706/info").isFile());
    }

    @Test
    public void sourceChangedAfterAPauseGoesOnUnderTheNewId() throws Exception {
        // Movie 110, so the episode first runs as row 11001.
        CachingActivity caching = queueWithCachingScreen("侦探笔记", 110, 1); // the site replaces its media once fetched
        run.tap(caching, "侦探笔记 第1集"); // pause
        // After the resume the task must finish as row 111001, while row 11001 and its folder are
        // gone.
        run.tap(caching, "侦探笔记 第1集"); // resume: the movie lists the episode under its new id now
        run.waitFor("done under the new id", () -> {
            Download d = CacheRun.rows().get(111001);
            return d != null && d.getState() == 5;
        });
        assertFalse(run.rows().containsKey(11001) || CacheRun.videoDir(11001).exists());
        // The last segment must match what the server serves under the new id.
        assertArrayEquals(CacheRun.get(run.server.getBase() + "media/111001/high/4.ts"),
                Files.readAllBytes(new File(CacheRun.videoDir(111001), "4.ts").toPath()));
    }

    @Test
    public void unreadablePartsEndTheTaskInError() {
        // Movie 106, so the episode is row 10601; state 4 is the failure waited for.
        MovieBaseActivity detail = openDetail("末班列车"); // its feature's media files are gone (404)
        queue(detail, 1);
        run.waitFor("feature failed", () -> run.rows().containsKey(10601) && run.rows().get(10601).getState() == 4);
        File part = new File(CacheRun.videoDir(10601), "0.ts");
        // A failed segment may be absent or empty, but must hold no bytes.
        assertTrue(!part.exists() || part.length() == 0);
    }

    @Test
    public void singleFileUnderOneMegabyteIsJudgedInvalidAndDeleted() {
        // Row 10502 and its folder must both be removed once the toast reports the file as
        // invalid.
        queue(openDetail("风起南山"), 2); // the featurette: one file of a few kilobytes
        run.waitFor("judged", () -> "无效的视频文件，已删除".equals(ShadowToast.getTextOfLatestToast()));
        run.waitFor("row and folder gone", () -> !run.rows().containsKey(10502) && !CacheRun.videoDir(10502).exists());
    }

    @Test
    public void pickerHoldsAtFiftyEpisodes() {
        // 60 episodes are listed but at most 50 can be picked: the 51st tap must raise a toast and
        // leave the count at 50.
        SelectDownActivity pick = openPicker(openDetail("萤火之旅"));
        AdapterView<?> grid = pick.findViewById(R.id.selectGridView);
        assertEquals(60, grid.getAdapter().getCount());
        Button confirm = pick.findViewById(R.id.btn_start_download);
        tapEpisode(grid, 0);
        for (int n = 1; n <= 50; n++) tapEpisode(grid, n);
        assertEquals("确认下载（50）", confirm.getText().toString());
        tapEpisode(grid, 51);
        assertEquals("最多选择50个视频同时下载", ShadowToast.getTextOfLatestToast());
        assertEquals("确认下载（50）", confirm.getText().toString());
        confirm.performClick();
        run.confirm("当前不再Wifi环境下，是否需要继续下载?");
        run.waitFor("fifty queued", () -> run.rows().size() == 50);
        // 11851 is movie 118's episode 51, which must not be queued.
        assertFalse(run.rows().containsKey(11851));
    }

    @Test
    public void pickEpisodesAndQualityThenConfirmQueuesThem() {
        MovieBaseActivity detail = openDetail("山海人家");
        SelectDownActivity pick = openPicker(detail);
        GridView grid = pick.findViewById(R.id.selectGridView);
        assertEquals("a series gets the grid", View.VISIBLE, grid.getVisibility());
        assertEquals(10, grid.getAdapter().getCount());
        Button confirm = pick.findViewById(R.id.btn_start_download);
        // With nothing picked yet, the confirm must leave the picker open.
        confirm.performClick(); // nothing selected: nothing happens
        assertFalse(pick.isFinishing());

        run.tap(pick, "选择清晰度");
        run.tap(pick, "超清");
        assertEquals("超清", ((TextView) pick.findViewById(R.id.tv_source_type)).getText().toString());
        // Once a quality is chosen the episode on show comes picked, so the count reads 1 until it
        // is let go.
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
        // Both rows must carry the movie id 107 and the chosen quality, stored as 3.
        run.waitFor("two rows queued", () -> run.rows().size() == 2);
        for (Download d : run.rows().values()) {
            assertEquals(107, d.getMovieId());
            assertEquals(3, d.getQuality());
        }

        SelectDownActivity again = openPicker(detail);
        GridView grid2 = again.findViewById(R.id.selectGridView);
        int n = grid2.getAdapter().getCount();
        // The grid lists the newest episode first, so its last position is episode 1, which was
        // queued above and must show disabled.
        assertTrue(grid2.getAdapter().getView(0, null, grid2).isEnabled()); // the latest, episode 10
        assertFalse("queued episode greyed", grid2.getAdapter().getView(n - 1, null, grid2).isEnabled());
    }

    @Test
    public void episodeDownloadsPlaylistKeyAndSegmentsToComplete() throws Exception {
        MovieBaseActivity detail = openDetail("山海人家");
        queue(detail, 3); // 高清
        run.waitFor("episode 3 complete", () -> run.rows().containsKey(10703) && run.rows().get(10703).getState() == 5);
        File dir = CacheRun.videoDir(10703);
        // Reads the info file written in the video's folder.
        VideoInfoWriter info = new VideoInfoWriter(dir.getPath());
        assertEquals(10703, info.getVideoId());
        // Without a quality chosen, the row records 1.
        assertEquals(5, info.getTotleBlock()); // 50 minutes in 10-minute segments
        assertEquals(1, info.getQuality());
        String media = run.server.getBase() + "media/10703/";
        assertArrayEquals(CacheRun.get(media + "key.key"), Files.readAllBytes(new File(dir, "key.key").toPath()));
        // The local playlist must point at the local segment files and the local key file, and
        // each segment must match the served bytes.
        List<String> local = Files.readAllLines(new File(dir, "10703.m3u8").toPath());
        for (int n = 0; n < 5; n++) {
            File ts = new File(dir, n + ".ts");
            assertTrue(local.contains(ts.getPath()));
            assertArrayEquals(CacheRun.get(media + "high/" + n + ".ts"), Files.readAllBytes(ts.toPath()));
        }
        assertTrue(String.join("\n", local), local.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"" + new File(dir, "key.key").getPath() + "\""));
    }
}
