/*
 * Opens the search screen from a tab's top bar and follows a search through suggestions, results,
 * type filters, a 求片 request, and history. Each test checks the search box width, taps it, and
 * builds SearchActivity from the intent main started. Result and state checks read the suggestion
 * panel, the results RecyclerView, the empty view, and searchBegText. The history test runs eleven
 * searches, clears the history through its dialog, then reopens search from the channel tab to see
 * that the history stays empty.
 */
package com.lorvinex.ttkvod.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.search.SearchActivity;
import com.qpstv.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search from the home and channel tabs' bar: hot panel, suggestions, results by type, 求片, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends CatalogTestBase {

    private SearchActivity openSearch() throws InterruptedException {
        // Defaults to the home tab and its bar.
        return openSearch(R.id.indexRadio, R.id.homeActionLayout);
    }

    /** The tab's top bar: its search box takes the room beside 历史 and 缓存, and a tap on it opens the search screen. */
    private SearchActivity openSearch(int tab, int bar) throws InterruptedException {
        main.findViewById(tab).performClick();
        idle(200);
        View box = main.findViewById(bar).findViewById(R.id.searchBtn);
        View row = (View) box.getParent();
        // The box must be wider than half its row; for example, in a 1080 wide row it must exceed
        // 540.
        assertTrue(box.getWidth() + " of " + row.getWidth(), box.getWidth() * 2 > row.getWidth());
        tap(box);
        return next(main, SearchActivity.class);
    }

    @Test
    public void searchSuggestsFindsByTypeAndOpensDetail() throws Exception {
        SearchActivity search = openSearch();
        // Before anything is typed, the hot panel is shown.
        waitUntil("hot panel", () -> texts(search).contains("小龙闯天涯"));

        ((EditText) search.findViewById(R.id.searchTitleText)).setText("星");
        // Typing "星" brings up both names as suggestions.
        waitUntil("suggestions", () -> texts(search).containsAll(List.of("星河远征", "星光舞台")));

        tap(search.findViewById(R.id.searchBtn));
        RecyclerView results = search.findViewById(R.id.searchNameList);
        // Searching across all types gives two results, with the director line shown.
        waitUntil("all types", () -> texts(search).contains("导演：导演丙") && results.getAdapter().getItemCount() == 2);
        tap(search.findViewById(R.id.menuLayout), "电影");
        waitUntil("films only", () -> results.getAdapter().getItemCount() == 1 && texts(search).contains("星河远征"));
        tap(search.findViewById(R.id.menuLayout), "动漫");
        waitUntil("no animation: empty state", () -> results.getAdapter().getItemCount() == 0
                && search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // searchBegText joins the selected type and the query, here "动漫 星".
        assertEquals("动漫 星", ((TextView) search.findViewById(R.id.searchBegText)).getText().toString());

        // 求片 asks the service chat for the missing title
        tap(search.findViewById(R.id.searchBegBtn));
        // The request is confirmed by the "求片成功" toast.
        waitUntil("request sent", () -> ShadowToast.showedToast("求片成功"));

        tap(search.findViewById(R.id.searchTitleText));
        ((EditText) search.findViewById(R.id.searchTitleText)).setText("演员丁");
        // Typing again shows the suggestion state, with no match and the empty view hidden.
        waitUntil("no name suggested", () -> search.findViewById(R.id.emptyView).getVisibility() == View.GONE
                && results.getAdapter().getItemCount() == 0);
        tap(search.findViewById(R.id.searchBtn));
        // The actor search gives 26 results.
        waitUntil("by actor, most watched first", () -> results.getAdapter().getItemCount() == 26
                && texts(search).contains("经典重映二十六"));
        tap(results.getChildAt(0));
        // The first result row opens detail with MOVIE_ID 150.
        assertEquals(150, next(search, MovieBaseActivity.class).getIntent().getIntExtra(MovieBaseActivity.MOVIE_ID, 0));
    }

    /** History: at most 10, newest first, and the clear dialog empties it; a search with no match shows the empty state. */
    @Test
    public void searchHistoryKeepsTenNewestFirst() throws Exception {
        SearchActivity search = openSearch();
        EditText input = search.findViewById(R.id.searchTitleText);
        TextView missing = search.findViewById(R.id.searchBegText);
        // Eleven searches, one more than the ten the history keeps.
        for (int i = 1; i <= 11; i++) {
            input.setText("无此片" + i);
            // Only the first pass waits for the suggestion state, before any search has been
            // shown.
            if (i == 1) { // typing asks for suggestions until a search is shown: none match
                waitUntil("no name suggested", () -> search.findViewById(R.id.listScrollView).getVisibility() == View.VISIBLE
                        && search.findViewById(R.id.emptyView).getVisibility() == View.GONE);
            }
            tap(search.findViewById(R.id.searchBtn));
            String query = "无此片" + i;
            // searchBegText shows a space and then the query, for example " 无此片3".
            waitUntil("nothing found for " + query, () -> missing.getText().toString().equals(" " + query)
                    && search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        }
        // Clearing the input brings back the panel that holds the history.
        input.setText("");
        idle(100);
        List<String> history = history(search);
        assertEquals(10, history.size());
        // The newest search comes first, and the oldest, "无此片1", has been dropped.
        assertEquals("无此片11", history.get(0));
        assertEquals("无此片2", history.get(9));

        tap(search.findViewById(R.id.search_history_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The clear action is the dialog's negative button, labelled "清空".
        TextView clear = dialog.findViewById(R.id.textDialogNegative);
        assertEquals("清空", clear.getText().toString());
        tap(clear);
        assertFalse(search.findViewById(R.id.search_history_list_panel).getVisibility() == View.VISIBLE);
        search.finish();
        // A new search screen opened from the channel tab must show no history after the clear.
        assertTrue(history(openSearch(R.id.cateRadio, R.id.actionBarLayout)).isEmpty()); // from the channel tab
    }

    private static List<String> history(SearchActivity search) {
        List<String> out = new ArrayList<>();
        // A hidden history panel counts as no history.
        if (search.findViewById(R.id.search_history_list_panel).getVisibility() != View.VISIBLE) return out;
        GridView grid = search.findViewById(R.id.search_history_grid);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows that
            // are not laid out still give their text.
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.hot_search_name)).getText().toString());
        }
        return out;
    }
}
