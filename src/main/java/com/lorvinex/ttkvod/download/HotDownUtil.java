/*
 * Shows a grid of up to ten popular titles on the download screen and opens a title's page when
 * its cell is tapped. The constructor starts the fetch from ConfigManage, and getView inflates the
 * layout and hands the shared lists field to a HotSearchGridAdapter. The callback and the adapter
 * both use that one list, so data that arrives before or after getView still reaches the grid.
 */
package com.lorvinex.ttkvod.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qpstv.app.R;
import com.lorvinex.entity.HotMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.ConfigManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.search.HotSearchGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotDownUtil {
    BaseActivity baseActivity;
    /**
     * Filled by the response callback and read by the grid's adapter and click handler.
     */
    List<MovieInfo> lists = new ArrayList<>();
    HotSearchGridAdapter hotSearchGridAdapter;

    public HotDownUtil(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        init();
    }

    private void init() {
        ConfigManage.getInstance().getHot(new OnHttpResponseListener() {
            @Override
            public void onSucces(Object result, boolean fromCache) {
                HotMovie movie = (HotMovie) result;
                if (movie != null) {
                    // Clearing first stops a repeated success from stacking duplicates.
                    lists.clear();
                    List<MovieInfo> dianshiju = movie.getDianshiju();
                    // With 8 series only the first 5 are kept, and with 3 all are kept. Up to 5
                    // more come from getData, so the list holds at most 10 entries, with series
                    // first.
                    lists.addAll(dianshiju.subList(0, Math.min(5, dianshiju.size())));//电视剧
                    List<MovieInfo> data = movie.getData();
                    lists.addAll(data.subList(0, Math.min(5, data.size())));
                    // an answer that comes after the grid was drawn shows once the grid hears of it
                    if (hotSearchGridAdapter != null) hotSearchGridAdapter.notifyDataSetChanged();
                }
            }

            // On error or disconnect the list is left as it was, which is empty on first load, so
            // the grid stays blank.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onNetDisconnect() {
            }
        });
    }


    public View getView() {
        View contentView = baseActivity.getLayoutView(R.layout.cache_down_layout);
        GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
        // Each call makes a new adapter, and the callback then notifies only the newest one.
        hotSearchGridAdapter = new HotSearchGridAdapter(baseActivity, lists);
        hotSearchGridAdapter.setShowPoint(false);
        gridView.setAdapter(hotSearchGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lists directly, which matches the list given to the
                // adapter.
                baseActivity.goMovieInfoCanPlay(lists.get(position).getId());
            }
        });

        // The empty listener makes the root clickable, so taps on blank space stop here instead of
        // reaching views underneath.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return contentView;
    }


}
