package com.lorvinex.ttkvod.catalog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.hot.HotActivity;
import com.qpstv.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rankings, guess-you-like, topics. */
@RunWith(RobolectricTestRunner.class)
public class RankLikeTopicTest extends CatalogTestBase {

    @Test
    public void rankingsByTabAndPeriodAndAgainFromCache() throws Exception {
        HotActivity hot = openRanking();
        waitUntil("weekly ranking of all", () -> firstNames(hot, 0, 3).equals(List.of("侦探笔记", "家庭大挑战", "雾城疑案")));

        tap(hot.findViewById(R.id.homeMenuLayout), "电视剧");
        waitUntil("weekly TV ranking", () -> firstNames(hot, 2, 4).equals(List.of("侦探笔记", "山海人家", "海岸线", "大江东去")));
        tap(hot.findViewById(R.id.actionView));
        tap(hot.findViewById(R.id.menuLayout), "月榜");
        waitUntil("monthly TV ranking", () -> firstNames(hot, 2, 4).equals(List.of("侦探笔记", "大江东去", "青春纪事", "山海人家")));

        hot.finish();
        server.stop(); // the weekly list of all is cached now
        server = null;
        HotActivity again = openRanking();
        waitUntil("second visit", () -> firstNames(again, 0, 3).equals(List.of("侦探笔记", "家庭大挑战", "雾城疑案")));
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
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        if (f == null || f.getView() == null) return out;
        ListView list = f.getView().findViewById(R.id.listView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && out.size() < n; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MovieInfo) out.add(((MovieInfo) item).getName());
        }
        return out;
    }
}
