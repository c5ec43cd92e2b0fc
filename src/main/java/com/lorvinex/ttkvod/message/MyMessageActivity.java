/*
 * Shows one of two message lists in a pull-to-refresh list view, chosen by the action of the
 * starting intent: update messages or system announcements. initialize clears notifications and
 * the unread count for the chosen kind. It then wires the matching adapter, refresh listener,
 * response listener and item-click listener to the shared list view. Refresh and load-more go
 * through MessageHttpManage, and the response listeners append to the list backing the adapter and
 * then notify it. Update messages need a logged-in user; otherwise a login prompt is shown and the
 * list refreshes after login returns.
 */
package com.lorvinex.ttkvod.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.PushModel;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.play.PlayHelp;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.lorvinex.ttkvod.web.WebActivity;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity {

    public static final String ACTION_MSG_SYSTEM = "action_msg_system";
    public static final String ACTION_MSG_UPDATE = "action_msg_update";
    /**
     * Request code for the login screen started by OnLoginClickListener and matched in
     * onActivityResult.
     */
    private final int REQ_USER_LOGIN = 11;
    private final int REQ_PLAY_VIDEO = 12;

    private RefreshListView cListView;
    private BaseAdapter cAdapter;
    private MessageHttpManage cHttp;

    /**
     * Page number for update messages. It is 1 after a refresh and is advanced by load-more only
     * after a page added items.
     */
    private int cPage;
    /**
     * Set when an update-message reply appended items and cleared by every load-more. If the
     * previous attempt added nothing, the same page is asked for again.
     */
    private boolean cSuccess;
    PlayHelp cPlayHelp;
    private ArrayList<SystemMsgList.IItem> cSystemListData;
    private ArrayList<UpdateMsgList.IItem> cUpdateListData;
    /**
     * Announcement cursor: 0 asks for the newest page, otherwise it holds the id of the last
     * announcement loaded from the network.
     */
    private int cPageId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login gets here. The prompt is hidden and the normal empty view
        // installed before the first load, so an empty reply shows the no-messages view instead of
        // the login prompt.
        if (requestCode == REQ_USER_LOGIN && resultCode == RESULT_OK) {
            View replaceUpdateMsgLogin = findViewById(R.id.replace_update_msg_login);
            replaceUpdateMsgLogin.setVisibility(View.GONE);
            View replaceNoUpdateMsg = findViewById(R.id.replace_no_update_msg);
            cListView.setEmptyView(replaceNoUpdateMsg);
            cListView.autoRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_refresh;
    }

    @Override
    protected void initView() {

    }

    boolean isReturn = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cPlayHelp.onDestroy();
    }

    @Override
    protected void initialize() {
        cPlayHelp = new PlayHelp(this);

        TextView actionBarTitle = (TextView) findViewById(com.selmeno.dlna.R.id.action_bar_title);
        View replaceNoUpdateMsg = findViewById(R.id.replace_no_update_msg);
        // All three placeholder views start hidden. Each mode then makes one of them the list's
        // empty view, or shows the login prompt.
        replaceNoUpdateMsg.setVisibility(View.GONE);
        View replaceUpdateMsgLogin = findViewById(R.id.replace_update_msg_login);
        replaceUpdateMsgLogin.setVisibility(View.GONE);
        View replaceNoSystemMsg = findViewById(R.id.replace_no_system_msg);
        replaceNoSystemMsg.setVisibility(View.GONE);
        cListView = (RefreshListView) findViewById(R.id.list_view_refresh);
        cHttp = MessageHttpManage.getInstance();
        Intent p = getIntent();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        PushModel pushModel = new PushModel(this, TTKVodConfig.getUserId());
        // Opening either list cancels every notification this app has shown, but the unread count
        // is cleared only for the kind being opened.
        clearNotification();
        if (p.getAction().equals(ACTION_MSG_UPDATE)) {
            pushModel.clearUnread(PushMessage.PUSH_TYPE_UPDATE_MSG);
            actionBarTitle.setText(R.string.update_message);
            // A transparent divider one pixel high separates rows without a visible line.
            cListView.setDivider(new ColorDrawable(0));
            cListView.setDividerHeight(1);
            cUpdateListData = new ArrayList<UpdateMsgList.IItem>();
            // The adapter's play button calls this with its row item as the tag and opens the
            // player through PlayHelp. A tap elsewhere on the row goes to
            // OnUpdateMsgItemClickListener instead.
            cAdapter = new UpdateMsgListAdapter(this, cUpdateListData) {
                @Override
                public void onClick(View v) {
                    UpdateMsgList.IItem itemData = (UpdateMsgList.IItem) v.getTag();
                    if (v.getId() == R.id.img_btn_play) {
                        MovieInfo movieInfo = new MovieInfo();
                        movieInfo.setId(itemData.getId());
                        movieInfo.setSource_name("网络");
                        movieInfo.setName(itemData.getName());
                        MoviePlayData.PlayData palyData = new MoviePlayData.PlayData();

                        palyData.setId(itemData.getSource_id());
                        // The play data carries only the source id and is flagged so the movie
                        // info gets requested.
                        palyData.setIsRequestMovieInfo(true);

                        Intent intent=new Intent(that,PlayVideoActivity.class);
                        intent.putExtra("movieInfo",movieInfo);
                        intent.putExtra("playData",palyData);
                        intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
                        cPlayHelp.startActivity(intent);
                    }
                }
            };
            cListView.setonRefreshListener(new OnUpdateMsgRefreshListener());
            cListView.setOnItemClickListener(new OnUpdateMsgItemClickListener());
            cListView.setAdapter(cAdapter);
            // Without a login the list is not refreshed here. onActivityResult starts the first
            // load once LoginActivity returns RESULT_OK.
            if (UserHelper.isLogin(this,false)) {
                cListView.setEmptyView(replaceNoUpdateMsg);
                cListView.autoRefresh();
            } else {
                View btnLogin = replaceUpdateMsgLogin.findViewById(R.id.label_btn_login);
                replaceUpdateMsgLogin.setVisibility(View.VISIBLE);
                btnLogin.setOnClickListener(new OnLoginClickListener());
            }
        } else if (p.getAction().equals(ACTION_MSG_SYSTEM)) {
            pushModel.clearUnread(PushMessage.PUSH_TYPE_SYSTEM_MSG);
            actionBarTitle.setText(R.string.system_message);
            int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
            cSystemListData = new ArrayList<SystemMsgList.IItem>();
            cAdapter = new SystemMsgListAdapter(this, cSystemListData);
            cListView.setDivider(new ColorDrawable(0));
            cListView.setDividerHeight(1);
            // Announcements need no login, so this mode sets its empty view and loads at once.
            cListView.setEmptyView(replaceNoSystemMsg);
            cListView.setonRefreshListener(new OnSystemMsgRefreshListener());
            cListView.setOnItemClickListener(new OnSystemMsgItemClickListener());
            cListView.setAdapter(cAdapter);
            cListView.autoRefresh();
        }
    }

    private void toWebBrowser(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void toMovieDetail(int id) {
        Intent intent = new Intent(this, MovieBaseActivity.class);
        intent.putExtra("movieId", id);
        startActivity(intent);
    }

    private void toTopicDetail(int id) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("topic_id", id);
        startActivity(intent);
    }

    private void clearNotification() {
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    private class OnSystemMsgRefreshListener implements RefreshListView.OnRefreshListener {

        private OnSystemMsgResponseListener cOnSystemMsgResponseListener = new OnSystemMsgResponseListener();

        @Override
        public void onRefresh() {
            // Resetting the cursor to 0 makes the response listener treat the reply as a first
            // page and drop the old rows.
            cHttp.requestAnnouncement(cPageId = 0, cOnSystemMsgResponseListener);
        }

        @Override
        public void onLeadMore() {
            // Continues from the id of the last announcement loaded from the network.
            cHttp.requestAnnouncement(cPageId, cOnSystemMsgResponseListener);
        }
    }

    private class OnSystemMsgResponseListener implements OnHttpResponseListener {

        @Override
        public void onSucces(Object response,boolean isCache) {
            SystemMsgList systemMsgList = (SystemMsgList) response;
            boolean changed = false;
            if (systemMsgList.getS() == 1) {
                // A cursor of 0 marks a reply to a refresh, which drops the old rows and ends the
                // refresh indicator. Any other value ends the load-more indicator and keeps the
                // rows.
                if (cPageId == 0) {
                    cSystemListData.clear();
                    changed = true;
                    cListView.onRefreshComplete();
                } else {
                    cListView.onLeadMoreComplete();
                }
                // A missing or empty data list means the end is reached. The footer says there is
                // no more and nothing is appended.
                if (systemMsgList.getD() == null || systemMsgList.getD().getData() == null || systemMsgList.getD().getData().size() == 0) {
                    cListView.setFooterText("没有更多了");
                } else {
                    List<SystemMsgList.IItem> listData = systemMsgList.getD().getData();
                    cSystemListData.addAll(listData);
                    // Cached replies leave the cursor alone, so after a cached first page the
                    // network reply still sees 0 and replaces it. When a network page ends with id
                    // 31, cPageId becomes 31 and the next load-more asks for pageid 31.
                    if(!isCache)
                        cPageId = listData.get(listData.size() - 1).getId();
                    changed = true;
                    cListView.setFooterText("加载更多");
                }
            } else {
                // Any status other than 1 is handled like a network failure.
                cListView.onRefreshFail();
            }
            // The adapter is notified only when rows were cleared or added.
            if (changed) {
                cAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String error) {
            cListView.onRefreshFail();
        }

        @Override
        public void onNetDisconnect() {
            cListView.onRefreshFail();
        }
    }

    private class OnSystemMsgItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SystemMsgList.IItem itemData = (SystemMsgList.IItem) parent.getAdapter().getItem(position);
            SystemMsgList.Content content = itemData.getContent();
            // Items without content do nothing on tap, and so does any type other than 2, 3 or 4.
            if (content != null) {
                // 2: web link, 3: movie, 4: topic
                if (itemData.getType() == 2) {
                    toWebBrowser(content.getLink());
                } else if (itemData.getType() == 3) {
                    toMovieDetail(content.getId());
                } else if (itemData.getType() == 4) {
                    toTopicDetail(content.getId());
                }
            }
        }
    }

    private class OnUpdateMsgRefreshListener implements RefreshListView.OnRefreshListener {

        private OnUpdateMsgResponseListener cOnUpdateMsgResponseListener = new OnUpdateMsgResponseListener();

        @Override
        public void onRefresh() {
            // Page 1 makes the response listener clear the list before appending.
            cHttp.requestUpdateMsg(cPage = 1, cOnUpdateMsgResponseListener);
        }

        @Override
        public void onLeadMore() {
            // Example: page 1 adds 20 items and sets cSuccess, so load-more asks for page 2. If
            // page 2 comes back empty or fails, cSuccess stays false and the next load-more asks
            // for page 2 again.
            if (cSuccess) {
                cPage += 1;
            }
            cSuccess = false;
            cHttp.requestUpdateMsg(cPage, cOnUpdateMsgResponseListener);
        }
    }

    private class OnUpdateMsgResponseListener implements OnHttpResponseListener {

        @Override
        public void onSucces(Object response, boolean isCache) {
            UpdateMsgList updateMsgList = (UpdateMsgList) response;
            boolean changed = false;
            if (updateMsgList.getS() == 1) {
                // Page 1 marks a reply to refresh, which drops the old rows; later pages only end
                // the load-more indicator.
                if (cPage == 1) {
                    cUpdateListData.clear();
                    changed = true;
                    cListView.onRefreshComplete();
                } else {
                    cListView.onLeadMoreComplete();
                }
                if (updateMsgList.getD() == null || updateMsgList.getD().getData() == null || updateMsgList.getD().getData().size() == 0) {
                    cListView.setFooterText("没有更多了");
                } else {
                    List<UpdateMsgList.IItem> listData = updateMsgList.getD().getData();
                    cUpdateListData.addAll(listData);
                    // Set for cached replies too, so a cached page counts as loaded when deciding
                    // the next page number.
                    cSuccess = true;
                    changed = true;
                    cListView.setFooterText("加载更多");
                }
            } else {
                cListView.onRefreshFail();
            }
            if (changed) {
                cAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String error) {
            cListView.onRefreshFail();
        }

        @Override
        public void onNetDisconnect() {
            cListView.onRefreshFail();
        }
    }

    private class OnUpdateMsgItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UpdateMsgList.IItem itemData = (UpdateMsgList.IItem) parent.getAdapter().getItem(position);
            // A row tap opens the movie by the item id, while the play button uses the source id
            // for playback.
            goMovieInfo(itemData.getId());
        }
    }

    private class OnLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyMessageActivity.this, LoginActivity.class);
            // Started for a result so onActivityResult can hide the prompt and load the list after
            // login.
            startActivityForResult(intent, REQ_USER_LOGIN);
        }
    }
}
