/*
 * Shows a paged list of recommended movies. When the server answers the personal request with
 * status -1, it switches to the general movie list. Both sources share one response listener and
 * the same page, flag and list fields, so refresh and load more behave the same after the switch.
 * isHavData records which source requestEmit uses, and nothing in this class sets it back to true.
 */
package com.lorvinex.ttkvod.hot;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieList;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 猜你喜欢
 */
public class LikeActivity extends BaseActivity {
    HotListAdapter adapter;
    RefreshListView listView;
    List<MovieInfo> lists;
    int page = 1;
    int flag;
    /**
     * True while the personal list is requested.
     */
    boolean isHavData = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_like;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<MovieInfo>();
        // Mode 1 hides rank badges.
        adapter = new HotListAdapter(this, lists, 1);
    }

    @Override
    protected void initView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);

        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        listView.removeFooterView();
        listView.removeHeaderView();
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                flag = 1;
                requestEmit();
            }

            @Override
            public void onLeadMore() {
                page++;
                flag = 2;
                requestEmit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goMovieInfo(lists.get(position).getId());
            }
        });

        // The first request runs with flag 0, so it signals no refresh or load-more completion.
        requestEmit();
    }

    /**
     * Picks the source from isHavData, so pull refresh and load more follow whichever source is
     * active.
     */
    public void requestEmit() {
        if (isHavData) {
            MovieManage.getInstance().likeList(page, mOnHttpResponseListener);
        } else {
            requestHotEmit();
        }
    }

    /**
     * 请求热门更多的数据
     */
    public void requestHotEmit() {
        // Also marks the switch. The filters are fixed at order 3, type 0 and year 1, and page
        // follows the shared counter.
        isHavData = false;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("page", page);
        paramMap.put("order", 3);
        paramMap.put("type", 0);
        paramMap.put("year", 1);
        paramMap.put("pinyin", "");
        MovieManage.getInstance().movieList(paramMap, 0, mOnHttpResponseListener);
    }

    private void onRequestFailed() {
        if (flag == 1) {
            listView.onRefreshComplete();
        } else if (flag == 2) {
            listView.onLeadMoreComplete();
            // Undoes the page++ from onLeadMore so the same page is requested again.
            page--;
        }
    }

    OnHttpResponseListener mOnHttpResponseListener = new OnHttpResponseListener() {

        @Override
        public void onSucces(Object response, boolean isCache) {
            // Only the first page clears the list, so refresh replaces the rows and load more
            // appends to them.
            if (page == 1) {
                lists.clear();
            }
            if (flag == 1) {
                listView.onRefreshComplete();
            } else if (flag == 2) {
                listView.onLeadMoreComplete();
            }

            MovieList movieList = (MovieList) response;
            if (movieList.getS() == 1) {
                // Here an empty data list counts as no data, just like a missing one.
                if (movieList.getD() != null && movieList.getD().getData() != null && movieList.getD().getData().size() != 0) {
                    lists.addAll(movieList.getD().getData());
                    adapter.notifyDataSetChanged();
                } else {
                    if (lists.size() == 0) {
                        listView.setFooterText("没有更多数据");
                    } else {
                        listView.setFooterText("加载更多");
                    }
                }
            } else {
                // Errors from cached responses are ignored; only a live reply can trigger the
                // fallback or a message.
                if (!isCache) {
                    // no personal recommendations: fall back to the hot list
                    if (movieList.getS() == -1) {
                        isHavData = false;
                        // The fallback reuses the current page and flag, and its response returns
                        // through this same listener.
                        requestHotEmit();
                    } else {
                        showMsg(movieList.getErr_str());
                    }
                }
            }

        }

        @Override
        public void onError(String error) {
            onRequestFailed();
        }

        @Override
        public void onNetDisconnect() {
            onRequestFailed();
        }
    };
}
