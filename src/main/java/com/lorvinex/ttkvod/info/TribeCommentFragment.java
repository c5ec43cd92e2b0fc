/*
 * Shows a movie's comments in a paged RecyclerView with four sort tabs and a button to write a
 * comment. movieId and the views from setCommBtn must be supplied before initView runs, because
 * initView builds CommentUtil with movieId and attaches click and avatar handling to those views.
 * requestMovieComm fetches the current sort and page. A tab click resets page to 1 and changes
 * sort, scrolling to the end increments page, and a sent comment reloads page 1. A response is
 * applied only while its sort is still selected, and a failed later page rolls page back.
 */
package com.lorvinex.ttkvod.info;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.usercomment.CommentDetailActivity;
import com.lorvinex.ttkvod.usercomment.CommentUtil;
import com.lorvinex.ttkvod.usercomment.MovieCommentInfo;
import com.lorvinex.ttkvod.usercomment.MovieCommentListData;

import java.util.ArrayList;
import java.util.List;

public class TribeCommentFragment extends BaseFragment {
    /**
     * Tab labels in display order. A tab's index plus one becomes the sort value sent with the
     * request, and the page-1 response rewrites the labels at indexes 2 and 3 with counts.
     */
    public static String[] tags = {"最热", "最新", "有图", "视频"};
    /**
     * The text view of the selected tab; clicking it again does nothing.
     */
    TextView tempMenuTitle;
    RecyclerView listView;
    LinearLayout menuLayout;
    LinearLayoutManager linearLayoutManager;
    TribeCommentAdapter adapter;
    int movieId;
    /**
     * Derived from the tab index, so the first tab gives 1.
     */
    int sort = 1;
    /**
     * 1-based page within the current sort; requestMovieComm clears the list only for page 1.
     */
    int page = 1;
    List<MovieCommentInfo> lists = new ArrayList<>();
    ImageView userHead;
    View commBtnLayout;
    /**
     * Updated on every scroll event and read when scrolling stops, to detect the end of the list.
     */
    int lastVisibleItem;
    CommentUtil commentUtil;
    /**
     * Set when the response has no data block or no item list; it blocks further paging until a
     * page-1 request resets it.
     */
    boolean isNoMoreData;

    /**
     * Filled by crateTitleItem in tag order. requestMovieComm reads indexes 2 and 3, so it needs
     * crateTitleItem to have run first.
     */
    List<TextView> textViewList = new ArrayList<>();

    public void setCommBtn(View commBtnLayout, ImageView userHead) {
        this.commBtnLayout = commBtnLayout;
        this.userHead = userHead;
    }

    public void setMovieId(int movieId) {
        this.movieId = movieId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tribe_comment;
    }

    @Override
    protected void initialize() {
        // The adapter shares the lists object, so changes to lists appear after
        // notifyDataSetChanged.
        adapter = new TribeCommentAdapter(baseActivity, lists);
    }

    @Override
    protected void initView() {
        // CommentUtil receives movieId here, so setMovieId must be called before the view is
        // initialized.
        commentUtil = new CommentUtil(baseActivity, 0, movieId);
        // A sent comment shows once the list (and its tag counts) is fetched again.
        commentUtil.setOnSendCommSuccListener(new CommentUtil.OnSendCommSuccListener() {
            @Override
            public void onSendSucc(MovieCommentInfo movieCommentInfo) {
                page = 1;
                requestMovieComm();
            }
        });
        linearLayoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false);
        // userHead must already be set through setCommBtn, otherwise this throws.
        showHead();
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TribeCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // Opens the detail screen with the whole comment. Request code 1924 is matched
                    // in onActivityResult to put the returned copy back in the list.
                    MovieCommentInfo movieCommentInfo = lists.get(position);
                    Intent intent = new Intent(baseActivity, CommentDetailActivity.class);
                    intent.putExtra("extraCommId", movieCommentInfo);
                    startActivityForResult(intent, 1924);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last item visible. For
                // example, with 20 items and last visible index 19, 19 + 1 == 20, so page goes
                // from 1 to 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (!isNoMoreData) {
                        page++;
                        requestMovieComm();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        commBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending happens only when UserHelper.isLogin reports a logged-in user.
                if (UserHelper.isLogin(baseActivity, true)) {
                    commentUtil.sendComment(movieId, 1, 0);
                }
            }
        });
        // The tabs are built before the first request because its response writes counts into
        // textViewList.
        crateTitleItem(menuLayout, tags);
        requestMovieComm();
    }


    /**
     * The empty override means the Fragment implementation of setMenuVisibility never runs for
     * this fragment.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CommentUtil sees every result first, so its own request codes are handled whatever the
        // branch below decides.
        if (commentUtil != null) {
            commentUtil.onActivityResult(requestCode, resultCode, data);
        }

        // With RESULT_OK, the data intent must carry the edited comment. Each list entry with the
        // same id is replaced in place and keeps its position.
        if (requestCode == 1924 && resultCode == Activity.RESULT_OK) {
            MovieCommentInfo movieCommentInfo = (MovieCommentInfo) data.getSerializableExtra("extraCommId");
            for (int i = 0; i < lists.size(); i++) {
                if (movieCommentInfo.getId() == lists.get(i).getId()) {
                    lists.remove(i);
                    lists.add(i, movieCommentInfo);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void showHead() {
        // Shows the logged-in account's avatar, or the default header when no one is logged in or
        // the avatar is empty.
        if (UserHelper.isLogin(baseActivity, false)) {
            if(TextUtils.isEmpty(TTKVodConfig.getLoginAccount().getAvatar())){
                userHead.setImageResource(R.drawable.ic_empty_user_header);
            }else{
                ImageLoader.getInstance().displayImage(TTKVodConfig.getLoginAccount().getAvatar(),
                        userHead, baseActivity.application.imageOption());
            }
        } else {
            userHead.setImageResource(R.drawable.ic_empty_user_header);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the avatar on each resume, and any exception is ignored.
        try {
            showHead();
        } catch (Exception e) {
        }
    }

    /**
     * 请求评论
     */
    public void requestMovieComm() {
        // Sort and page are captured so the callback can tell whether the tab or page changed
        // while the request was in flight.
        final int reqSort = sort;
        final int reqPage = page;
        if (page == 1) {
            isNoMoreData = false;
        }
        CommentManage.getInstance().
                getMovieTypeComment(movieId, 1, sort, page, new OnHttpResponseListener() {
                    @Override
                    public void onSucces(Object response, boolean isCache) {
                        // Cached responses are dropped, and so is a response for a sort no longer
                        // selected, such as a reply for sort 1 arriving after a switch to sort 2.
                        if (!isCache && reqSort == sort) {
                            if (reqPage == 1) {
                                lists.clear();
                            }
                            MovieCommentListData movieCommentListData = (MovieCommentListData) response;
                            // A status other than 1 shows the server's error string and adds no
                            // items.
                            if (movieCommentListData.getS() != 1) {
                                TTKVodConfig.showMsg(movieCommentListData.getErr_str());
                            } else {
                                // A missing data block ends paging; if this was page 1, the list
                                // has already been cleared.
                                if (movieCommentListData.getD() == null) {
                                    isNoMoreData = true;
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                // A missing item list is replaced by an empty one, so addAll below
                                // still runs, and paging stops.
                                if (movieCommentListData.getD().getData() == null) {
                                    movieCommentListData.getD().setData(new ArrayList<MovieCommentInfo>());
                                    isNoMoreData = true;
                                }

                                lists.addAll(movieCommentListData.getD().getData());
                                adapter.notifyDataSetChanged();
                                // Only page 1 updates the tab counts. A count of 0 hides that tab
                                // and resets its label; any other count is appended, so a picture
                                // count of 12 shows the third label followed by 12.
                                if(reqPage == 1){
                                    if(movieCommentListData.getD().getPicNum() == 0){
                                        textViewList.get(2).setText("有图");
                                        textViewList.get(2).setVisibility(View.GONE);
                                    }else{
                                        textViewList.get(2).setText("有图" +movieCommentListData.getD().getPicNum());
                                        textViewList.get(2).setVisibility(View.VISIBLE);
                                    }

                                    if(movieCommentListData.getD().getGifNum() == 0){
                                        textViewList.get(3).setText("视频");
                                        textViewList.get(3).setVisibility(View.GONE);
                                    }else{
                                        textViewList.get(3).setText("视频" +movieCommentListData.getD().getGifNum());
                                        textViewList.get(3).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Rolls back the page only while the failed request is still the current
                        // one. A page-2 failure returns page to 1, so the next scroll to the end
                        // asks for page 2 again, while page-1 failures leave page unchanged.
                        if (reqSort == sort && reqPage > 1 && page == reqPage) {
                            page--;
                        }
                    }

                    @Override
                    public void onNetDisconnect() {
                        // A lost connection is handled exactly like a failed request.
                        onError(null);
                    }
                });
    }

    public void crateTitleItem(ViewGroup viewGroup, String[] tags) {
        // Clearing both the container and textViewList lets this run again without creating
        // duplicate tabs.
        viewGroup.removeAllViews();
        textViewList.clear();
        for (int i = 0; i < tags.length; i++) {
            View view = baseActivity.getLayoutView(R.layout.item_cate_menu);
            final TextView textView = (TextView) view.findViewById(R.id.menuItemText);
            textView.setText(tags[i]);
            textView.setTextColor(getResources().getColor(R.color.home_tab_noselected));
            textView.setBackgroundResource(R.drawable.round_bg);
            final View menuLine = view.findViewById(R.id.menuItemLine);
            textViewList.add(textView);

            // The first tab starts selected, matching the initial sort value of 1.
            if (i == 0) {
                tempMenuTitle = textView;
                textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                textView.setBackgroundResource(R.drawable.round_bg);
            }

            // The tag holds the tab index, which is read back on click to pick the sort.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textView != tempMenuTitle) {
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        textView.setBackgroundResource(R.drawable.round_bg);
                        menuLine.setVisibility(View.INVISIBLE);
                        if(tempMenuTitle!=null){
                            tempMenuTitle.setTextColor(getResources().getColor(R.color.home_tab_noselected));
                            tempMenuTitle.setBackgroundResource(R.drawable.round_bg);
                        }
                        tempMenuTitle = textView;
                        // A tag of 2 gives sort 3. Page returns to 1 so the response replaces the
                        // list instead of appending to it.
                        int position = v.getTag() == null ? 0 : (int) v.getTag();
                        sort = position + 1;
                        page = 1;
                        listView.scrollToPosition(0);
                        // The request waits 500 ms. If the tab changes again in that time, the
                        // earlier delayed request still runs, but the sort check drops its
                        // response.
                        baseActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestMovieComm();
                            }
                        }, 500);
                    }
                }
            });

            viewGroup.addView(view);
            // The cast requires viewGroup to be a LinearLayout, and weight 1 gives each tab an
            // equal share of the row.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;
        }
    }
}
