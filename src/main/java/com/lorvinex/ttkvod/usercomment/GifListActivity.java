/*
 * Shows a paged grid of animated images for one movie and returns the one the user picks to the
 * caller. initView reads the movie id, sets the pull-to-refresh grid to work in both directions
 * and fetches page 1. A pull from the top resets page to 1 and a pull from the bottom increments
 * it; both then call requestEmit. Fetched items go into the lists field, which GifListAdapter
 * renders from directly. Tapping an item only marks it selected, and the confirm button returns
 * the selected ImagePath in the result Intent under EXTRA_IMAGE_PATH, then finishes.
 */
package com.lorvinex.ttkvod.usercomment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshGridView;
import com.lorvinex.entity.GIfListData;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态图片列表
 */
public class GifListActivity extends BaseActivity {
    /**
     * Movie id from the launching intent; 0 means it is missing, and setup stops there.
     */
    int mid;
    public static final String EXTRA_MOVIE_ID = "extraMovieId";//电影id
    public static final String EXTRA_IMAGE_PATH="extraImagePath";

    /**
     * Next page to request, counting from 1; requestEmit sends it, and its callback clears old
     * items only when it is 1.
     */
    int page=1;
    List<ImagePath>lists;
    GifListAdapter adapter;
    PullToRefreshGridView pullToRefreshGridView;
    View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gif_list;
    }

    @Override
    protected void initialize() {
        // The adapter keeps this same list object, so later clear and addAll calls here show up
        // after notifyDataSetChanged without passing a new list.
        lists=new ArrayList<>();
        adapter=new GifListAdapter(lists,that);
    }

    @Override
    protected void initView() {
        mid=getIntent().getIntExtra(EXTRA_MOVIE_ID,0);
        // With no id the method returns before the grid and listeners are set up, so no request is
        // made.
        if(mid==0){
            showMsg("id错误");
            return;
        }
        pullToRefreshGridView= (PullToRefreshGridView)findViewById(R.id.gridView);
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshGridView.setShowIndicator(false);
        // These three labels apply only to the bottom load-more indicator; the pull-down header
        // keeps its default text.
        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
        pullToRefreshGridView.setAdapter(adapter);

        emptyView=findViewById(R.id.emptyView);

        requestEmit();

        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A header pull restarts at page 1, so the response replaces the items; a footer
                // pull asks for the following page, and its items are appended.
                if(refreshView.isHeaderShown()){//下拉刷新
                    page=1;
                    requestEmit();
                }else if(refreshView.isFooterShown()){//上拉加载更多
                    page++;
                    requestEmit();
                }
            }
        });

        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting only redraws the grid so the mark and animation move; nothing is
                // returned until the confirm button is pressed.
                adapter.setSelectIndex(position);
            }
        });
        findViewById(R.id.comfinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectIndex stays -1 until an item is tapped, so confirm does nothing when
                // nothing is selected.
                if(adapter.getSelectIndex()>=0){
                    Intent intent=new Intent();
                    // ImagePath is Serializable, so it goes into the Intent through the
                    // Serializable putExtra overload.
                    intent.putExtra(EXTRA_IMAGE_PATH,lists.get(adapter.getSelectIndex()));
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    private void requestEmit() {
        CommentManage.getInstance().getGif(page, mid, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // The refresh indicator is stopped first, so it ends even when the status check
                // below fails.
                pullToRefreshGridView.onRefreshComplete();
                GIfListData gIfListData = (GIfListData) response;
                // Any status other than 1 shows the server's error text and leaves the list
                // unchanged.
                if (gIfListData.getS() == 1) {
                    if ( page==1) {//当为第一页时
                        lists.clear();
                    }
                    // The empty view is updated in both branches, so a first page that comes back
                    // with no data still shows it after the list was cleared.
                    if(gIfListData.getD()!=null&&gIfListData.getD().getData()!=null) {
                        lists.addAll(gIfListData.getD().getData());

                        adapter.notifyDataSetChanged();

                        if(lists.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }else{
                        if(lists.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //处理错误信息 getErr_str
                    showMsg(gIfListData.getErr_str());
                }
            }
        });
    }
}
