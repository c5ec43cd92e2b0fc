/*
 * Drives the movie detail screen end to end under Robolectric, with a shared DetailRun that starts
 * the server and app before each test and stops them after. Each test opens a detail screen
 * through run.openFromHome or a built intent, then checks what its header, info view and overlays
 * show and which intent a tap starts. It reads started intents with next and lets background work
 * finish with idle and waitFor. The resume test seeds a history row before opening the screen, so
 * insert then open is the needed order, and the error test builds the activity directly with an id
 * that ends in the error toast.
 */
package com.lorvinex.ttkvod.info;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.texts;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The movie detail screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {
    /**
     * One DetailRun per test instance, with its start and stop bracketing every test; its main
     * field is the main screen that the tests read decor views and the application context from.
     */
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
    public void homeTileOpensDetailWithEpisodesPeopleRecommendationsTrailerAndGifs() {
        // openFromHome taps the home tile with this title and returns the detail screen it opens;
        // the header checks put the whole text list in the failure message so a miss shows what
        // was rendered.
        MovieBaseActivity detail = run.openFromHome("山海人家");
        List<String> shown = texts(detail.headView);
        assertTrue(shown.toString(), shown.contains("山海人家"));
        assertTrue(shown.toString(), shown.contains("导演丙") && shown.contains("演员甲") && shown.contains("演员乙"));
        assertTrue(shown.toString(), shown.contains("预告：山海人家"));
        assertEquals("5", detail.infoView.tjNum.getText().toString()); // the other series
        assertEquals(10, detail.infoView.sourceAdapter.getItemCount()); // its ten episodes

        // "全部": the episode picker overlay with its pages
        detail.infoView.allSourceBtn.performClick();
        // The picker overlay appears through posted work, so the looper runs before fragmentParent
        // is checked; the later click on fragmentParent comes before the recommendation button is
        // used.
        idle(100);
        assertEquals(View.VISIBLE, detail.fragmentParent.getVisibility());
        assertTrue(texts(detail.fragmentParent).toString(), texts(detail.fragmentParent).contains("10"));
        detail.fragmentParent.performClick();

        // recommendations: the grid, and a tap opens that movie
        detail.infoView.tjBtn.performClick();
        idle(100);
        // tapItem clicks the grid cell showing this title and returns the intent it started, so
        // the movie id is read straight from that intent's extra.
        Intent other = DetailRun.tapItem(detail, "大江东去");
        assertEquals(109, other.getIntExtra(MovieBaseActivity.MOVIE_ID, 0));

        // trailer row opens the trailer player
        DetailRun.tap(detail, "预告：山海人家");
        // next returns the next activity the detail screen started, here the one from the trailer
        // row.
        Intent trailer = next(detail);
        assertEquals(FullVideoActivity.class.getName(), trailer.getComponent().getClassName());

        // the comment count is the comment area's
        assertEquals("2评论", detail.infoView.commentNumText.getText().toString());

        // all GIF comments of a film
        MovieBaseActivity film = run.openFromHome("星河远征");
        // The GIF strip turns visible only once its data arrives, so the test polls rather than
        // checking once.
        waitFor(() -> film.infoView.gifListLayout.getVisibility() == View.VISIBLE); // the GIF strip
        film.infoView.gifMoreBtn.performClick();
        // The more button only starts the list activity, so the test builds that activity from the
        // started intent and waits for its list to hold the single GIF comment.
        MovieGifListActivity gifs = Robolectric.buildActivity(MovieGifListActivity.class, next(film)).setup().get();
        waitFor(() -> gifs.lists.size() == 1);
        assertEquals("这个镜头太经典了！", gifs.lists.get(0).getContent());
    }

    /** A series' header reads its mark as the latest episode: running with the count out, or ended; the badges made from it. */
    @Test
    public void seriesHeaderShowsTheLatestEpisode() {
        MovieBaseActivity detail = run.openFromHome("山海人家");
        // The home tile lives on the main screen, so its badge is read from the main activity's
        // decor view, not the detail screen.
        assertTrue(texts(run.main.getWindow().getDecorView()).contains("更新至10集")); // its home tile's badge
        detail.infoView.tjBtn.performClick();
        idle(100);
        // openDetail builds a detail activity from the tapped recommendation's intent and waits
        // for this title; the two series show the two header forms, latest with total for a
        // running one and only the final count for an ended one.
        MovieBaseActivity running = run.openDetail(DetailRun.tapItem(detail, "大江东去"), "大江东去");
        assertEquals("更新至18集/共18集", running.infoView.movieNum.getText().toString());
        MovieBaseActivity ended = run.openDetail(DetailRun.tapItem(detail, "青春纪事"), "青春纪事");
        assertEquals("14集完", ended.infoView.movieNum.getText().toString());
    }

    @Test
    public void resumeBarShowsAfterAnEpisodeWasWatched() {
        // the player's history row for episode 3 of 山海人家 (movie 107, entry 10703)
        new HistoryModel(detailContext(), TTKVodConfig.getUserId()).insertHistory(107, "山海人家", 2, 1, 2_400_000, 2,
                600_000, 10703, "", (int) (System.currentTimeMillis() / 1000), 3, 0);
        MovieBaseActivity detail = run.openFromHome("山海人家");
        assertEquals(View.VISIBLE, detail.playHisLayout.getVisibility());
        assertEquals("继续观看 第3集", detail.playNumText.getText().toString());
        assertEquals("已看至 10:00", detail.playHisTimeText.getText().toString());
    }

    @Test
    public void unknownMovieEndsInTheErrorMessage() {
        // The activity is built directly with id 999 instead of from a home tile; after the toast
        // the test checks that no movieInfo was kept and the title stayed empty.
        Intent intent = new Intent(run.main, MovieBaseActivity.class).putExtra(MovieBaseActivity.MOVIE_ID, 999);
        MovieBaseActivity detail = Robolectric.buildActivity(MovieBaseActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.showedToast("影片不存在"));
        assertEquals(null, detail.movieInfo);
        assertEquals("", detail.movieTitleText.getText().toString());
    }

    /**
     * The application context of the main screen, given to HistoryModel along with the configured
     * user id.
     */
    private android.content.Context detailContext() {
        return run.main.getApplication();
    }
}
