/*
 * Shows a paged list of comments loaded through CommentManage.replyAndSendList, in one of two
 * modes chosen by type. Type 2 pages by page number starting at 1 and clears notifications on
 * open; other types page by the id of the last loaded comment, starting at 0. The refresh and
 * load-more callbacks set flag and id, then requestEmit sends them. The shared listener clears the
 * list on a first-page response, ends the matching loading state, appends data and toggles the
 * empty view. Tapping a row opens CommentDetailActivity with the comment.
 */
package com.lorvinex.ttkvod.usercomment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.OnTTKItemClickListener;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 */
public class MyCommentFragment extends BaseFragment {
    RefreshListView listView;
    List<MovieCommentInfo> lists;
    MovieCommentAdapter adapter;

    View emptyView;
    TextView emptyText;
    int type;

    /**
     * type is read when the adapter is built in initialize and throughout initView, so it must be
     * set before those run; 2 selects the page-number mode.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_comment;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        // Type 2 passes 1 as the adapter's third argument, and every other type passes 0.
        adapter = new MovieCommentAdapter(baseActivity, lists, type == 2 ? 1 : 0);
        adapter.setShowDelete(true);
        adapter.setIsShowMovieName(1);
    }

    @Override
    protected void initView() {
        listView = (RefreshListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyView);
        emptyText = (TextView) findViewById(R.id.emptyText);

        // In type 2 the first page is 1 rather than 0, and all of the app's notifications are
        // cancelled on opening. Other types get their own empty text, while type 2 keeps the
        // layout's text.
        if (type == 2) {
            id = 1;
            NotificationManager notificationManager = (NotificationManager) baseActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } else {
            emptyText.setText("还没有评论，赶紧来抢沙发吧");
        }

        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        listView.setDividerHeight(0);

        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets id to the first-page value (1 for type 2, 0 otherwise), which
                // later makes the listener clear the list before adding.
                flag = 1;
                if (type == 2) {
                    id = 1;
                } else {
                    id = 0;
                }
                requestEmit();
            }

            @Override
            public void onLeadMore() {
                flag = 2;
                if (type == 2) {
                    // Type 2 advances the page number, e.g. 1 to 2. Other types send the id of the
                    // last loaded comment, and keep the old id when the list is empty.
                    id += 1;
                } else {
                    if (lists.size() > 0) {
                        id = lists.get(lists.size() - 1).getId();
                    }
                }
                requestEmit();
            }
        });

        listView.setOnItemClickListener(new OnTTKItemClickListener() {
            @Override
            public void OnTTKItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(baseActivity, CommentDetailActivity.class);
                    MovieCommentInfo movieCommentInfo;
                    // Rows are offset by one from lists, so position 1 reads index 0. Type 2
                    // passes a fresh info whose id is the row's data id, while other types pass
                    // the loaded comment itself. Any exception, e.g. index -1 for position 0, is
                    // caught and nothing is opened.
                    if (type == 2) {
                        movieCommentInfo = new MovieCommentInfo();
                        movieCommentInfo.setId(lists.get(position - 1).getDataid());
                    } else {
                        movieCommentInfo = lists.get(position - 1);
                    }
                    intent.putExtra("extraCommId", movieCommentInfo);
                    baseActivity.startActivity(intent);

                } catch (Exception e) {

                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no further handling of it follows.
                return true;
            }
        });
        // Loads the first page with the initial id and flag 0, so the listener ends neither
        // loading state.
        requestEmit();
    }

    /**
     * 请求参数：刷新时为0（回复为1），加载更多时我的评论传最后一条的Id，回复传页码
     */
    int id = 0;
    /**
     * flag==1  刷新  flag==2 加载更多
     */
    int flag = 0;

    public void requestEmit() {
        CommentManage.getInstance().replyAndSendList(type, id, listener);
    }


    OnHttpResponseListener listener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            // Ids 0 and 1 are the first-page values, so the old rows are dropped before the new
            // page is added.
            if (id == 0 || id == 1) {
                lists.clear();
                adapter.notifyDataSetChanged();
            }

            //需要停止刷新
            if (flag == 1) { //刷新data
                listView.onRefreshComplete();
            } else if (flag == 2) {
                listView.onLeadMoreComplete();
            }

            MovieCommentListData commentList = (MovieCommentListData) response;
            // A status s other than 1 shows the server's error text and adds nothing.
            if (commentList.getS() != 1) {
                baseActivity.showMsg(commentList.getErr_str());
            } else {
                if (commentList.getD() != null && commentList.getD().getData() != null && commentList.getD().getData().size() != 0) {
                    if (commentList.getD().getData() != null && commentList.getD().getData().size() > 0) {
                        lists.addAll(commentList.getD().getData());
                    }
                    adapter.notifyDataSetChanged();

                    if (lists.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty or missing page sets the footer to say there is no more data.
                    listView.setFooterText("没有更多数据");
                    if (lists.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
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

    /**
     * flag alone decides which loading state ends. A failed type 2 load-more undoes its page
     * increment, e.g. 3 back to 2, so the next load-more asks for the same page again.
     */
    private void onRequestFailed() {
        if (flag == 1) {
            listView.onRefreshComplete();
        } else if (flag == 2) {
            listView.onLeadMoreComplete();
            if (type == 2) {
                id -= 1;
            }
        }
    }
}
