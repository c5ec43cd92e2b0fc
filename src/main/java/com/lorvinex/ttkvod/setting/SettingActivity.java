/*
 * Settings screen that loads stored toggles into check boxes and writes each change back to
 * TTKVodConfig under the key constants below. It also clears the cache, chooses the cache path and
 * opens user and info screens. initView finds the views, attaches click handlers, calls initSet to
 * fill the boxes and path label, starts a background size count and registers on EventBus;
 * onDestroy unregisters. initSet runs again whenever an SD-card status event rebuilds the path
 * picker. ClearAsyncTask starts from the confirm dialog, and from setFileSize once the size passes
 * a threshold.
 */
package com.lorvinex.ttkvod.setting;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.event.ChangeCachePathEventMessage;
import com.lorvinex.entity.event.SdcardStatusEventMessage;
import com.lorvinex.file.RootFile;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.info.ParseWebView;
import com.lorvinex.ttkvod.user.EditUserDataActivity;
import com.lorvinex.ttkvod.user.UserDataActivity;
import com.lorvinex.view.SelectCachePathView;
import com.lorvinex.view.TextDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity {
    public static final String WIFI_CACHE = "wifiCache";// 未WIFI环境缓存视频
    public static final String WIFI_DOWN = "wifiDown";// WIFI下自动下载
    public static final String WIFI_PLAY = "wifiPlay";//未wifi环境播放视频
    public static final String WIFI_CACHE_NUM = "wifiDownNum";// 未wifi环境播放视频的次数

    public static final String AUTO_CLEAR = "autoClear";// 自动清理缓存
    public static final String PUSH_ENABLE = "push_enable"; // 推送开关

    RelativeLayout aboutLayout, feedBackLayout, updatePwdLayout, clearCacheLayout, cachePathLayout, cSwitchPushLayout;
    CheckBox isWIFICacheBox, isWIFIPlayBox, isWIFIAutoDownBox, isAutoClear, isPushBox;
    TextView fileSize, cachePath, cPushOpenTip;
    SelectCachePathView mSelectCachePathView;
    ImageView cacheArrow;
    ImageLoader mImageLoader;
    View userCenterLayout;
    /**
     * Tap counter for the hidden wifiDownLayout gesture; a timer set on the first counted tap
     * resets it to 0 after 5 seconds.
     */
    int index = 0;
    /**
     * One handler shared by every row wired in initView; it dispatches on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userCenterLayout:
                    // Runs only for a logged-in user: opens the profile screen for the current
                    // user id with request code 292.
                    if (UserHelper.isLogin(that, true)) {
                        Intent userIntent = new Intent(that, UserDataActivity.class);
                        userIntent.putExtra("user_id", TTKVodConfig.getUserId());
                        startActivityForResult(userIntent, 292);
                    }
                    break;
                case R.id.updatePwdLayout:
                    Intent intent = new Intent(SettingActivity.this, EditUserDataActivity.class);
                    // edit_type 2 goes to EditUserDataActivity; initSet shows this row only when a
                    // login of type 0 is found.
                    intent.putExtra("edit_type", 2);
                    startActivity(intent);
                    break;
                case R.id.clearCacheLayout:// （清除缓存）
                    TextDialog textDialog=new TextDialog.Builder(SettingActivity.this)
                            .setTitle("提示")
                            .setMessage("确定要清空缓存吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only on confirm: ParseWebView load first, then the disk
                                    // clear on a worker thread, whose result refreshes the size
                                    // label.
                                    ParseWebView.getInstance(that).load();
                                    new ClearAsyncTask().execute();
                                }
                            })
                            .create();
                    textDialog.show();
                    break;
                case R.id.cachePathLayout:
                    // Toggles the path picker; the arrow rotates to 90 degrees when the picker
                    // opens and back to 0 when it closes, matching the 0 set by initSet.
                    if(mSelectCachePathView.getVisibility() != View.VISIBLE){
                        mSelectCachePathView.setVisibility(View.VISIBLE);
                        arrowTurnLeft();
                    }else{
                        mSelectCachePathView.setVisibility(View.GONE);
                        arrowTurnRight();
                    }
                    break;
                case R.id.aboutLayout:// 关于
                    goTargetActivity(AboutActivity.class);
                    break;
                case R.id.feedBackLayout:// 意见反馈
                    goTargetActivity(FeedbackActivity2.class);
                    break;
            }
        }
    };

    /**
     * One listener for all five boxes: it maps the box id to its key, runs any side effect, then
     * stores isChecked under that key.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stays empty for any id not listed below, so such a box stores nothing.
            String action = "";
            switch (buttonView.getId()) {
                case R.id.isWIFICacheBox:
                    action = WIFI_CACHE;
                    //未wifi环境缓存
                    checkVideoDownState(isChecked);
                    break;
                case R.id.isWIFIPlayBox:
                    action = WIFI_PLAY;
                    if(!isChecked){
                        // Turning off play without Wi-Fi resets the counter stored under
                        // WIFI_CACHE_NUM to 0.
                        TTKVodConfig.setIntByKey(WIFI_CACHE_NUM, 0);
                    }
                    break;
                case R.id.isWIFIAutoDownBox:
                    action = WIFI_DOWN;
                    break;
                case R.id.switch_push:
                    action = PUSH_ENABLE;
                    if(!isChecked){
                        // Turning push off cancels every notification the app has shown; the tip
                        // row then follows the box state.
                        clearNotification();
                    }
                    updatePushOpenTipVisibility();
                    break;
                case R.id.isAutoClear:
                    action = AUTO_CLEAR;
                    break;
            }

            if (!action.equals("")) {
                TTKVodConfig.setBooleanByKey(action, isChecked);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initialize() {
        mImageLoader = ImageLoader.getInstance();

        findViewById(R.id.wifiDownLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这两个账号在5秒内点击5次可关闭广告
                if (TTKVodConfig.getUserId() == 221890 || TTKVodConfig.getUserId() == 1109032) {
                    // Only the first tap of a run schedules the reset, so taps count within 5000
                    // ms of it. For example, taps at 0, 1, 2, 3 and 4 s reach 5 and turn ads off,
                    // and the counter drops back to 0 at 5 s.
                    if (index == 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                index = 0;
                            }
                        }, 5000);
                    }
                    index++;
                    // From the fifth tap on, each tap sets isShowAd false again and repeats the
                    // message until the timer resets index.
                    if (index >= 5) {
                        TTKVodConfig.isShowAd = false;
                        showMsg("no ad show");
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clearCacheLayout);
        updatePwdLayout = (RelativeLayout) findViewById(R.id.updatePwdLayout);
        cachePathLayout = (RelativeLayout) findViewById(R.id.cachePathLayout);
        feedBackLayout = (RelativeLayout) findViewById(R.id.feedBackLayout);
        cSwitchPushLayout = (RelativeLayout) findViewById(R.id.switch_push_layout);
        cPushOpenTip = (TextView) findViewById(R.id.switch_push_open_tip);
        fileSize = (TextView) findViewById(R.id.fileSize);
        userCenterLayout = findViewById(R.id.userCenterLayout);

        isWIFICacheBox = (CheckBox) findViewById(R.id.isWIFICacheBox);
        isWIFIPlayBox = (CheckBox) findViewById(R.id.isWIFIPlayBox);
        isWIFIAutoDownBox = (CheckBox) findViewById(R.id.isWIFIAutoDownBox);
        isAutoClear = (CheckBox) findViewById(R.id.isAutoClear);
        isPushBox = (CheckBox) findViewById(R.id.switch_push);
        mSelectCachePathView = (SelectCachePathView) findViewById(R.id.view_select_path);
        cachePath = (TextView) findViewById(R.id.tv_cacht_path);
        cacheArrow = (ImageView) findViewById(R.id.iv_cache_path_arrow);

        aboutLayout.setOnClickListener(mOnClickListener);
        clearCacheLayout.setOnClickListener(mOnClickListener);
        updatePwdLayout.setOnClickListener(mOnClickListener);
        cachePathLayout.setOnClickListener(mOnClickListener);
        feedBackLayout.setOnClickListener(mOnClickListener);
        userCenterLayout.setOnClickListener(mOnClickListener);
        feedBackLayout.setVisibility(View.GONE);
        // initSet must come after all the findViewById calls above, since it touches the boxes,
        // labels and picker.
        initSet();
        setFileSize();

        // This registration is what delivers onSdcardStatusEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onSdcardStatusEvent(SdcardStatusEventMessage eventMessage) {
        // Swaps the path picker for a new instance at the same child index with the same layout
        // params, then reruns initSet to attach its select listener and recompute the path label.
        // The click handler reads the mSelectCachePathView field, so it then works on the new
        // picker.
        ViewGroup parent = (ViewGroup) mSelectCachePathView.getParent();
        int     index  = parent.indexOfChild(mSelectCachePathView);
        ViewGroup.LayoutParams params = mSelectCachePathView.getLayoutParams();
        parent.removeViewAt(index);
        mSelectCachePathView = new SelectCachePathView(this);
        mSelectCachePathView.setLayoutParams(params);
        parent.addView(mSelectCachePathView, index);
        initSet();
    }


    private void updatePushOpenTipVisibility() {
        if (isPushBox.isChecked()) {
            cPushOpenTip.setVisibility(View.VISIBLE);
        } else {
            cPushOpenTip.setVisibility(View.GONE);
        }
    }

    /**
     * Called from initView and after each SD-card status event. On the first call the change
     * listener is not attached yet, so setChecked stores nothing. On later calls the boxes already
     * have it, so a box whose state changes also runs its side effects, such as stopping downloads
     * or cancelling notifications.
     */
    public void initSet() {
        isWIFICacheBox.setChecked(isUnWIFICache());
        // When a key was never stored, play without Wi-Fi, auto clear and push default to true;
        // the Wi-Fi cache and auto-download defaults come from the static getters below.
        isWIFIPlayBox.setChecked(TTKVodConfig.getBooleanByKey(WIFI_PLAY, true));
        isWIFIAutoDownBox.setChecked(isWIFIAutoDown());
        isAutoClear.setChecked(TTKVodConfig.getBooleanByKey(AUTO_CLEAR, true));
        isPushBox.setChecked(TTKVodConfig.getBooleanByKey(PUSH_ENABLE, true));
        updatePushOpenTipVisibility();
        isWIFICacheBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        isWIFIPlayBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        isWIFIAutoDownBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        isAutoClear.setOnCheckedChangeListener(mOnCheckedChangeListener);
        isPushBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        cacheArrow.setRotation(0);
        // The password row shows only for a logged-in user whose login type is 0.
        if(UserHelper.isLogin(this, false) && TTKVodConfig.getLoginType() == 0){
            updatePwdLayout.setVisibility(View.VISIBLE);
        }else{
            updatePwdLayout.setVisibility(View.GONE);
        }

        mSelectCachePathView.setSelectListener(new SelectCachePathView.OnSelectListener() {
            @Override
            public void onSelect(int type) {
                // Type 2 selects the SD card and type 1 phone memory; any other type leaves the
                // stored choice as it is but still restarts the service.
                if(type == 2){
                    cachePath.setText("SD卡");
                    TTKVodConfig.setCacheVideoRemovedSD(true);
                }else if(type == 1) {
                    cachePath.setText("手机内存");
                    TTKVodConfig.setCacheVideoRemovedSD(false);
                }
                // Stops and restarts DownloadVideoService, then posts
                // ChangeCachePathEventMessage(true) on mHandler 100 ms later.
                Intent stopIntent = new Intent(SettingActivity.this, DownloadVideoService.class);
                stopService(stopIntent);
                Intent intent = new Intent(SettingActivity.this, DownloadVideoService.class);
                startService(intent);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ChangeCachePathEventMessage(true));
                    }
                }, 100);
            }
        });

        // With no removable storage path, the stored SD choice is forced to false; otherwise the
        // label follows the stored choice.
        String removedSDPath = RootFile.getStoragePath(true);
        if(TextUtils.isEmpty(removedSDPath)){
            TTKVodConfig.setCacheVideoRemovedSD(false);
            cachePath.setText("手机内存");
        }else if(TTKVodConfig.isCacheVideoRemovedSD()){
            cachePath.setText("SD卡");
        }else {
            cachePath.setText("手机内存");
        }
        // Starting hidden keeps the picker in step with the arrow rotation reset to 0 above.
        mSelectCachePathView.setVisibility(View.GONE);
    }

    public void setFileSize() {
        // Counts the cache folder off the main thread, then updates the label on the UI thread.
        // When the count reaches 102400000 and auto clear is on (default true), it starts
        // ClearAsyncTask, whose onPostExecute counts again and rewrites the label.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long size = RootFile.getFileObj().getFolderSize(null);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileSize.setText(RootFile.getFormatSize(size));
                        if(size >= 102400000L && TTKVodConfig.getBooleanByKey(AUTO_CLEAR, true)){
                            new ClearAsyncTask().execute();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * These static getters read TTKVodConfig directly, so they need no activity instance; the
     * stored defaults are false here and true in isWIFIAutoDown.
     */
    public static boolean isUnWIFICache() {
        return TTKVodConfig.getBooleanByKey(WIFI_CACHE, false);
    }

    public static boolean isWIFIAutoDown() {
        return TTKVodConfig.getBooleanByKey(WIFI_DOWN, true);
    }

    private void arrowTurnLeft(){
        ObjectAnimator animator =ObjectAnimator.ofFloat(cacheArrow,"rotation",0,90);
        animator.setDuration(100).start();
    }

    private void arrowTurnRight(){
        ObjectAnimator animator =ObjectAnimator.ofFloat(cacheArrow,"rotation",90,0);
        animator.setDuration(100).start();
    }

    private void checkVideoDownState(boolean isWifiCache){
        boolean isWifi = CheckNetState.isWifi(this);
        // Acts only when the box has just been turned off and the device is not on Wi-Fi; on
        // Wi-Fi, or with the box on, downloads keep running.
        if(!isWifiCache && !isWifi){
            Intent intent = new Intent(this, DownloadVideoService.class);
            intent.setAction("com.lanfanqie.video.stop_all_download_task");
            startService(intent);
        }
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 取消所有的通知代码
        notificationManager.cancelAll();
    }
    /**
     * Clears the image loader's disk cache and deletes the folder at RootFile.getXyCacheFiles on a
     * worker thread, then recounts the folder size and shows it on the UI thread in onPostExecute.
     */
    class ClearAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            long size = RootFile.getFileObj().getFolderSize(null);
            fileSize.setText(RootFile.getFormatSize(size));
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mImageLoader.clearDiskCache();
            RootFile.getFileObj();
            RootFile.deleteFolderFile(RootFile.getXyCacheFiles().getPath(), true);
            return null;
        }

    }
}
