/*
 * Drives the favourites screen through Robolectric against the server that DetailRun starts before
 * each test and stops after it. The signed-in tests seed favourites with the call the detail
 * screen's heart makes and open the screen through the user tab. They then check filtering,
 * tapping, edit-mode deletion and the reaction to a heart tapped on a detail screen. The
 * signed-out test builds its local rows by tapping hearts instead. Each wait goes through
 * DetailRun.waitFor, which also holds until no server answer is still outstanding.
 */
package com.lorvinex.ttkvod.fav;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.MovieManage;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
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

/** The favourites screen, signed in and signed out (local rows). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private final DetailRun run = new DetailRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * The expected order puts movie 107, favourited second, above 102, and the heart tapped later
     * lands at index 0, so the list runs newest first.
     */
    @Test
    public void signedInListFilterDeleteAndBroadcast() {
        run.login("13800000001", "pass1001");
        favourite(102);
        favourite(107);
        FavActivity fav = open();
        waitFor(() -> names(fav.favListView.getAdapter()).equals(list("山海人家", "雾城疑案")));

        // a tap opens the detail screen, playable
        Intent detail = DetailRun.tapItem(fav, "雾城疑案");
        assertEquals(102, detail.getIntExtra(MovieBaseActivity.MOVIE_ID, 0));
        assertEquals(1, detail.getIntExtra(MovieBaseActivity.IS_CAN_PLAY, 0));

        // a filter that matches nothing shows the empty state; clearing it brings the list back
        fav.search_input.setText("不存在");
        assertEquals(View.VISIBLE, fav.search_empty_view.getVisibility());
        assertEquals(list(), names(fav.favListView.getAdapter()));
        fav.deleteBtn.performClick();
        assertEquals(View.GONE, fav.search_empty_view.getVisibility());
        assertEquals(list("山海人家", "雾城疑案"), names(fav.favListView.getAdapter()));

        // added on a detail screen: the broadcast puts it on top
        MovieBaseActivity third = run.openFromHome("星河远征");
        DetailRun.tapHeart(third);
        waitFor(() -> names(fav.favListView.getAdapter()).get(0).equals("星河远征"));

        // edit mode, select all, delete: the server list is empty afterwards
        fav.clearFavBtn.performClick();
        fav.selectAll.performClick();
        // Three rows are selected: both seeded favourites plus the one added by the heart on the
        // detail screen.
        assertEquals("删除(3)", fav.deleteAll.getText().toString());
        fav.deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        waitFor(() -> fav.lists.isEmpty());
        assertEquals(View.VISIBLE, fav.emptyView.getVisibility());
        // A fresh screen loads from the server again; the fixed 500 ms idle gives that load time
        // to answer before emptiness is checked.
        FavActivity again = open();
        idle(500);
        assertTrue(again.lists.isEmpty());
    }

    @Test
    public void deleteUnderANameFilterRemovesTheRowTapped() {
        run.login("13800000001", "pass1001");
        favourite(101);
        favourite(107);
        FavActivity fav = open();
        waitFor(() -> names(fav.favListView.getAdapter()).size() == 2 && !names(fav.favListView.getAdapter()).contains(null));
        fav.clearFavBtn.performClick();
        // Worked case: under this filter the row for 101 sits at position 0, while in the full
        // list position 0 holds 107, the later favourite. Deleting by the filtered position would
        // remove the wrong movie and fail the checks below.
        fav.search_input.setText("星河");
        idle(100);
        DetailRun.tapItem(fav, "星河远征");
        fav.deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        waitFor(() -> fav.lists.size() == 1);
        assertEquals("山海人家", fav.lists.get(0).getName());
        assertEquals(View.VISIBLE, fav.search_empty_view.getVisibility()); // nothing left under "星河"
        FavActivity again = open();
        waitFor(() -> names(again.favListView.getAdapter()).equals(list("山海人家")));
    }

    @Test
    public void signedOutListsTheLocalRows() {
        DetailRun.tapHeart(run.openFromHome("星河远征"));
        DetailRun.tapHeart(run.openFromHome("山海人家"));
        FavActivity fav = open();
        waitFor(() -> names(fav.favListView.getAdapter()).equals(list("山海人家", "星河远征")));
        fav.clearFavBtn.performClick();
        DetailRun.tapItem(fav, "山海人家");
        fav.deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        // This is checked with no wait, because the local delete has already updated the adapter
        // by the time the confirm click returns.
        assertEquals(list("星河远征"), names(fav.favListView.getAdapter()));
        assertEquals(list("星河远征"), names(open().favListView.getAdapter()));
    }

    /**
     * Asserts that the user-tab entry really starts FavActivity before building it, then idles 200
     * ms so its first load can begin.
     */
    private FavActivity open() {
        Intent i = run.fromUserTab(R.id.userFavLayout);
        assertEquals(FavActivity.class.getName(), i.getComponent().getClassName());
        FavActivity fav = Robolectric.buildActivity(FavActivity.class, i).setup().get();
        idle(200);
        return fav;
    }

    /** The favourite call as the detail screen's heart sends it. */
    private static void favourite(int mid) {
        // The one-element array lets the callback set a flag that the lambda reads; a call that
        // never succeeds ends in waitFor's "timed out" after 15 s.
        final boolean[] done = {false};
        MovieManage.getInstance().favoriteMovie(mid, 1, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static List<String> names(ListAdapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(((MovieInfo) a.getItem(i)).getName());
        return out;
    }

    /**
     * List.equals compares elements in order, so this fixed-size list matches the ArrayList from
     * names() when both hold the same titles.
     */
    private static List<String> list(String... s) {
        return java.util.Arrays.asList(s);
    }
}
