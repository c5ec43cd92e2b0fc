package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.History;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.entity.UserLvInfoData;
import com.lorvinex.entity.event.LoginEventMessage;
import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.sql.model.PushModel;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.download.MyCacheActivity2;
import com.lorvinex.ttkvod.fav.FavActivity;
import com.lorvinex.ttkvod.his.HistoryActivity;
import com.lorvinex.ttkvod.lv.LvInfoActivity;
import com.lorvinex.ttkvod.message.MyMessageActivity;
import com.lorvinex.ttkvod.setting.FeedbackActivity2;
import com.lorvinex.ttkvod.setting.HelpActivity;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.lorvinex.ttkvod.user.UserDataActivity;
import com.lorvinex.ttkvod.usercomment.UserCommentAcitivty;
import com.lorvinex.view.RoundImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is the user tab. It shows the login header, level, play history, favorites, downloads and
 * message badges. It reloads on resume and when shown, and listens for push, login and level
 * events.
 */
public class UserFragment extends BaseMainFragment {

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //头像
                case R.id.iv_head:
                    if (UserHelper.isLogin(baseActivity, false)) {
                        gotoSelfUserData();// 进入自己的用户资料界面
                    } else {
                        // 登录
                        Intent intent = new Intent(baseActivity, LoginActivity.class);
                        startActivityForResult(intent, REQCODE_LOGIN);
                    }
                    break;

                case R.id.levelLayout:
                    if (UserHelper.isLogin(baseActivity, true)){
                        baseActivity.goTargetActivity(LvInfoActivity.class);
                    }
                    break;
                case R.id.userHisLayout:
                    baseActivity.goTargetActivity(HistoryActivity.class);
                    break;
                case R.id.userCommentLayout:
                    gotoComment();
                    break;
                case R.id.userFavLayout:
                    baseActivity.goTargetActivity(FavActivity.class);
                    break;
                case R.id.downloadLayout:
                    UserFragment.this.startActivity(new Intent(getActivity(), MyCacheActivity2.class));
                    break;
                //更新消息
                case R.id.menu_update_msg:
                    goToUpdateMsg();
                    break;
                //系统消息
                case R.id.menu_system_msg:
                    goToSystemMsg();
                    break;
                case R.id.userReportLayout:
                    baseActivity.goTargetActivity(FeedbackActivity2.class);
                    break;
                case R.id.helpReportLayout:
                    baseActivity.goTargetActivity(HelpActivity.class);
                    break;
                case R.id.userSettingLayout:
                    baseActivity.goTargetActivity(SettingActivity.class);
                    break;
            }
        }
    };


    RoundImageView mHead;

    TextView mLoginStatus;

    ViewGroup userLoginLayout;

    ViewGroup userHisLayout;

    ViewGroup userFavLayout;

    ViewGroup userSettingLayout;

    ViewGroup userCommentLayout;

    ViewGroup downloadLayout;
    //最后一次点击时间
    long updateTime;

    TextView userFavNumText;

    TextView hisTitleText;

    TextView unLoginTitle;
    TextView downTitleText;

    private static final int REQCODE_LOGIN = 1;
    private static final int REQCODE_USER_DATA = 2;

    public static final String IS_FAV_CHANGE = "IS_FAV_CHANGE";
    //未读评论
    TextView commCount;
    //更新消息数量
    TextView cUpdateMsgDot;
    //系统消息标示
    TextView cSystemMsgDot;
    //更新消息布局
    ViewGroup cUpdateMsgLayout;
    //系统消息布局
    ViewGroup cSystemMsgLayout;

    TextView chatMsgCount;
    ViewGroup helpReportLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initialize() {
    }

    @Subscribe
    public void onEvent(PushMessage event) {
        // The type numbers match the pushModel.get keys read in initData: 1 for comments, 2 for
        // update, 3 for system and 5 for chat messages. Only type 1 sets text regardless of count.
        if (event.getType() == PushMessage.PUSH_TYPE_MOVIE_COMMENT) {
            if (commCount != null) {
                commCount.setText("有" + event.getUnreadNum() + "条新评论");
                commCount.setTextColor(getResources().getColor(R.color.home_tab_selected));
                commCount.setVisibility(View.VISIBLE);
            }
        } else if (event.getType() == PushMessage.PUSH_TYPE_UPDATE_MSG) {
            if (cUpdateMsgDot != null) {
                // A zero count leaves the badge as it was. Only initData hides a badge.
                if (event.getUnreadNum() > 0) {
                    cUpdateMsgDot.setText(String.valueOf(event.getUnreadNum()));
                    cUpdateMsgDot.setVisibility(View.VISIBLE);
                }
            }
        } else if (event.getType() == PushMessage.PUSH_TYPE_SYSTEM_MSG) {
            if (cSystemMsgDot != null) {
                if (event.getUnreadNum() > 0) {
                    cSystemMsgDot.setText(String.valueOf(event.getUnreadNum()));
                    cSystemMsgDot.setVisibility(View.VISIBLE);
                }
            }
        } else if (event.getType() == PushMessage.PUSH_SERVER_CHAT) {
            if (chatMsgCount != null) {
                if (event.getUnreadNum() > 0) {
                    chatMsgCount.setText(String.valueOf(event.getUnreadNum()));
                    chatMsgCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initView() {
        userLoginLayout = (ViewGroup)findViewById(R.id.userLoginLayout);
        userHisLayout = (ViewGroup) findViewById(R.id.userHisLayout);
        userFavLayout = (ViewGroup) findViewById(R.id.userFavLayout);
        userSettingLayout = (ViewGroup) findViewById(R.id.userSettingLayout);
        userCommentLayout = (ViewGroup)findViewById(R.id.userCommentLayout);
        downloadLayout = (ViewGroup)findViewById(R.id.downloadLayout);
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        hisTitleText = (TextView) findViewById(R.id.hisTitleText);
        userFavNumText = (TextView) findViewById(R.id.userFavNumText);
        downTitleText = (TextView) findViewById(R.id.downTitleText);
        unLoginTitle = (TextView) findViewById(R.id.unLoginTitle);
        helpReportLayout = (ViewGroup) findViewById(R.id.helpReportLayout);
        chatMsgCount = (TextView) findViewById(R.id.chatMsgCount);
        levelLayout = (ViewGroup)findViewById(R.id.levelLayout);
        userLvLayout = findViewById(R.id.userLvLayout);
        lvLayout = (ViewGroup) findViewById(R.id.lvLayout);
        userLvText = (TextView) findViewById(R.id.userLvText);
        lvNumText = (TextView) findViewById(R.id.lvNumText);

        baseActivity.getScreenWidth();

        cUpdateMsgLayout = (ViewGroup) findViewById(R.id.menu_update_msg);
        cSystemMsgLayout = (ViewGroup) findViewById(R.id.menu_system_msg);
        cUpdateMsgDot = (TextView) findViewById(R.id.updateMsgCount);
        cUpdateMsgDot.setVisibility(View.GONE);
        cSystemMsgDot = (TextView) findViewById(R.id.systemMsgCount);
        cSystemMsgDot.setVisibility(View.GONE);

        mHead = (RoundImageView) findViewById(R.id.iv_head);
        mLoginStatus = (TextView) findViewById(R.id.tv_login_status);
        commCount = (TextView) findViewById(R.id.commCount);
        mHead.setOnClickListener(mOnClickListener);
        userSettingLayout.setOnClickListener(mOnClickListener);
        userFavLayout.setOnClickListener(mOnClickListener);
        userHisLayout.setOnClickListener(mOnClickListener);
        userCommentLayout.setOnClickListener(mOnClickListener);
        downloadLayout.setOnClickListener(mOnClickListener);
        cUpdateMsgLayout.setOnClickListener(mOnClickListener);
        cSystemMsgLayout.setOnClickListener(mOnClickListener);
        levelLayout.setOnClickListener(mOnClickListener);
        findViewById(R.id.userReportLayout).setOnClickListener(mOnClickListener);
        helpReportLayout.setOnClickListener(mOnClickListener);

        lvText = (TextView) findViewById(R.id.lvText);
        refreshLoginUserDataUI();

        // Registration comes after every field is bound and the header is filled, so handlers
        // never see views unset by initView. It pairs with the unregister in onDestroyView, once
        // per view lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // This can run before initView has bound the views. The try blocks in initData catch the
        // resulting exceptions. It runs on each show as well as in onResume, so counts refresh on
        // tab switches too.
        if (menuVisible) {
            initData();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public void initData() {
        // If favNum throws, checkHis and checkDownLoad are skipped for this pass. The badge block
        // below has its own try, so it still runs.
        try {
            //重新获取收藏数量
            favNum();
            //最后播放
            checkHis();
            //下载状态
            checkDownLoad();
        } catch (Exception ex) {

        }

        try {
            PushModel pushModel = new PushModel(baseActivity, TTKVodConfig.getUserId());
            PushMessage thisMsg = pushModel.get(PushMessage.PUSH_TYPE_MOVIE_COMMENT);
            // The comment line is always visible. The unread count wins, otherwise the text
            // depends on login state.
            if (thisMsg != null && (thisMsg.getUnreadNum() > 0)) {
                commCount.setText("有" + thisMsg.getUnreadNum() + "条新评论");
                commCount.setTextColor(getResources().getColor(R.color.home_tab_selected));
                commCount.setVisibility(View.VISIBLE);
            } else {
                if (UserHelper.isLogin(baseActivity, false)) {
                    commCount.setVisibility(View.VISIBLE);
                    commCount.setText("暂无评论");
                    commCount.setTextColor(getResources().getColor(R.color.text_shallow_content));
                } else {
                    commCount.setVisibility(View.VISIBLE);
                    commCount.setText("登录查看评论");
                    commCount.setTextColor(getResources().getColor(R.color.text_shallow_content));
                }
            }

            PushMessage updateMsg = pushModel.get(PushMessage.PUSH_TYPE_UPDATE_MSG);
            if (updateMsg != null && updateMsg.getUnreadNum() > 0) {
                cUpdateMsgDot.setVisibility(View.VISIBLE);
                cUpdateMsgDot.setText(String.valueOf(updateMsg.getUnreadNum()));
            } else {
                cUpdateMsgDot.setVisibility(View.GONE);
            }

            PushMessage systemMsg = pushModel.get(PushMessage.PUSH_TYPE_SYSTEM_MSG);
            if (systemMsg != null && systemMsg.getUnreadNum() > 0) {
                cSystemMsgDot.setVisibility(View.VISIBLE);
                cSystemMsgDot.setText(String.valueOf(systemMsg.getUnreadNum()));
            } else {
                cSystemMsgDot.setVisibility(View.GONE);
            }

            PushMessage chatMessage = pushModel.get(PushMessage.PUSH_SERVER_CHAT);
            if (chatMessage != null && chatMessage.getUnreadNum() > 0) {
                chatMsgCount.setVisibility(View.VISIBLE);
                chatMsgCount.setText(String.valueOf(chatMessage.getUnreadNum()));
            } else {
                chatMsgCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops events from reaching the released
        // views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(LoginEventMessage event) {
        refreshLoginUserDataUI();
    }

    private void refreshLoginUserDataUI() {
        if (UserHelper.isLogin(baseActivity, false)) {
            TTKAccount info = TTKVodConfig.getLoginAccount();
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(R.drawable.ic_empty_user_header);
            builder.showImageOnFail(R.drawable.ic_empty_user_header);
            builder.showImageForEmptyUri(R.drawable.ic_empty_user_header);
            builder.showImageOnLoading(R.drawable.ic_empty_user_header);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);

            // String concatenation turns a null avatar into the text "null" rather than passing a
            // null URI. Memory and disk caching keep the head image from reloading on each
            // refresh.
            ImageLoader.getInstance().displayImage("" + info.getAvatar(), mHead, builder.build());
            mLoginStatus.setText(info.getNickname());
            unLoginTitle.setVisibility(View.GONE);
            userLvLayout.setVisibility(View.VISIBLE);
            lvLayout.setVisibility(View.VISIBLE);
            lvText.setText("LV" + info.getLevel());
        } else {
            mHead.setImageResource(R.drawable.ic_empty_user_header);
            mLoginStatus.setText("点击登录");
            unLoginTitle.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the level row's space in the header so the layout does not shift on
            // logout. lvLayout is removed entirely.
            userLvLayout.setVisibility(View.INVISIBLE);
            lvLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the header refreshes even when the login or profile
        // screen was cancelled.
        switch (requestCode) {
            case REQCODE_LOGIN:
                // 登录返回
                refreshLoginUserDataUI();
                break;
            case REQCODE_USER_DATA:
                refreshLoginUserDataUI();
                break;
        }
    }

    /**   评论    **/
    private void gotoComment() {
        if (UserHelper.isLogin(baseActivity,true)) {
            baseActivity.goTargetActivity(UserCommentAcitivty.class);
        }
    }

    /**
     * 更新消息
     */
    private void goToUpdateMsg() {
        // updateTime is shared with goToSystemMsg, so a tap on either message entry within 2000 ms
        // of the last accepted tap on either one is ignored. It starts at 0, so the first tap
        // always passes.
        if (System.currentTimeMillis() - updateTime >= 2000) {
            updateTime = System.currentTimeMillis();
            Intent intent = new Intent(baseActivity, MyMessageActivity.class);
            intent.setAction("action_msg_update");
            startActivity(intent);
        }
    }

    /**
     * 系统消息
     */
    private void goToSystemMsg() {
        if (System.currentTimeMillis() - updateTime >= 2000) {
            updateTime = System.currentTimeMillis();
            Intent intent = new Intent(baseActivity, MyMessageActivity.class);
            intent.setAction("action_msg_system");
            startActivity(intent);
        }
    }
    /**
     * 进入自己的用户资料界面
     */
    private void gotoSelfUserData() {
        Intent intent = new Intent(baseActivity, UserDataActivity.class);
        // The profile screen is opened with the logged-in user's own id, and the header is
        // refreshed when it returns.
        intent.putExtra("user_id", TTKVodConfig.getUserId());
        startActivityForResult(intent, REQCODE_USER_DATA);
    }

    //检测播放记录
    private void checkHis() {
        HistoryModel hismodel = new HistoryModel(baseActivity, TTKVodConfig.getUserId());
        History his = hismodel.selectLast();
        if (his == null) {
            hisTitleText.setText("暂无播放记录");
        } else {
            hisTitleText.setText(his.getMovie_name() + " " +his.getSource_name());
        }
    }
    /**
     * 收藏是否变动，true需要更新
     */
    public static void saveIsFavChange() {
        // This marks favorites as changed for the current user, so the next favNum call refetches
        // the counts.
        TTKVodConfig.setBooleanByKey(IS_FAV_CHANGE + TTKVodConfig.getUserId(), true);
    }

    public static void removeIsFavChange() {
        TTKVodConfig.setBooleanByKey(IS_FAV_CHANGE + TTKVodConfig.getUserId(), false);
    }

    /**
     * true需要更新
     */
    public static boolean getFavChangeStatus() {
        // The default is true, so a user id with no stored flag fetches on first view. The key is
        // IS_FAV_CHANGE plus the current user id, so each account keeps its own flag.
        return TTKVodConfig.getBooleanByKey(IS_FAV_CHANGE + TTKVodConfig.getUserId(), true);
    }

    TextView lvText;

    TextView userLvText;

    TextView lvNumText;

    View userLvLayout;

    ViewGroup levelLayout;

    ViewGroup rootLayout;

    ViewGroup lvLayout;
    /**
     * 收藏数量
     */
    public void favNum() {
        // Logged-out users get a prompt instead of a request, and the level row is hidden here as
        // well as in the header refresh.
        if (!UserHelper.isLogin(baseActivity, false)) {
            userFavNumText.setText("登录接收更新消息");
            userLvLayout.setVisibility(View.INVISIBLE);
        } else {
            // When the flag is false, nothing is fetched and the fav, level and growth texts keep
            // whatever they last showed.
            if(getFavChangeStatus()){
                UserHttpManager.getInstance().getUserLvInfo(new OnHttpResponseListener() {
                    @Override
                    public void onSucces(Object response, boolean isCache) {
                        UserLvInfoData result = (UserLvInfoData) response;
                        // This calls the handler directly rather than posting to EventBus. The fav
                        // count and level texts update from this callback, and the change flag is
                        // cleared there only when s is 1 and d is set. Any other result leaves the
                        // flag true, so the next initData fetches again.
                        UserFragment.this.onEvent(result);
                        // A null payload skips the account update. The handler above has already
                        // shown "0个收藏".
                        if (result.getD() == null) {
                            return;
                        }
                        TTKAccount info = TTKVodConfig.getLoginAccount();
                        // The level is saved to the stored account, but lvText only changes on the
                        // next refreshLoginUserDataUI.
                        info.setLevel(result.getD().getLevel());
                        info.setGrowth(result.getD().getGrowth_value());
                        TTKVodConfig.setLoginAccount(info);
                    }
                    @Override
                    public void onError(String err) {

                    }

                    @Override
                    public void onNetDisconnect() {

                    }
                });
            }
        }
    }

    /**
     * 收藏等级
     */
    @Subscribe
    public void onEvent(UserLvInfoData event) {
        if (event.getS() == 1 && event.getD() != null) {
            userFavNumText.setText(event.getD().getFav_num() + "个收藏");

            userLvText.setText("Lv." + event.getD().getLevel());
            lvNumText.setText("今日已成长" + event.getD().getToday_growth_value());

            removeIsFavChange();
        }else{
            userFavNumText.setText("0个收藏");
        }
    }

    //检测下载状态
    public void checkDownLoad() {
        DownLoadModel downLoadModel = new DownLoadModel(baseActivity);
        List<Download> downloadList = downLoadModel.findAllDownload();
        if (downloadList == null || downloadList.size() == 0) {
            downTitleText.setText("添加缓存无网也能看");
            downTitleText.setTextColor(getResources().getColor(R.color.text_shallow_content));
        } else {
            boolean isHaveDowning = false;
            int whtchSize = 0;
            int completeSize = 0;
            for (Download download : downloadList) {
                // States 1, 2 and 6 count as in progress and 3, 4 and 5 as complete. Any other
                // state counts toward neither.
                switch (download.getState()) {
                    case DownLoadModel.DOWNLOAD_STATE_WAITING:
                    case DownLoadModel.DOWNLOAD_STATE_DOWNLOADING:
                    case DownLoadModel.DOWNLOAD_STATE_PREPARE:
                        isHaveDowning = true;
                        break;
                    case DownLoadModel.DOWNLOAD_STATE_STOP:
                    case DownLoadModel.DOWNLOAD_STATE_ERROR:
                    case DownLoadModel.DOWNLOAD_STATE_COMPLETE:
                        completeSize++;
                        break;
                }
                // This check runs outside the switch, so an unwatched state-5 item adds to both
                // whtchSize and completeSize.
                if ((download.isWatch() == 0) && (download.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE)){
                    whtchSize++;
                }
            }
            // The precedence is: any item in progress, then unwatched items, then the complete
            // count. For example, states {3, 5 unwatched, 5 watched} give "1个未看", states {3, 4}
            // give "2个缓存", and {1, 5 unwatched} gives "正在缓存".
            if (isHaveDowning) {
                downTitleText.setText("正在缓存");
                downTitleText.setTextColor(getResources().getColor(R.color.text_shallow_content));
            } else {
                if (whtchSize > 0) {
                    downTitleText.setText(whtchSize + "个未看");
                    downTitleText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                } else {
                    downTitleText.setText(completeSize + "个缓存");
                    downTitleText.setTextColor(getResources().getColor(R.color.text_shallow_content));
                }
            }
        }
    }}
