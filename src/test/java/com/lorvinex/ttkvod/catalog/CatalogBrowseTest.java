/*
 * Browses category lists through CatalogTestBase, whose setup leaves a running MainActivity in
 * main. Each test opens a list screen, taps views found by the text they show, and waits through
 * waitUntil until the adapters hold the expected names or counts. CateActivity's filters go
 * through its screen panel in three steps: open it with cateScreenLayout, pick entries in
 * cateMenuParent, then confirm. Several steps first advance the looper clock by 2000 ms before
 * sending the next request.
 */
package com.lorvinex.ttkvod.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.support.v7.widget.RecyclerView;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.Cate.CateActivity;
import com.lorvinex.ttkvod.Cate.CateListActivity;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.Cate.CateListFragment;
import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Category lists: the home tabs' sections, category browse with its filters, the new-style list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest extends CatalogTestBase {

    @Test
    public void homeTabSectionMoreOpensItsList() throws Exception {
        // The whole decor view is searched, because the section titles appear in the tab's
        // content, not in the menu row.
        View home = main.getWindow().getDecorView();
        // Picks the tab by its label inside homeMenuLayout.
        tap(main.findViewById(R.id.homeMenuLayout), "电视剧");
        waitUntil("TV tab sections", () -> find(home, "热播内地剧") != null);
        View section = find(home, "热播内地剧");
        while (section.findViewById(R.id.parent_more_batch) == null) section = (View) section.getParent();
        tap(section.findViewById(R.id.parent_more_batch));

        // next takes the intent main started and builds the list activity from it, with its
        // extras.
        CateListNewActivity list = next(main, CateListNewActivity.class);
        waitUntil("TV series from 内地", () -> texts(list).contains("山海人家") && texts(list).contains("海岸线"));
        assertFalse(texts(list).contains("青春纪事")); // 香港
    }

    @Test
    public void categoryBrowseFiltersByTabAndMenu() throws Exception {
        // as a category tag on the home tabs starts it (CateListAdapter)
        CateActivity cate = Robolectric.buildActivity(CateActivity.class,
                new Intent(main, CateActivity.class).putExtra("type", 1).putExtra("tag", "动作")).setup().get();
        // Type 1 with tag "动作" must give six entries, with "星河远征" first.
        waitUntil("action films, newest first", () -> names(cate).size() == 6 && names(cate).get(0).equals("星河远征"));

        // Advances the app's clock 2000 ms before the first filter request.
        idle(2000);
        tap(cate.findViewById(R.id.cateScreenLayout));
        tap(cate.findViewById(R.id.cateMenuParent), "香港");
        tap(cate.findViewById(R.id.cateMenuConfimBtn));
        // The region filter leaves a single match.
        waitUntil("action films from 香港", () -> names(cate).equals(List.of("经典重映七")));

        tap(cate.findViewById(R.id.cateScreenLayout)); // at once: sent when the last request's guard runs out
        tap(cate.findViewById(R.id.cateMenuParent), "2017");
        tap(cate.findViewById(R.id.cateMenuConfimBtn));
        // An empty adapter alone is not enough; the empty view must also be shown.
        waitUntil("nothing matches: empty state", () -> grid(cate).getAdapter().getCount() == 0
                && cate.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // the plain category list, which no screen opens, under the same guard: two quick taps, the last one counts
        CateListActivity plain = Robolectric.buildActivity(CateListActivity.class,
                new Intent(main, CateListActivity.class).putExtra(CateListActivity.TYPE, 1)).setup().get();
        // Two filter taps in quick succession; only the combined result of the last one is
        // expected.
        tap(plain.findViewById(R.id.menuLayout), "香港");
        tap(plain.findViewById(R.id.menuLayout), "2017");
        // PullToRefreshGridView wraps the real GridView, which holds the adapter.
        GridView plainGrid = ((PullToRefreshGridView) plain.findViewById(R.id.cateGridView)).getRefreshableView();
        waitUntil("nothing from 香港 in 2017", () -> plainGrid.getAdapter().getCount() == 0
                && plain.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    /** The discover tab's news link: newest first, by type, most watched, and the next page at the bottom. */
    @Test
    public void newsListFiltersAndPages() throws Exception {
        main.findViewById(R.id.findRadio).performClick();
        idle(200);
        // The discover tab's news link opens the list screen.
        tap(main.findViewById(R.id.newsMoreBtn));
        CateListNewActivity news = next(main, CateListNewActivity.class);
        RecyclerView list = news.findViewById(R.id.listView);
        // The first page holds six entries.
        waitUntil("newest news", () -> list.getAdapter().getItemCount() == 6
                && texts(news).containsAll(List.of("资讯：侦探笔记", "资讯：大江东去")));

        // Scrolling to the last of the six loads the next page, which adds two for a total of 8.
        list.smoothScrollToPosition(5);
        waitUntil("next page at the bottom", () -> list.getAdapter().getItemCount() == 8);

        // Back to the top, with time for layout, before the menu taps.
        list.scrollToPosition(0);
        idle(200);
        tap(news.findViewById(R.id.menuLayout), "电影");
        waitUntil("film news", () -> list.getAdapter().getItemCount() == 2
                && texts(news).containsAll(List.of("资讯：雾城疑案", "资讯：星河远征")));
        tap(news.findViewById(R.id.menuLayout), "全部");
        waitUntil("all news, newest first", () -> list.getAdapter().getItemCount() == 6
                && texts(news).contains("资讯：大江东去"));
        tap(news.findViewById(R.id.menuLayout), "最热");
        // The indexOf >= 0 check is needed because a missing title gives -1, which would pass the
        // less-than comparison on its own.
        waitUntil("most watched first", () -> list.getAdapter().getItemCount() == 6
                && texts(news).contains("资讯：小龙闯天涯") && texts(news).indexOf("资讯：雾城疑案") >= 0
                && texts(news).indexOf("资讯：雾城疑案") < texts(news).indexOf("资讯：欢乐周末"));
    }

    /** The catalogue list as the browse screen asks for it: 30 a page, the next on a pull up, page 1 again on a pull down; order and pinyin. */
    @Test
    public void categoryListPagesRefreshesOrdersByPinyin() throws Exception {
        // An empty tag lists the whole type 1 category.
        CateActivity cate = Robolectric.buildActivity(CateActivity.class,
                new Intent(main, CateActivity.class).putExtra("type", 1).putExtra("tag", "")).setup().get();
        // A page holds 30 entries.
        waitUntil("first page", () -> names(cate).size() == 30);
        PullToRefreshGridView pull = cate.findViewById(R.id.content).findViewById(R.id.cateGridView);
        GridView grid = grid(cate);
        // With entry 29 selected the grid sits at its bottom, so the drag from y 400 to 0 is a
        // pull up.
        grid.setSelection(29);
        idle(100);
        drag(pull, 400, 0);
        // 32 = 30 + 2 from the second page; a HashSet of the same size shows that no name appears
        // twice across the pages.
        waitUntil("second page appended", () -> names(cate).size() == 32);
        assertEquals(32, new java.util.HashSet<>(names(cate)).size());

        idle(2000);
        grid.setSelection(0);
        idle(100);
        // At the top, a drag from y 0 to 400 is a pull down; page 1 replaces the list, so the
        // count goes back to 30.
        drag(pull, 0, 400);
        waitUntil("first page again", () -> names(cate).size() == 30);

        idle(2000);
        tap(cate.findViewById(R.id.cateScreenLayout));
        // Sort order and pinyin initial are picked in one panel session and confirmed together.
        tap(cate.findViewById(R.id.cateMenuParent), "最热");
        tap(cate.findViewById(R.id.cateMenuParent), "J");
        tap(cate.findViewById(R.id.cateMenuConfimBtn));
        // Letter J gives 26 matches, and the first two are checked for their most-watched order.
        waitUntil("pinyin J, most watched first", () -> names(cate).size() == 26
                && names(cate).subList(0, 2).equals(List.of("经典重映二十六", "经典重映二十五")));
    }

    /**
     * Looked up again on each call, because the grid under R.id.content may not exist yet; in that
     * case the result is null.
     */
    private static GridView grid(CateActivity cate) {
        PullToRefreshGridView pull = cate.findViewById(R.id.content).findViewById(R.id.cateGridView);
        return pull == null ? null : pull.getRefreshableView();
    }

    private static List<String> names(CateActivity cate) {
        List<String> out = new ArrayList<>();
        // A missing grid or adapter yields an empty list, so waitUntil conditions can run before
        // the list is built.
        ListAdapter a = grid(cate) == null ? null : grid(cate).getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(((MovieInfo) a.getItem(i)).getName());
        return out;
    }
}
