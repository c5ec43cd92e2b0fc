package com.lorvinex.ttkvod.play;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.play.full.DiuVideoView2;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The trailer player (FullVideoActivity) from a detail screen's trailer row and from the discover tab's lists. */
@RunWith(RobolectricTestRunner.class)
public class TrailerTest {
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
    public void trailerPlaysThenTheRecommendedOnes() throws Exception {
        MovieBaseActivity detail = run.detail("山海人家");
        DetailRun.tap(detail, "预告：山海人家");
        ActivityController<FullVideoActivity> c = run.open(FullVideoActivity.class, next(detail));
        FullVideoActivity trailer = c.get();
        DiuVideoView2 view = trailer.findViewById(R.id.diuVideoView);
        // 03:30 by its file; the four most viewed other trailers are offered
        waitFor(() -> view.getDuration() == 210_000 && trailer.lists.size() == 4);
        assertEquals("预告：星河远征", trailer.lists.get(0).getTitle());

        // at its end the first recommendation follows (01:30)
        idle(210_000);
        waitFor(() -> view.getDuration() == 90_000);
        assertEquals(58, views(702)); // 57 in the data, and this run's view

        trailer.findViewById(R.id.video_full_back).performClick();
        assertTrue(trailer.isFinishing());
        assertEquals(0, shadowOf(trailer).getResultIntent().getIntExtra("playIndex", -1));

        // a second visit (its recommendations now also come from the app's cache) plays it again
        c.pause().stop().destroy();
        DetailRun.tap(detail, "预告：山海人家");
        FullVideoActivity again = run.open(FullVideoActivity.class, next(detail)).get();
        DiuVideoView2 view2 = again.findViewById(R.id.diuVideoView);
        waitFor(() -> view2.getDuration() == 210_000 && again.lists.size() == 4);
        assertEquals(4, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Opened offline, the trailer has no player; back online, a drag of the bar has nothing to seek and is let go. */
    @Test
    public void barDraggedBeforeThereIsAPlayerIsLetGo() throws Exception {
        MovieBaseActivity detail = run.detail("山海人家");
        DetailRun.tap(detail, "预告：山海人家");
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FullVideoActivity trailer = run.open(FullVideoActivity.class, next(detail)).get();
        PlayRun.wifi(true);
        SeekBar bar = trailer.findViewById(R.id.video_progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertFalse(trailer.isFinishing());
    }

    /** A row of the discover tab's trailer list (片花 更多), then of its news list (资讯 更多), plays with its length. */
    @Test
    public void discoverListRowsPlay() throws Exception {
        run.main.findViewById(R.id.findRadio).performClick();
        idle(200);
        Object[][] rows = {{R.id.phMoreBtn, "预告：青春纪事", 195_000}, {R.id.newsMoreBtn, "资讯：大江东去", 435_000}};
        for (Object[] row : rows) {
            run.main.findViewById((int) row[0]).performClick();
            CateListNewActivity list = run.open(CateListNewActivity.class, next(run.main)).get();
            waitFor(() -> DetailRun.view(list, (String) row[1]) != null);
            DetailRun.tap(list, (String) row[1]);
            FullVideoActivity clip = run.open(FullVideoActivity.class, next(list)).get();
            DiuVideoView2 view = clip.findViewById(R.id.diuVideoView);
            waitFor(() -> view.getDuration() == (int) row[2] && clip.lists.size() == 4);
        }
    }

    /** The views the server counts for a trailer, as its recommendation lists show them. */
    private int views(int id) throws Exception {
        try (InputStream in = new URL(run.server.getBase() + "index.php?c=trailer&a=recommendList&id=0").openStream()) {
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("d").getAsJsonArray("data")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().get("view").getAsInt();
            }
        }
        return -1;
    }
}
