/*
 * Checks the ranking, guess-you-like, and topic screens, each reached from main as a user would
 * reach it. Pager pages are read through the fragment tag that a FragmentPagerAdapter gives each
 * position. A page's ListView adapter is then filtered down to MovieInfo or TopicAble items. The
 * ranking test stops the server partway through and expects the second visit to show the same
 * list. The topic test drives TopicListActivity's lifecycle step by step so the data answer can
 * arrive before the pager has made its pages.
 */
package com.lorvinex.ttkvod.catalog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.home.ChannelActivity;
import com.lorvinex.ttkvod.hot.HotActivity;
import com.lorvinex.ttkvod.hot.LikeActivity;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.subject.TopicAble;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.subject.TopicListActivity;
import com.qpstv.app.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Rankings, guess-you-like, topics. */
@RunWith(RobolectricTestRunner.class)
public class RankLikeTopicTest extends CatalogTestBase {

    @Test
    public void rankingsByTabAndPeriodAndAgainFromCache() throws Exception {
        HotActivity hot = openRanking();
        // Page 0 of the pager holds the ranking of all types; its first three names are checked.
        waitUntil("weekly ranking of all", () -> firstNames(hot, 0, 3).equals(List.of("侦探笔记", "家庭大挑战", "雾城疑案")));

        tap(hot.findViewById(R.id.homeMenuLayout), "电视剧");
        // The TV list is pager page 2; four names are checked.
        waitUntil("weekly TV ranking", () -> firstNames(hot, 2, 4).equals(List.of("侦探笔记", "山海人家", "海岸线", "大江东去")));
        tap(hot.findViewById(R.id.actionView));
        // Changes the period: actionView first, then 月榜 in menuLayout.
        tap(hot.findViewById(R.id.menuLayout), "月榜");
        waitUntil("monthly TV ranking", () -> firstNames(hot, 2, 4).equals(List.of("侦探笔记", "大江东去", "青春纪事", "山海人家")));

        hot.finish();
        // Setting server to null keeps stopServer from stopping it a second time.
        server.stop(); // the weekly list of all is cached now
        server = null;
        HotActivity again = openRanking();
        // With no server running, the same first three names must appear again.
        waitUntil("second visit", () -> firstNames(again, 0, 3).equals(List.of("侦探笔记", "家庭大挑战", "雾城疑案")));
    }

    @Test
    public void guessYouLikeFallsBackThenRecommendsForTheSignedInUser() throws Exception {
        LikeActivity anonymous = openLike();
        // Before login, the list shows the same three leading names as the weekly ranking.
        waitUntil("hot list instead", () -> names(anonymous, 3).equals(List.of("侦探笔记", "家庭大挑战", "雾城疑案")));

        login("13800000001", "pass1001");
        LikeActivity signedIn = openLike();
        // After login, the leading names change to the seeded user's picks.
        waitUntil("animation liked by the user", () -> names(signedIn, 3).equals(List.of("云端王国", "月光猫咪", "森林守护者")));
    }

    /** The home bar's channel button, then the channel 猜你喜欢. */
    private LikeActivity openLike() throws InterruptedException {
        tap(main.findViewById(R.id.channelBtn));
        ChannelActivity channels = next(main, ChannelActivity.class);
        GridView cells = channels.findViewById(R.id.gridView);
        idle(100);
        // The cell is found by its label, and its adapter position comes from getPositionForView.
        View cell = find(cells, "猜你喜欢");
        cells.performItemClick(cell, cells.getPositionForView(cell), 0);
        return next(channels, LikeActivity.class);
    }

    private static List<String> names(LikeActivity like, int n) {
        List<String> out = new ArrayList<>();
        ListView list = like.findViewById(R.id.listView);
        // Items other than MovieInfo are skipped, and the loop stops once n names are collected.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && out.size() < n; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MovieInfo) out.add(((MovieInfo) item).getName());
        }
        return out;
    }

    @Test
    public void topicsByTabWithPagesAndDetailWithGifPictures() throws Exception {
        main.findViewById(R.id.findRadio).performClick();
        idle(200);
        GridView cells = main.findViewById(R.id.movieGridView);
        // Cell 4 of the discover grid opens the topics screen; cell 5 opens the rankings.
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        // Only onCreate runs here; the remaining lifecycle steps are held back.
        ActivityController<TopicListActivity> opening = Robolectric.buildActivity(TopicListActivity.class,
                nextIntent(main, TopicListActivity.class)).create();
        // Gives 500 ms of real time and looper time for the answer to arrive before start.
        for (int i = 0; i < 5; i++) { // the answer is in before the pager has made its pages (a slow first frame)
            Thread.sleep(100);
            idle(50);
        }
        TopicListActivity topics = opening.start().postCreate(null).resume().visible().get();
        // The hot tab, page 0, shows 10 topics.
        waitUntil("hot topics", () -> topicNames(topics, 0).size() == 10);

        tap(topics.findViewById(R.id.tabs_layout), "电影");
        waitUntil("film topics, first page", () -> topicNames(topics, 1).size() == 10);
        ListView list = topicList(topics, 1);
        // Scrolling to the last row loads the next page, giving 10 + 1 = 11 topics.
        list.smoothScrollToPosition(list.getCount() - 1);
        waitUntil("second page", () -> topicNames(topics, 1).size() == 11);
        assertEquals("年度佳片合集", topicNames(topics, 1).get(0));

        list.setSelection(0);
        idle(100);
        // With the list at the top, the first data row's child index equals the number of header
        // views.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        TopicDetailActivity detail = next(topics, TopicDetailActivity.class);
        ListView movies = detail.findViewById(R.id.listView);
        waitUntil("its movies with GIF pictures", () -> texts(detail).containsAll(List.of("星河远征", "雾城疑案"))
                && ((GifImageView) movies.getChildAt(0).findViewById(R.id.gifImageView)).getDrawable() instanceof GifDrawable);
        movies.performItemClick(movies.getChildAt(1), 1, 0);
        // The second movie row opens its detail with MOVIE_ID 102.
        assertEquals(102, next(detail, MovieBaseActivity.class).getIntent().getIntExtra(MovieBaseActivity.MOVIE_ID, 0));
    }

    private static ListView topicList(FragmentActivity a, int page) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
        // Null while the page fragment or its view does not exist yet.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.listView);
    }

    private static List<String> topicNames(FragmentActivity a, int page) {
        List<String> out = new ArrayList<>();
        ListView list = topicList(a, page);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TopicAble) out.add(((TopicAble) item).getTitle());
        }
        return out;
    }

    /** The discover tab's 排行榜 cell. */
    private HotActivity openRanking() throws InterruptedException {
        main.findViewById(R.id.findRadio).performClick();
        idle(200);
        GridView cells = main.findViewById(R.id.movieGridView);
        cells.performItemClick(cells.getChildAt(5), 5, 5);
        return next(main, HotActivity.class);
    }

    /** The first names the list of the pager's page shows. */
    static List<String> firstNames(FragmentActivity a, int page, int n) {
        List<String> out = new ArrayList<>();
        // The same tag scheme, but with this screen's pager id, R.id.viewPager.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        // Returns an empty list, so a waitUntil keeps polling until the page exists.
        if (f == null || f.getView() == null) return out;
        ListView list = f.getView().findViewById(R.id.listView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && out.size() < n; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MovieInfo) out.add(((MovieInfo) item).getName());
        }
        return out;
    }
}
