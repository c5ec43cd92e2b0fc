/*
 * Loads one category page of the hot ranking into a RefreshListView and pages through it. The host
 * sets type once and sets order whenever the period changes, then calls init when the page is
 * selected or referData to reload it. requestEmit sends the current page, order and type. A single
 * response handler fills the shared list and uses flag to signal completion to whichever gesture,
 * pull refresh or load more, started the request.
 */
package com.lorvinex.ttkvod.hot;

import android.view.View;
import android.widget.AdapterView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieList;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotFragment extends BaseFragment {
    RefreshListView listView;
    HotListAdapter adapter;
    /**
     * 1 means pull refresh, 2 means load more, and 0 means a request from init or initView, which
     * completes no gesture.
     */
    int flag;
    List<MovieInfo> lists;
    /**
     * Set once the page has been asked to load, and cleared again when a request other than load
     * more fails, so the next init retries.
     */
    boolean isInit;
    int type;
    /**
     * Order used by the last request, compared in init to detect a period change.
     */
    int requestOrder;

    public void setType(int type) {
        this.type = type;
    }

    int page = 1;
    int order = 1;

    /**
     * Only stores the order; nothing reloads until init or referData is called.
     */
    public void setOrder(int order) {
        if (this.order != order) {
            this.order = order;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<MovieInfo>();
        adapter = new HotListAdapter(baseActivity, lists, 0);
    }

    @Override
    protected void initView() {
        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        listView.removeHeaderView();
        listView.removeFooterView();
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                flag = 1;
                page = 1;
                requestEmit();
            }

            @Override
            public void onLeadMore() {
                flag = 2;
                page++;
                requestEmit();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                baseActivity.goMovieInfo(adapter.getItem(position).getId());
            }
        });
        if (isInit) requestEmit(); // init() came before this view
    }

    /**
     * Requests data on the first visit or when the order changed since the last request. Without a
     * view, it only sets isInit so initView can send the request later.
     */
    public void init() {
        if (!isInit || requestOrder != order) {
            if (listView != null) requestEmit();
            isInit = true;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (listView != null) {
            listView.setSelectionFromTop(0, 1);
        }
    }

    /**
     * Hands the reload to the list's own autoRefresh, and does nothing before the view exists.
     */
    public void referData() {
        if (listView != null) {
            listView.autoRefresh();
        }
    }

    public void requestEmit() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("page", page);
        paramMap.put("order", order);
        paramMap.put("type", type);
        // Recorded when the request is sent, not when it succeeds.
        requestOrder = order;
        MovieManage.getInstance().hotRank(order, type, page, new OnHttpResponseListener() {

            @Override
            public void onSucces(Object response, boolean isCache) {
                baseActivity.progressDialog.dismiss();
                // Only the first page clears the list, so a refresh replaces the rows and later
                // pages are appended.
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
                    if (movieList.getD() != null && movieList.getD().getData() != null) {
                        lists.addAll(movieList.getD().getData());
                        adapter.notifyDataSetChanged();
                        if (page == 1) {
                            listView.setSelectionFromTop(0, 1);
                        }
                    } else {
                        // With no rows the footer reports no more data; otherwise it offers to
                        // load more.
                        if (lists.size() == 0) {
                            listView.setFooterText("没有更多数据");
                        } else {
                            listView.setFooterText("加载更多");
                        }
                    }
                } else {
                    baseActivity.showMsg(movieList.getErr_str());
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
        });
    }

    private void onRequestFailed() {
        baseActivity.progressDialog.dismiss();
        if (flag == 1) {
            listView.onRefreshComplete();
        } else if (flag == 2) {
            listView.onLeadMoreComplete();
            // Undoes the page++ from onLeadMore so the same page is requested again, and never
            // lets page drop below 1.
            if (page > 1) page--;
        }
        if (flag != 2) {
            isInit = false;
        }
        // Resets so a later request from init is not taken for a gesture.
        flag = 0;
    }
}
