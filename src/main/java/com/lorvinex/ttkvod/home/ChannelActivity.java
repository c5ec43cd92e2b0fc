/*
 * Shows the channel categories from the dynamic configuration in a grid and sends each tap through
 * AdClickListener. initialize must run before initView, because initView builds the grid only when
 * lists was loaded; if loading failed or returned null, the grid gets no adapter and no click
 * handling.
 */
package com.lorvinex.ttkvod.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

/**
 * 频道
 */
public class ChannelActivity extends BaseActivity {

    GridView gridView;
    CateAdapter cateAdapter;
    List<HomeCate> lists;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channel;
    }

    @Override
    protected void initialize() {
        // Any exception from the configuration lookup is caught here, so lists is left unassigned
        // and initView skips the grid.
        try {
            lists = TTKVodConfig.getDynamicConfig().getChannel_cate();
        } catch (Exception e) {

        }

    }

    @Override
    protected void initView() {
        if (lists != null) {
            gridView = (GridView) findViewById(R.id.gridView);
            cateAdapter = new CateAdapter(this, lists);
            gridView.setAdapter(cateAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter was built from, so each cell
                    // matches its entry.
                    AdClickListener adClickListener = new AdClickListener(that, lists.get(position));
                    adClickListener.onClick(view);
                }
            });

             LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        }
    }
}
