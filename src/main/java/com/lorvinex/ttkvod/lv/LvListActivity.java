/*
 * Shows the user's growth record as a paged list grouped under time headings. lists is the same
 * object the adapter holds, so each update clears and refills it and then notifies the adapter. A
 * refresh sets maxId to 0 and replaces the content, while a load-more sets maxId to the last
 * entry's id and appends. Each response is then regrouped by initList, and flag records which
 * gesture started the request so the matching indicator can be stopped.
 */
package com.lorvinex.ttkvod.lv;

import android.view.View;

import com.qpstv.app.R;
import com.lorvinex.entity.LvListData;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class LvListActivity extends BaseActivity {

    RefreshListView listView;
    View emptyView;
    LvListAdapter adapter;
    List<LvListData.LvInfo> lists;
    int maxId;
    int flag = 0;//0: first; 1: refresh; 2: loadmore

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lv_list;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        adapter = new LvListAdapter(that, lists);
    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.emptyView);
        listView = (RefreshListView) findViewById(R.id.listView);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                maxId = 0;
                flag = 1;
                requestEmit();
            }

            @Override
            public void onLeadMore() {
                // When the list is empty, maxId keeps its previous value. After a refresh that
                // value is 0, so a load-more then acts as a full reload.
                if (lists.size() > 0) {
                    maxId = lists.get(lists.size() - 1).getId();
                }
                flag = 2;
                requestEmit();
            }
        });
        requestEmit();
    }

    /** Stops the indicator of the refresh or load-more that asked. */
    private void completeLoading() {
        if(flag == 1){
            listView.onRefreshComplete();
        }else if(flag == 2){
            listView.onLeadMoreComplete();
        }
    }

    private void requestEmit() {
        UserHttpManager.getInstance().userLvList(maxId, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object jsonObject, boolean fromCache) {
                // This runs before any result check, so the indicator also stops on error statuses
                // and empty pages. On the first load flag is 0 and nothing is stopped.
                completeLoading();
                LvListData json = (LvListData) jsonObject;
                if (json.getS() != 1) {
                    showMsg(json.getErr_str());
                } else {
                    // An empty or missing page returns without touching the list, so a refresh
                    // that gets no data keeps the old rows.
                    if (json.getD() == null || json.getD().getData() == null || json.getD().getData().size() == 0) {
                        return;
                    }
                    // maxId 0 marks a first load or a refresh, so all old rows, titles included,
                    // are dropped before the new page is added.
                    if (maxId == 0) {
                        lists.clear();
                    }
                    lists.addAll(json.getD().getData());
                    // The merged list still holds title rows from earlier passes; initList drops
                    // them and rebuilds the grouping, so headings never repeat.
                    List<LvListData.LvInfo> tempLists = new ArrayList<>();
                    tempLists.addAll(initList(lists));
                    lists.clear();
                    lists.addAll(tempLists);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                completeLoading();
                showMsg(msg);
            }

            @Override
            public void onNetDisconnect() {
                completeLoading();
            }
        });
    }


    /**
     * Groups the entries by time, newest first, each group headed by a title entry.
     */
    public List<LvListData.LvInfo> initList(List<LvListData.LvInfo> dataList) {
        List<LvListData.LvInfo> lists = new ArrayList<>();
        if (dataList != null) {
            // The reversed comparator puts larger time keys first. For example, entries with times
            // 200, 100, 200 become title 200, the first entry, the third entry, title 100, then
            // the second entry. Within a group the input order is kept.
            TreeMap<Integer, List<LvListData.LvInfo>> map = new TreeMap(new Comparator<Integer>() {
                @Override
                public int compare(Integer x, Integer y) {
                    return y - x;
                }
            });

            for (LvListData.LvInfo h : dataList) {
                if (h.getIsTitle() == 1) {
                    continue;
                }
                if (map.get(h.getTime()) == null) {
                    map.put(h.getTime(), new ArrayList<LvListData.LvInfo>());
                }
                map.get(h.getTime()).add(h);
            }
            for (int key : map.keySet()) {
                LvListData.LvInfo h = new LvListData.LvInfo();
                h.setIsTitle(1);
                h.setTime(key);
                lists.add(h);
                lists.addAll(map.get(key));
            }
        }
        return lists;
    }

}
