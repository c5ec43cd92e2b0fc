/*
 * Shows one comment with its replies. The comment arrives serialized in the launching intent and
 * is bound into a header holder, and its replies fill a paged list loaded through CommentManage.
 * initView uses the adapter, list and CommentUtil created in initialize, so initialize must
 * already have run. Praising, replying and paging all work on the shared movieCommentInfo, lists
 * and page fields. On finish the latest comment state, including praise and reply counts, is
 * handed back to the caller as the result.
 */
package com.lorvinex.ttkvod.usercomment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.CommentDetailData;
import com.lorvinex.entity.Praise;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends BaseActivity {

    /**
     * 评论实体
     */
    public static final String EXTRA_COMM_INFO = "extraCommId";
    /**
     * Praise icon, count text and clickable layout. initParseNum and a successful praise keep all
     * three in step with movieCommentInfo.
     */
    ImageView pariseIcon;
    TextView parseNumText;
    /**
     * Page of replies to request. It starts at 1 and load-more increments it, and a page-1
     * response clears lists before adding.
     */
    int page = 1;
    RefreshListView listView;
    MovieCommentAdapter adapter;
    /**
     * Backing data for adapter. Locally posted replies are inserted at index 0 so they appear
     * first.
     */
    List<MovieCommentInfo> lists;
    /**
     * Set to 1 by the first load-more and never set back, so from then on every detail response
     * ends the list's load-more state.
     */
    int flag = 0;
    View headView;
    CommentUtil commentUtil;
    View commentBtn;
    // 评论的id
    int id;
    /**
     * Binds the top comment into headView, and is rebound after each successful detail response.
     */
    MovieCommentAdapter.ViewHolder viewHolder;
    /**
     * Current top comment. It is replaced by the server's copy on each successful load, and it is
     * the object returned in finish.
     */
    MovieCommentInfo movieCommentInfo;
    View parseLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void initialize() {
        // The extra must hold a serialized MovieCommentInfo, and its id is what requestEmit asks
        // replies for.
        movieCommentInfo = (MovieCommentInfo) getIntent().getSerializableExtra(EXTRA_COMM_INFO);
        if (movieCommentInfo != null) {
            id = movieCommentInfo.getId();
        }
        // The composer gets 1 as isDetail and the comment's data id as mid.
        commentUtil = new CommentUtil(that, 1, movieCommentInfo.getDataid());
        commentUtil.setOnSendCommSuccListener(new CommentUtil.OnSendCommSuccListener() {

            @Override
            public void onSendSucc(MovieCommentInfo movieCommentInfo) {
                // A successful local reply raises the top comment's reply count and shows the new
                // reply first without reloading.
                CommentDetailActivity.this.movieCommentInfo.setCom_num(CommentDetailActivity.this.movieCommentInfo.getCom_num()+1);
                lists.add(0, movieCommentInfo);
                adapter.notifyDataSetChanged();
                initParseNum();
            }
        });
        lists = new ArrayList<MovieCommentInfo>();
        adapter = new MovieCommentAdapter(that, lists, 1);
    }

    /**
     * Praises a comment at most once. Nothing happens unless UserHelper.isLogin reports a login,
     * and a comment already marked is_praise 1 only gets a message. On an accepted praise it
     * updates the activity's movieCommentInfo field rather than the argument, raising up by one
     * and disabling the layout.
     */
    public void parse(MovieCommentInfo movieCommentInfo) {
        if (UserHelper.isLogin(that, true)) {
            if (movieCommentInfo.getIs_praise() == 1) {
                that.showMsg("您已经点过赞了");
            } else {
                CommentManage.getInstance().praise(movieCommentInfo.getId(),new OnHttpResponseListener() {

                    @Override
                    public void onSucces(Object data, boolean isSuccess) {
                        Praise praise = (Praise) data;
                        // An s other than 1 means the server refused, and its err_str is shown as
                        // is.
                        if (praise.getS() != 1) {
                            that.showMsg(praise.getErr_str());
                        } else {
                            // A d status of -1 is treated like an earlier praise: the same
                            // already-praised message is shown and no counts change.
                            if (praise.getD() != null && praise.getD().getStatus() == -1) {
                                that.showMsg("您已经点过赞了");
                            } else {
                                that.showMsg("点赞成功");
                                CommentDetailActivity.this.movieCommentInfo.setIs_praise(1);
                                CommentDetailActivity.this.movieCommentInfo.setUp(CommentDetailActivity.this.movieCommentInfo.getUp() + 1);
                                // This shows the raw count, for example up 0 becomes "1" here,
                                // whereas initParseNum shows an empty string for zero.
                                parseNumText.setText(CommentDetailActivity.this.movieCommentInfo.getUp() + "");
                                pariseIcon.setImageResource(R.drawable.praise_true);
                                parseLayout.setEnabled(false);
                            }

                        }
                    }

                    @Override
                    public void onError(String msg) {
                        that.showMsg(msg);
                    }

                    @Override
                    public void onNetDisconnect() {
                    }
                });
            }

        }
    }

    @Override
    protected void initView() {
        headView = getLayoutView(R.layout.item_movie_comment);
        listView = (RefreshListView) findViewById(R.id.listView);
        commentBtn = findViewById(R.id.commentBtn);
        pariseIcon = (ImageView) findViewById(R.id.pariseIcon);
        parseNumText = (TextView) findViewById(R.id.parseNumText);
        parseLayout = findViewById(R.id.parseLayout);

        // The top comment's id goes to the adapter and, below, to the header holder, both in mode
        // 1.
        adapter.setDetailCommId(movieCommentInfo.getId());
        listView.setAdapter(adapter);
        listView.addHeaderView(headView);
        listView.setDividerHeight(0);
        listView.removeHeaderView();
        viewHolder = new MovieCommentAdapter.ViewHolder(that, headView, 1, movieCommentInfo.getId());
        // The header is first filled from the intent's copy, and requestEmit later rebinds it with
        // the server's copy.
        viewHolder.setData(movieCommentInfo, true);
        initParseNum();
        parseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parse(movieCommentInfo);
            }
        });

        // Pull-to-refresh does nothing. Only load-more fetches, by advancing page and setting flag
        // so the response ends the loading state.
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLeadMore() {
                flag = 1;
                page++;
                requestEmit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // position - 1 skips one leading list row to index lists, and the tapped reply
                    // becomes both the commid and the parent info. Any exception, such as an index
                    // outside lists, is caught and printed.
                    commentUtil.sendComment(movieCommentInfo.getTarget_id(), 1, lists.get(position - 1).getId(), lists.get(position - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (movieCommentInfo != null) {
                    // Replies to the top comment itself, so no parent info is passed and no
                    // nickname hint is set.
                    commentUtil.sendComment(movieCommentInfo.getTarget_id(), 1, movieCommentInfo.getId(), null);
                }
            }
        });
        // Loads page 1 once all views and listeners are in place.
        requestEmit();
    }

    /**
     * Renders praise state from movieCommentInfo. An up of 0 shows empty text and an up of 3 shows
     * "3". An is_praise of 1 shows the filled icon and disables the layout so a second praise
     * cannot be tapped, and any other value restores the plain icon and re-enables it.
     */
    private void initParseNum() {
        int up = movieCommentInfo.getUp();
        parseNumText.setText(up == 0 ? "" : up + "");
        if (movieCommentInfo.getIs_praise() == 1) {
            pariseIcon.setImageResource(R.drawable.praise_true);
            parseLayout.setEnabled(false);
        } else {
            pariseIcon.setImageResource(R.drawable.parse_icon);
            parseLayout.setEnabled(true);
        }
    }

    private void requestEmit() {
        // Fetches page `page` of replies for `id`. For example, page 1 clears lists and adds its
        // replies, then a load-more for page 2 appends after them.
        CommentManage.getInstance().commentDetail(id, page,new AbstractHttpRepsonse() {

            @Override
            public void onSucces(Object data,boolean isSuccess) {
                // Load-more is ended before the status check, so it also ends when the server
                // reports failure.
                if (flag == 1) {
                    listView.onLeadMoreComplete();
                }
                CommentDetailData commentDetailData = (CommentDetailData) data;
                if (commentDetailData.getS() != 1) {
                    showMsg(commentDetailData.getErr_str());
                } else {
                    // Each successful page, not only the first, replaces the top comment and
                    // redraws the header and praise state.
                    movieCommentInfo = commentDetailData.getD().getTopComment();
                    viewHolder.setData(movieCommentInfo, true);
                    initParseNum();
                    if (page == 1) {
                        lists.clear();
                    }

                    if (commentDetailData.getD().getList() != null && commentDetailData.getD().getList().size() > 0) {
                        lists.addAll(commentDetailData.getD().getList());
                    } else {
                        // A null or empty reply list removes the footer, so no further load-more
                        // is offered.
                        listView.removeFooterView();
                    }
                    adapter.notifyDataSetChanged();
                }

            }

        });
    }

    /**
     * Puts the current comment in the result under EXTRA_COMM_INFO so the caller can refresh
     * praise and reply counts. No result is set when it is null.
     */
    @Override
    public void finish() {
        if (movieCommentInfo != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_COMM_INFO, movieCommentInfo);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Activity results go on to CommentUtil, which passes them to its composer view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentUtil != null) {
            commentUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
