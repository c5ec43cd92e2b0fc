/*
 * Builds the home screen's action bar view and connects its search, history and cache buttons to
 * their activities. createView must be called first, because it assigns the view fields that
 * onCheck reads; onCheck before that would dereference null. userStatusText follows the stored
 * "isClickGame" flag: it is hidden when the flag is true and shown otherwise. onCheck reapplies
 * that rule so the bar can refresh after the flag changes.
 */
package com.lorvinex.ttkvod.home;

import android.view.View;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.MyCacheActivity2;
import com.lorvinex.ttkvod.his.HistoryActivity;
import com.lorvinex.ttkvod.search.SearchActivity;

/**
 * 首页的 actionBar
 */
public class HomeActionBar {
    BaseActivity baseActivity;

    View searchBtn;
    View homeHisBtn;//观看历史记录
    View markHisBtn;//缓存
    View homeGameBtn;//游戏
    View userStatusText;

    public HomeActionBar(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public View createView() {
        // Each call inflates a new view and reassigns all the fields, so onCheck affects only the
        // most recently created bar.
        View v = baseActivity.getLayoutView(R.layout.home_action_bar_layout);
        searchBtn = v.findViewById(R.id.searchBtn);
        homeHisBtn = v.findViewById(R.id.homeHisBtn);
        markHisBtn = v.findViewById(R.id.markHisBtn);
        homeGameBtn = v.findViewById(R.id.homeGameBtn);
        userStatusText = v.findViewById(R.id.userStatusText);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goTargetActivity(SearchActivity.class);
            }
        });
        homeHisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goTargetActivity(HistoryActivity.class);
            }
        });
        markHisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goTargetActivity(MyCacheActivity2.class);
            }
        });
        if(TTKVodConfig.getBooleanByKey("isClickGame")){
            userStatusText.setVisibility(View.GONE);
        }else{
            userStatusText.setVisibility(View.VISIBLE);
        }
        // The game button is always hidden, whatever the flag says.
        homeGameBtn.setVisibility(View.GONE);
        return v;
    }

    /**
     * Uses the same visibility rule as createView; call it after createView whenever "isClickGame"
     * may have changed.
     */
    public void onCheck() {
        if(TTKVodConfig.getBooleanByKey("isClickGame")){
            userStatusText.setVisibility(View.GONE);
        }else{
            userStatusText.setVisibility(View.VISIBLE);
        }
    }
}
