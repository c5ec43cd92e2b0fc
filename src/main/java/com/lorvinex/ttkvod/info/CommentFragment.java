/*
 * Shows a movie's comment list under a header built by InfoView, loading pages through
 * CommentManage into one list that the adapter also reads. initView wires the list, header and
 * listeners, then sends the first request after 500 ms. A load-more sets id to the last loaded
 * comment's commid and flag to 1, then calls requestEmit again. An id of 0 marks the first page,
 * whose response replaces the list. setMovieInfo must run before initView, because InfoView and
 * requestEmit both read movieInfo.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.widget.AdapterView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.CommentInfo;
import com.lorvinex.entity.CommentList;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

    RefreshListView commentListView;

    CommentAdapter adapter;
    /**
     * The same list object is handed to CommentAdapter in initView, so adding to it and calling
     * notifyDataSetChanged updates the rows.
     */
    List<CommentInfo> lists;

    InfoView infoView;

    MovieInfo movieInfo;
    public List<MoviePlayData.PlayData> playDatas = new ArrayList<>();

    /**
     * Paging cursor sent to infoCommentList: 0 for the first page, otherwise the commid of the
     * last comment loaded.
     */
    int id = 0;

    /**
     * Set to 1 once a load-more has started; while it is 1, each response or failure ends the
     * footer's load-more state.
     */
    int flag = 0;

    public void setMovieInfo(MovieInfo movieInfo, List<MoviePlayData.PlayData> playDatas) {
        this.movieInfo = movieInfo;
        this.playDatas = playDatas;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
    }

    public void scrollTop() {
        commentListView.setSelectionFromTop(0, 0);
    }

    /**
     * Estimates the pixels scrolled by treating every row above as the height of the first visible
     * one. For example, position 3, row height 200 and top -50 give 50 + 600 = 650. Returns 0
     * before any child is laid out.
     */
    public int getScrollY() {
        int scrollY = 0;
        //第一个可见的View
        View firstView = commentListView.getChildAt(0);
        //如果不为空
        if (firstView != null) {
            //第一个可见的View是第几个
            int pos = commentListView.getFirstVisiblePosition();
            //Y方向的距离
            int top = firstView.getTop();
            //获取滑过的区域
            scrollY = -top + firstView.getHeight() * pos;
        }
        return scrollY;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until initView runs, so a resume before that skips the refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        commentListView = (RefreshListView) findViewById(R.id.commentListView);

        adapter = new CommentAdapter(baseActivity, lists, commentListView);

        commentListView.setAdapter(adapter);

        commentListView.setDividerHeight(1);

        infoView = new InfoView(baseActivity, movieInfo, playDatas, 1);

        infoView.setAdapter(adapter);

        // The InfoView header added next takes list position 0, which is why the item click
        // handler subtracts one.
        commentListView.removeHeaderView();
        commentListView.addHeaderView(infoView.getInfoView());

        commentListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLeadMore() {
                // With an empty list, id keeps its value (0 on the first load), so the request
                // fetches the first page again.
                if (lists != null && lists.size() != 0) {
                    CommentInfo info = lists.get(lists.size() - 1);
                    id = info.getCommid();
                }
                flag = 1;
                requestEmit();
            }
        });

        commentListView.setOnItemClickListener(new OnTTKItemClickListener() {
            @Override
            public void OnTTKItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position counts the header row, so list row 1 maps to index 0 of lists.
                final CommentInfo info = lists.get(position - 1);
                adapter.showMenu(info, info.getOutMsg());
            }
        });

        // The first page is requested 500 ms after the views are set up, with id still 0.
        baseActivity.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestEmit();

            }
        }, 500);
    }

    public void requestEmit() {
        CommentManage.getInstance().infoCommentList(id, movieInfo.getId(), new OnHttpResponseListener() {
            @Override
            public void onSucces(Object obj, boolean isCache) {

                // id 0 means the first page, so earlier entries are dropped before the new ones
                // are added; later pages append.
                if (id == 0) {
                    lists.clear();
                }

                if (flag == 1) {
                    commentListView.onLeadMoreComplete();
                }

                CommentList info = (CommentList) obj;
                // An s other than 1 is treated as a failure: err_str is shown and the list is left
                // untouched.
                if (info.getS() != 1) {
                    baseActivity.showMsg(info.getErr_str());
                } else if (info.getD() == null) {
                    commentListView.setFooterText("没有更多数据");
                    if (lists.size() == 0) {
                        infoView.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        infoView.getEmptyView().setVisibility(View.GONE);
                    }
                } else {
                    debugError(info);
                    if (info.getD().getHot() != null) {
                        if (info.getD().getHot().size() > 0) {
                            // The first hot comment gets title flag 2, and hot comments are added
                            // before the latest ones.
                            info.getD().getHot().get(0).setIsTitle(2);
                            CommentAdapter.initList(info.getD().getHot());
                            lists.addAll(info.getD().getHot());
                        }
                    }

                    if (info.getD().getLast() != null) {
                        if (info.getD().getLast().size() > 0) {

                            // The first latest comment gets title flag 1 only on the first page,
                            // so a later page adds no second mark.
                            if (id == 0) {
                                info.getD().getLast().get(0).setIsTitle(1);
                            }

                            CommentAdapter.initList(info.getD().getLast());
                            lists.addAll(info.getD().getLast());
                        }
                    }

                    adapter.notifyDataSetChanged();

                    if (lists.size() == 0) {
                        infoView.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        infoView.getEmptyView().setVisibility(View.GONE);
                    }

                }
            }

            // Failures leave the list and footer as they are, but end a pending load-more.
            @Override
            public void onError(String msg) {
                if (flag == 1) {
                    commentListView.onLeadMoreComplete();
                }
            }

            @Override
            public void onNetDisconnect() {
                if (flag == 1) {
                    commentListView.onLeadMoreComplete();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every comment draft held in CommentWindow's static map, for all movies.
        CommentWindow.clear();
        // Exceptions from InfoView teardown are printed rather than rethrown, so onDestroy always
        // completes.
        try {
            infoView.onDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
