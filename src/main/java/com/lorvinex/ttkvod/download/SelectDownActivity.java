/*
 * Lets the user pick episodes of one movie and a quality, then queues them as download tasks.
 * onCreate reads the movie and its play data from the launching intent and embeds a
 * SelectDownFragment, which owns the episode list and the selection. The fragment calls back
 * onSelect so the select-all and download buttons follow the selection count. The quality picked
 * from the drop-down is held in mSource and copied into each Download built when the user
 * confirms. Starting a download needs a non-empty selection and enough free storage, and asks
 * first when caching off Wi-Fi is not allowed and the device is not on Wi-Fi.
 */
package com.lorvinex.ttkvod.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData.PlayData;
import com.lorvinex.file.RootFile;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.interfaces.SelectVideoListener;
import com.lorvinex.ttkvod.info.IntentPlayData;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectDownActivity extends BaseActivity implements View.OnClickListener, SelectVideoListener {
    /**
     * Created bare in initialize and replaced in onCreate by one built from the intent's data when
     * movieInfo is present; every selection call goes to whichever instance this holds.
     */
    private SelectDownFragment mSelectDownFragment;

    private RelativeLayout mSelectSourceLayout;
    private TextView mSourceName;
    private ImageView mSourceImage;
    private RelativeLayout mContentView;
    private View mSourceListView;
    private TextView mSourceUHD;
    private TextView mSourceHD;
    private TextView mSourceF;
    private Button mSelectAllBtn;

    private Button mStartDownBtn;
    /**
     * Quality code for new downloads: 1 for the HD entry, 2 for the F entry, 3 for the UHD entry.
     * It starts at 1 to match the HD entry highlighted in onCreate.
     */
    private int mSource = 1;
    private MovieInfo movieInfo;
    private IntentPlayData intentPlayData;

    /**
     * Entry highlighted in the drop-down, kept so changeSource can restore the previous entry's
     * color; null until the first call.
     */
    private TextView mCurrentSourceView;


    /**
     * Request code handled in onActivityResult, where the fragment is rebuilt.
     */
    private static final int RECODE_GOTO_DOWNLOAD = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_down;
    }

    @Override
    protected void initialize() {
        mSelectDownFragment = new SelectDownFragment();
    }

    @Override
    protected void initView() {
        mSelectSourceLayout = (RelativeLayout) findViewById(R.id.group_select_source);
        mSourceName = (TextView) findViewById(R.id.tv_source_type);
        mSourceImage = (ImageView) findViewById(R.id.iv_state_icon);
        mContentView = (RelativeLayout) findViewById(R.id.fragmentcContent);
        mSourceListView = findViewById(R.id.group_source_list);
        mSourceUHD = (TextView) findViewById(R.id.tv_UHD);
        mSourceHD = (TextView) findViewById(R.id.tv_HD);
        mSourceF = (TextView) findViewById(R.id.tv_F);
        mSelectAllBtn = (Button) findViewById(R.id.btn_all_select);
        mStartDownBtn = (Button) findViewById(R.id.btn_start_download);

        mSelectSourceLayout.setOnClickListener(this);
        mSourceUHD.setOnClickListener(this);
        mSourceHD.setOnClickListener(this);
        mSourceF.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        mStartDownBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The code below relies on the views being bound once super.onCreate returns, since
        // mContentView and mSourceHD are used next.
        super.onCreate(savedInstanceState);
        // Missing extras read as null, and a missing playing id reads as -1.
        intentPlayData = (IntentPlayData) getIntent().getSerializableExtra("playDatas");
        movieInfo = (MovieInfo) getIntent().getSerializableExtra("movieInfo");
        int playingId = getIntent().getIntExtra("playData_id", -1);
        // Without movie info no fragment is added and the quality label is never set.
        if (movieInfo != null) {
            // Passes 0 as the playing number, so the fragment preselects by id only.
            mSelectDownFragment = SelectDownFragment.newIntences(movieInfo, playingId, 0,intentPlayData);
            getSupportFragmentManager().beginTransaction()
                    .add(mContentView.getId(), mSelectDownFragment)
                    .commit();
            changeSource(mSourceHD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RECODE_GOTO_DOWNLOAD:
                // Deferred through post and built from the stored movieInfo and intentPlayData
                // with no playing id or number, so the new fragment reloads download states and
                // starts with nothing preselected.
                post(new Runnable() {

                    @Override
                    public void run() {
                        mSelectDownFragment = new SelectDownFragment();
                        Bundle datas = new Bundle();
                        datas.putSerializable("movie_info", movieInfo);
                        datas.putSerializable("play_datas", intentPlayData);
                        mSelectDownFragment.setArguments(datas);

                        getSupportFragmentManager().beginTransaction()
                                .replace(mContentView.getId(), mSelectDownFragment)
                                .commit();
                    }
                });
                break;
        }
    }


    /**
     * Callers set mSource first, because the label comes from mSource and not from the view passed
     * in. E.g. tapping the UHD entry sets mSource to 3, so the label becomes the UHD string and
     * that entry takes the selected color.
     */
    private void changeSource(TextView view) {
        mSourceListView.setVisibility(View.GONE);
        if (mCurrentSourceView != null) {
            mCurrentSourceView.setTextColor(getResources().getColor(R.color.text_deep_content));
        }
        view.setTextColor(getResources().getColor(R.color.home_tab_selected));
        switch (mSource) {
            case 1:
                mSourceName.setText(R.string.video_definition_HD);
                break;

            case 2:
                mSourceName.setText(R.string.video_definition_F);
                break;

            case 3:
                mSourceName.setText(R.string.video_definition_UHD);
                break;

            default:
                break;
        }
        mCurrentSourceView = view;

    }

    /**
     * Toggles the drop-down and swaps the arrow icon; a list in the INVISIBLE state matches
     * neither branch and is left as it is.
     */
    private void onClickSelectSourceView() {
        if (mSourceListView.getVisibility() == View.GONE) {
            mSourceListView.setVisibility(View.VISIBLE);
            mSourceImage.setImageResource(R.drawable.movie_info_close);
        } else if (mSourceListView.getVisibility() == View.VISIBLE) {

            mSourceImage.setImageResource(R.drawable.movie_info_open);

            mSourceListView.setVisibility(View.GONE);

        }
    }

    private void onClickSelectAll() {
        // The button text doubles as state: onSelect sets it to 全选 whenever not everything is
        // selected, so that text means select all and any other text means clear.
        if (mSelectAllBtn.getText().toString().equals("全选")) {
            mSelectDownFragment.selectAll();
        } else {
            mSelectDownFragment.clearAllSelect();
        }
    }

    private void onClickStartDownload() {
        // Comes back in ascending episode-number order; an empty selection turns the tap into a
        // no-op.
        final List<PlayData> datas = mSelectDownFragment.getSelectedData();

        if (datas == null || datas.size() == 0) {
            return;
        }

        String removeSDPath = RootFile.getStoragePath(true);
        long space;
        // With no removable card path the stored preference for it is reset to false and internal
        // storage is measured; otherwise that preference picks which volume to measure.
        if (TextUtils.isEmpty(removeSDPath)) {
            TTKVodConfig.setCacheVideoRemovedSD(false);
            space = VideoCacheUtil.getSDcardAvailableSize();
        } else {
            if (TTKVodConfig.isCacheVideoRemovedSD()) {
                space = VideoCacheUtil.getRemovedSDcardAvailableSize();
            } else {
                space = VideoCacheUtil.getSDcardAvailableSize();
            }
        }

        // The threshold is 50 * 1024 * 1024 = 52,428,800, and a volume reporting exactly that
        // amount is still refused.
        if (space <= 50 * 1024 * 1024) {
            showMsg("内存不足");
            return;
        }

        // Cancelling the prompt keeps the selection and does nothing else.
        if (!SettingActivity.isUnWIFICache() && !CheckNetState.isWifi(this)) {
            TextDialog.Builder builder = new TextDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("当前不再Wifi环境下，是否需要继续下载?");
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });
            builder.setPositiveButton("确认",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Confirming stores true under the wifiCache key before the tasks are
                            // queued.
                            TTKVodConfig.setBooleanByKey("wifiCache", true);
                            // datas was checked non-empty above, so this returns true and the
                            // activity closes.
                            if (addDownloadTasks(datas)) {
                                finish();
                                showMsg("已加入缓存");
                            }
                        }
                    });
            builder.create().show();
        } else {
            if (addDownloadTasks(datas)) {
                finish();
                showMsg("已加入缓存");
            }
        }
    }

    /**
     * Wraps one item in a fixed-size list and discards the result.
     */
    private void addDownloadTask(PlayData data) {
        List<PlayData> datas = Arrays.asList(data);
        addDownloadTasks(datas);
    }

    /**
     * Returns false only for a null or empty list; otherwise builds one Download per item, in list
     * order, hands the whole batch to DownloadVideoService in one call and returns true.
     */
    private boolean addDownloadTasks(List<PlayData> dataList) {
        boolean result;
        if (dataList == null || dataList.size() == 0) {
            result = false;
        } else {
            ArrayList<Download> downloads = new ArrayList<Download>();
            for (int i = 0; i < dataList.size(); i++) {
                downloads.add(makeDownload(dataList.get(i)));
            }
            DownloadVideoService.addDownloadTasks(this, downloads);
            result = true;
        }

        return result;
    }

    /**
     * Copies name, type, picture and movie id from movieInfo and the video id, number and extra
     * from the item; movieInfo must be non-null, which onCreate guarantees only when it added the
     * fragment.
     */
    private Download makeDownload(PlayData data) {
        Download download = new Download();
        download.setVideoId(data.getId());
        download.setVideoName(movieInfo.getName());
        download.setType(movieInfo.getType());
        download.setPic(movieInfo.getPic());
        download.setMovieId(movieInfo.getId());
        download.setNum(data.getNum());
        download.setEextra(data.getExtra());
        // Quality is read at confirm time, so changing the drop-down just before tapping download
        // changes every task in the batch; an mSource outside 1 to 3 leaves the quality unset.
        switch (mSource) {
            case 1:
                download.setQuality(1);
                break;
            case 2:
                download.setQuality(2);
                break;
            case 3:
                download.setQuality(3);
                break;
            default:
                break;
        }

        return download;
    }

    @Override
    public void onSelect(int num, boolean isSelectAll) {
        if (isSelectAll) {
            mSelectAllBtn.setText("取消");
        } else {
            mSelectAllBtn.setText("全选");
        }
        if (num == 0) {
            mStartDownBtn.setText("确认下载");
        } else if (num > 0) {
            mStartDownBtn.setText("确认下载（" + num + "）");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_select_source:
                onClickSelectSourceView();
                break;
            case R.id.btn_all_select:
                onClickSelectAll();
                break;
            case R.id.btn_start_download:
                onClickStartDownload();
                break;
            // Each drop-down entry sets its quality code before changeSource, which reads it.
            case R.id.tv_UHD:
                mSource = 3;
                changeSource((TextView) v);
                break;
            case R.id.tv_HD:
                mSource = 1;
                changeSource((TextView) v);
                break;
            case R.id.tv_F:
                mSource = 2;
                changeSource((TextView) v);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_nochange, R.anim.push_top_out);
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs; opens CachingActivity.
     */
    public void onClickViewCache(View v) {
        Intent intent = new Intent(this, CachingActivity.class);
        startActivity(intent);
    }
}
