/*
 * Checks the watch-history screen against rows written by DetailRun.watched, which posts a row to
 * the server when signed in and then always stores it in a HistoryModel opened with the current
 * user id. The first test reads those rows grouped by day and opens the movie or live player from
 * a row. It then deletes one row by swipe and the rest by clear-all. The second test switches
 * users to show that local rows are kept per user and that a later login pulls the server's rows
 * down or clears them.
 */
package com.lorvinex.ttkvod.his;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.texts;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.History;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.MovieManage;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.play.VideoActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The watch history screen: rows the player wrote, resume, live rows, delete; history per user. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final DetailRun run = new DetailRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void rowsByDayResumeLiveSwipeAndClear() {
        // Signed out, so watched() writes local rows only. The position of 600,000 ms is 10
        // minutes, shown as 10:00. The second row's position equals its duration, so it reads as
        // watched to the end. Its daysAgo of 1 moves its time back 86,400 s, which gives the
        // second day title.
        run.watched(107, "山海人家", 10703, "03", 3, 2_400_000, 600_000, 0);
        run.watched(101, "星河远征", 10101, "正片", 1, 5_400_000, 5_400_000, 1);
        new HistoryModel(run.main, TTKVodConfig.getUserId()).insertLiveHistory(1, "新闻频道", 0); // as the live player does

        // from the home bar
        run.main.findViewById(R.id.homeHisBtn).performClick();
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class, next(run.main)).setup().get();
        idle(100);
        List<String> shown = texts(his.hisListView);
        assertEquals(shown.toString(), 2, titles(his).size()); // today, yesterday
        assertTrue(shown.toString(), shown.contains("山海人家 03") && shown.contains("已观看至 10:00"));
        assertTrue(shown.toString(), shown.contains("星河远征 正片") && shown.contains("已观看完"));

        // a movie row resumes in the player at its episode
        Intent play = DetailRun.tapItem(his, "山海人家 03");
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        MoviePlayData.PlayData pd = (MoviePlayData.PlayData) play.getSerializableExtra("playData");
        // The player gets the source id 10703 and the episode 3 that watched() stored as source id
        // and extra1, not the movie id 107.
        assertEquals(10703, pd.getId());
        assertEquals(3, pd.getNum());

        // a live row resolves its stream and opens the live player
        Intent live = DetailRun.tapItem(his, "新闻频道 ");
        // The tapped text ends in a space because rows show name, space and episode, and the live
        // row has nothing after the space; its live id 1 becomes the stream path checked next.
        assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getStringExtra("extra_video_path").endsWith("/live/1.m3u8"));

        // swipe delete one, then clear all
        int before = his.lists.size();
        // Climbs from the title text to the enclosing SlideView, so the holder clicked belongs to
        // this row and not to another one.
        View row = DetailRun.find(his.hisListView, "星河远征 正片");
        while (!(row instanceof com.lorvinex.view.SlideView)) row = (View) row.getParent();
        row.findViewById(R.id.holder).performClick();
        idle(100);
        // Only a drop in size is asserted, because lists also holds day-title rows.
        assertTrue(his.lists.size() < before);
        assertTrue(DetailRun.find(his.hisListView, "星河远征 正片") == null);
        his.clearFavBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        idle(100);
        assertEquals(0, his.lists.size());
        assertEquals(View.VISIBLE, his.emptyView.getVisibility());
    }

    @Test
    public void historyKeptPerUserAndMergedAtLogin() {
        run.login("13800000001", "pass1001");
        // Signed in, watched() saves to the server first and keeps the returned his_id on the
        // local row when the answer has s == 1.
        run.watched(107, "山海人家", 10703, "03", 3, 2_400_000, 600_000, 0);

        run.login("13800000002", "pass1002");
        // User 2 sees none of user 1's rows, since the local table is read through the current
        // user id.
        assertEquals(new ArrayList<String>(), names(open()));
        run.watched(101, "星河远征", 10101, "正片", 1, 5_400_000, 60_000, 0);
        assertEquals(list("星河远征"), names(open()));

        // user 1 again: the server's rows replace the local ones, with one watched elsewhere
        run.login("13800000001", "pass1001");
        // The first of the two logins makes user 1 current, so this upload is saved under that
        // user. The second login does the merge, which leaves two local rows with the uploaded one
        // listed first.
        saveElsewhere(120, "美食地图");
        run.login("13800000001", "pass1001");
        waitFor(() -> localRows() == 2);
        assertEquals(list("美食地图", "山海人家"), names(open()));

        // cleared on another device: the next login (s=2) clears this one
        final boolean[] done = {false};
        MovieManage.getInstance().clearHistory("0", 0, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        run.login("13800000001", "pass1001");
        waitFor(() -> localRows() == 0);
        assertEquals(new ArrayList<String>(), names(open()));
    }

    private int localRows() {
        return new HistoryModel(run.main, TTKVodConfig.getUserId()).find(null, null, null, null, null, null, null).size();
    }

    private HistoryActivity open() {
        Intent i = run.fromUserTab(R.id.userHisLayout);
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class, i).setup().get();
        idle(100);
        return his;
    }

    /** A row another device of the same user uploaded. */
    private static void saveElsewhere(int movieId, String name) {
        History h = new History();
        h.setId(movieId);
        h.setMovie_name(name);
        h.setHis_type(2);
        // Follows the pattern of the other rows, movie id times 100 plus the episode: 120 with
        // episode 1 gives 12001, as 107 with episode 3 gives 10703.
        h.setSource_id(movieId * 100 + 1);
        h.setExtra1(1);
        final boolean[] done = {false};
        MovieManage.getInstance().requestSaveHistory(h, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static List<String> titles(HistoryActivity his) {
        List<String> out = new ArrayList<>();
        for (History h : his.lists) if (h.isTitle()) out.add(String.valueOf(h.getTime()));
        return out;
    }

    private static List<String> names(HistoryActivity his) {
        List<String> out = new ArrayList<>();
        for (History h : his.lists) if (!h.isTitle()) out.add(h.getMovie_name());
        return out;
    }

    private static List<String> list(String... s) {
        return java.util.Arrays.asList(s);
    }
}
