/*
 * A panel fragment that shows one child fragment at a time inside drama_down_grid_container,
 * picked by an action code: episode selection, episode picking for download (with a quality bar
 * and select-all and confirm buttons), SelectDmrFragment, VideoGoldFragment or SpeedFragment. The
 * host must call setMovieInfoBag before any action is shown, because the child builders read
 * cMovieInfo and cPlayDatas. Both initView and changeAction route through the init*View methods
 * into showSubFragment, which hides the other children and reuses a child already added under the
 * same tag, creating one only when none exists. Confirming a download turns the picked episodes
 * into Download records at the chosen quality, hands them to DownloadVideoService (after a prompt
 * when off WiFi), then asks the host activity to remove this fragment.
 */
package com.lorvinex.ttkvod.play;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.download.SelectDownFragment;
import com.lorvinex.ttkvod.download.interfaces.SelectVideoListener;
import com.lorvinex.ttkvod.gold.VideoGoldFragment;
import com.lorvinex.ttkvod.info.IntentPlayData;
import com.lorvinex.ttkvod.info.MovieFragment;
import com.lorvinex.ttkvod.info.MoviePageFragment;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.lorvinex.ttkvod.tvdlna.SelectDmrFragment;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DramaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action codes accepted by changeAction and replayed by initView; any other value, including
     * the field's default 0, shows no child at all.
     */
    public static final int ACTION_SELECT = 1;
    public static final int ACTION_DOWNLOAD = 2;
    public static final int ACTION_DMR = 3;
    public static final int ACTION_GOLD = 4;
    public static final int ACTION_SPEED = 5;

    /**
     * Host activity cast in onAttach and cleared in onDetach; it is told when SelectDmrFragment
     * succeeds and is asked to remove this fragment on close.
     */
    private OnInteractionListener mListener;
    private MovieInfo cMovieInfo;
    private List<MoviePlayData.PlayData> cPlayDatas;
    /**
     * Source id handed to children when they are created, and pushed to the child in the container
     * when it changes.
     */
    private int cPlayingSourceId;
    /**
     * Episode number handed to SelectDownFragment on creation and pushed to it by setPlayingNum
     * while it is added.
     */
    private int cPlayingNum;
    /**
     * Set to true by setMovieInfoBag and never reset, so it only tells whether movie data has
     * arrived at least once.
     */
    private boolean hasMovieData;
    /**
     * Last action applied by changeAction; initView reads it to rebuild the same child when the
     * view is created again.
     */
    private int action;
    private View cDramaButtons;
    private RadioGroup cQualityRgp;
    private TextView cSelectAll, cConfirmDown;
    /**
     * Mirrors the select-all button: true while it reads 取消全选, false while it reads 全选; onClick
     * uses it to pick the toggle direction.
     */
    private boolean isSelectedAll;
    /**
     * Download quality, one of the DownLoadModel quality constants; set by the radio group and
     * read by confirDown for every new Download.
     */
    private int mSource;
    private View cDramaQualityBar;
    /**
     * Forwarded to SpeedFragment both when it is created and when an existing one is shown again,
     * so a later setter call also reaches a reused child.
     */
    SpeedFragment.OnSelectSpeedListener onSelectSpeedListener;

    public DramaFragment() {
        // Required empty public constructor
    }

    public void setOnSelectSpeedListener(SpeedFragment.OnSelectSpeedListener onSelectSpeedListener) {
        this.onSelectSpeedListener = onSelectSpeedListener;
    }

    /**
     * Only a changed number is forwarded; the SelectDownFragment is looked up by tag, so it gets
     * the update even while hidden, as long as it is added.
     */
    public void setPlayingNum(int num) {
        if (cPlayingNum != num) {
            cPlayingNum = num;
            Fragment f = getChildFragmentManager().findFragmentByTag(SelectDownFragment.class.getName());
            if (f != null && f.isAdded() && f instanceof SelectDownFragment) {
                SelectDownFragment selectDownFragment = (SelectDownFragment) f;
                selectDownFragment.setCurrentSelectedData(num);
            }
        }
    }

    /**
     * Only a changed id is forwarded, and only to the fragment findFragmentById reports for the
     * container, provided it implements OnPlayingSourceChangedListener; other children pick up the
     * id when they are next created or refreshed.
     */
    public void setPlayingSourceId(int sourceId) {
        if (cPlayingSourceId != sourceId) {
            cPlayingSourceId = sourceId;
            Fragment f = getChildFragmentManager().findFragmentById(R.id.drama_down_grid_container);
            if (f != null && f.isAdded() && f instanceof OnPlayingSourceChangedListener) {
                OnPlayingSourceChangedListener listener = (OnPlayingSourceChangedListener) f;
                listener.onPlayingSourceChanged(sourceId);
            }
        }

    }

    /**
     * Stores references from the bag; children created earlier keep the data they were built with,
     * except SelectDmrFragment, which showSubFragment refreshes on reuse.
     */
    public void setMovieInfoBag(MovieInfoBag movieInfoBag) {
        cMovieInfo = movieInfoBag.getMovieInfo();
        cPlayDatas = movieInfoBag.getMoviePlayData();
        hasMovieData = true;
    }

    public boolean hasMovieData() {
        return hasMovieData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting quality, so the HD radio button is checked the first time the download view is
        // shown.
        mSource = DownLoadModel.QUALITY_HIGHT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drama;
    }

    @Override
    protected void initialize() {

    }

    /**
     * Views must be bound before the action switch below, because every init*View method touches
     * cDramaButtons and cDramaQualityBar.
     */
    @Override
    protected void initView() {

        cDramaButtons = findViewById(R.id.drama_buttons);
        cDramaQualityBar = findViewById(R.id.drama_title_bar);
        cQualityRgp = (RadioGroup) findViewById(R.id.rgp_quality);
        cSelectAll = (TextView) findViewById(R.id.drama_select_all);
        cSelectAll.setOnClickListener(this);

        cConfirmDown = (TextView) findViewById(R.id.drama_confirm_down);
        cConfirmDown.setOnClickListener(this);
        cConfirmDown.setEnabled(false);

        switch (action) {
            case ACTION_SELECT:
                initSelectView();
                break;
            case ACTION_DOWNLOAD:
                initDownloadView();
                break;
            case ACTION_DMR:
                initDmrView();
                break;
            case ACTION_GOLD:
                initVideoGold();
                break;
            case ACTION_SPEED:
                initVideoSpeed();
                break;
        }
    }

    /**
     * Applies the action first and records it afterwards; it needs the view already bound, since
     * the init*View methods use the bound views.
     */
    public void changeAction(int action) {
        switch (action) {
            case ACTION_SELECT:
                initSelectView();
                break;
            case ACTION_DOWNLOAD:
                initDownloadView();
                break;
            case ACTION_DMR:
                initDmrView();
                break;
            case ACTION_GOLD:
                initVideoGold();
                break;
            case ACTION_SPEED:
                initVideoSpeed();
                break;
        }
        this.action = action;
    }

    /**
     * Builds a fresh child for a tag, giving it the current movie data, source id and listeners;
     * an unrecognised tag returns null.
     */
    private Fragment createFragment(String tag) {
        Fragment f=null;
        if (tag.equals(MoviePageFragment.class.getName())) {
            MoviePageFragment selectFragment = new MoviePageFragment();
            selectFragment.setMovieInfo(cMovieInfo, cPlayDatas, 1);
            selectFragment.setPlayId(cPlayingSourceId);
            f = selectFragment;
        }else if(tag.equals(MovieFragment.class.getName())){
            MovieFragment selectFragment = new MovieFragment();
            selectFragment.setMovieInfo(cMovieInfo, cPlayDatas, 1);
            selectFragment.setPlayId(cPlayingSourceId);
            f = selectFragment;
        } else if (tag.equals(SelectDownFragment.class.getName())) {
            IntentPlayData playData = new IntentPlayData();
            playData.setPlayDatas(cPlayDatas);
            // unfinished series (types 2 and 3) are listed in reverse order
            if ((cMovieInfo.getType() == 2
                    || cMovieInfo.getType() == 3)
                    && cMovieInfo.getIs_end() == 0) {
                // Reversal works on a copy so cPlayDatas keeps its order for the other children;
                // for example episodes 1, 2, 3 reach the download grid as 3, 2, 1.
                List<MoviePlayData.PlayData> tempDatas = new ArrayList<>();
                tempDatas.addAll(cPlayDatas);
                Collections.reverse(tempDatas);
                playData.setPlayDatas(tempDatas);
            }

            SelectDownFragment selectDownFragment = SelectDownFragment
                    .newIntences(cMovieInfo, cPlayingSourceId, cPlayingNum, playData);


            selectDownFragment.setTheme(3);
            // Keeps the panel's buttons in step with the grid. The exec flag is false so only the
            // label and isSelectedAll change, without calling back into the child. For example num
            // 3 gives 确认缓存（3） and enables confirm, while num 0 leaves the plain label and disables
            // it.
            selectDownFragment.setSelectedVideoListener(new SelectVideoListener() {
                @Override
                public void onSelect(int num, boolean isSelectAll) {
                    if (isSelectAll) {
                        downFragmentClearSelected(false);
                    } else {
                        downFragmentSelectAll(false);
                    }
                    StringBuilder downText = new StringBuilder("确认缓存");
                    if (num > 0) {
                        downText.append("（" + num + "）");
                        cConfirmDown.setEnabled(true);
                    } else {
                        cConfirmDown.setEnabled(false);
                    }
                    cConfirmDown.setText(downText.toString());
                }
            });
            f= selectDownFragment;
        } else if (tag.equals(SelectDmrFragment.class.getName())) {
            SelectDmrFragment selectDmrFragment = new SelectDmrFragment();
            selectDmrFragment.setMovieInfo(cMovieInfo);
            selectDmrFragment.setPlayDatas(cPlayDatas);
            selectDmrFragment.setPlayId(cPlayingSourceId);
            // After a successful pick the host is told first, then the panel asks to be removed.
            selectDmrFragment.setOnSelectSucc(new SelectDmrFragment.OnSelectSucc() {
                @Override
                public void onSelectSucc() {
                    if (mListener != null) {
                        mListener.selectDmrSucc();
                    }
                    close();
                }
            });
            f= selectDmrFragment;
        } else if (tag.equals(VideoGoldFragment.class.getName())) {
            VideoGoldFragment videoGoldFragment = new VideoGoldFragment();
            f= videoGoldFragment;
        } else if (tag.equals(SpeedFragment.class.getName())) {
            SpeedFragment speedFragment = new SpeedFragment();
            speedFragment.setOnSelectSpeedListener(onSelectSpeedListener);
            f= speedFragment;
        }
        return f;
    }

    /**
     * Does all hiding, showing and adding in one transaction. An empty container means a fresh
     * add. Otherwise every child with another tag is hidden; the container's own fragment is
     * re-shown if it already has this tag; else a child cached under the tag is refreshed and
     * shown, or a new one is added.
     */
    private void showSubFragment(String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment internal_f = fragmentManager.findFragmentById(R.id.drama_down_grid_container);
        boolean add = false;
        if (internal_f == null) {
            add = true;
        } else {
            // Every other child is hidden.
            for (Fragment other : fragmentManager.getFragments()) {
                if (!other.getTag().equals(tag)) {
                    fragmentTransaction.hide(other);//隐藏当前的fragment
                }
            }
            // The same tag is requested again, so this one is re-shown if it was hidden.
            if (internal_f.getTag().equals(tag)) {
                if (internal_f.isHidden()) {
                    fragmentTransaction.show(internal_f);//显示一开始的fragment
                    if (internal_f instanceof VideoGoldFragment) {
                        ((VideoGoldFragment) internal_f).show();
                    }
                }


            } else {
                Fragment f = fragmentManager.findFragmentByTag(tag);
                if (f == null) { //缓存里无，正常情况
                    add = true;
                } else { //缓存里有
                    // Reused children are brought up to date: SelectDmrFragment gets the current
                    // movie data and source id, VideoGoldFragment gets show() called, and
                    // SpeedFragment gets the current speed listener.
                    if (f instanceof SelectDmrFragment){
                        ((SelectDmrFragment) f).setMovieInfo(cMovieInfo);
                        ((SelectDmrFragment) f).setPlayDatas(cPlayDatas);
                        ((SelectDmrFragment) f).setPlayId(cPlayingSourceId);
                    } else if (f instanceof VideoGoldFragment) {
                        ((VideoGoldFragment) f).show();
                    } else if (f instanceof SpeedFragment) {
                        ((SpeedFragment) f).setOnSelectSpeedListener(onSelectSpeedListener);
                    }
                    fragmentTransaction.show(f);
                }
            }
        }

        if (add) {
            fragmentTransaction.add(R.id.drama_down_grid_container, createFragment(tag), tag);
        }
        // commit only schedules the transaction, so a child added here may not yet be found by
        // findFragmentByTag until the manager runs it.
        fragmentTransaction.commit();
    }

    /**
     * Series types 2 and 3 get MoviePageFragment and every other type gets MovieFragment, both
     * through showSubFragment.
     */
    private void initSelectView() {
        cDramaButtons.setVisibility(View.GONE);
        cDramaQualityBar.setVisibility(View.GONE);
        switch (cMovieInfo.getType()){
            case 2:
            case 3:
                showSubFragment(MoviePageFragment.class.getName());
                break;
            default:
                showSubFragment(MovieFragment.class.getName());
                break;
        }

    }

    private void initDmrView() {
        cDramaButtons.setVisibility(View.GONE);
        cDramaQualityBar.setVisibility(View.GONE);
        showSubFragment(SelectDmrFragment.class.getName());
    }

    /**
     * Like the other non-download views, this hides the download buttons and quality bar before
     * switching the child.
     */
    private void initVideoGold() {
        cDramaButtons.setVisibility(View.GONE);
        cDramaQualityBar.setVisibility(View.GONE);
        showSubFragment(VideoGoldFragment.class.getName());
    }

    private void initVideoSpeed() {
        cDramaButtons.setVisibility(View.GONE);
        cDramaQualityBar.setVisibility(View.GONE);
        showSubFragment(SpeedFragment.class.getName());
    }

    /**
     * The radio check is restored from mSource before the listener is installed. On the first call
     * no listener exists yet, and on later calls the old one just stores the same value again.
     */
    private void initDownloadView() {
        updateSelectedQualityLabel(mSource);
        cDramaButtons.setVisibility(View.VISIBLE);
        cDramaQualityBar.setVisibility(View.VISIBLE);
        // Each call replaces the previous listener; an unknown checkedId leaves mSource unchanged.
        cQualityRgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rgp_item_hd:
                        mSource = DownLoadModel.QUALITY_HIGHT;
                        break;
                    case R.id.rgp_item_f:
                        mSource = DownLoadModel.QUALITY_NORMAL;
                        break;
                    case R.id.rgp_item_uhd:
                        mSource = DownLoadModel.QUALITY_SUPER;
                        break;
                    default:
                        break;
                }
            }
        });
        showSubFragment(SelectDownFragment.class.getName());
    }

    /**
     * Stores the quality even when it matches no radio button, in which case the group's check is
     * left as it was.
     */
    private void updateSelectedQualityLabel(int source) {
        mSource = source;
        switch (source) {
            case DownLoadModel.QUALITY_HIGHT:
                cQualityRgp.check(R.id.rgp_item_hd);
                break;
            case DownLoadModel.QUALITY_NORMAL:
                cQualityRgp.check(R.id.rgp_item_f);
                break;
            case DownLoadModel.QUALITY_SUPER:
                cQualityRgp.check(R.id.rgp_item_uhd);
                break;
        }
    }

    /**
     * The host activity must implement OnInteractionListener; otherwise attach fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * With exec true the grid's selections are cleared through clearAllSelect; in every case the
     * button goes back to 全选 and isSelectedAll becomes false.
     */
    private void downFragmentSelectAll(boolean exec) {
        if (exec) {
            // The download child is looked up by its tag.
            SelectDownFragment selectDownFragment = (SelectDownFragment) getChildFragmentManager().findFragmentByTag(SelectDownFragment.class.getName());
            selectDownFragment.clearAllSelect();
        }
        cSelectAll.setText("全选");
        isSelectedAll = false;
    }

    /**
     * With exec true every episode in the grid is selected; in every case the button reads 取消全选
     * and isSelectedAll becomes true.
     */
    private void downFragmentClearSelected(boolean exec) {
        if (exec) {
            SelectDownFragment selectDownFragment = (SelectDownFragment) getChildFragmentManager().findFragmentByTag(SelectDownFragment.class.getName());
            selectDownFragment.selectAll();
        }
        cSelectAll.setText("取消全选");
        isSelectedAll = true;
    }

    @Override
    public void onClick(View v) {
        // The select-all button toggles on isSelectedAll. Confirm needs movie data, and an empty
        // selection just closes the panel.
        switch (v.getId()) {
            case R.id.drama_select_all:
                if (isSelectedAll) {
                    downFragmentSelectAll(true);
                } else {
                    downFragmentClearSelected(true);
                }
                break;
            case R.id.drama_confirm_down:
                if (cMovieInfo != null) {
                    SelectDownFragment selectDownFragment = (SelectDownFragment) getChildFragmentManager().findFragmentByTag(SelectDownFragment.class.getName());
                    final List<MoviePlayData.PlayData> playDataList = selectDownFragment.getSelectedData();
                    if (playDataList.size() == 0) {
                        close();
                        return;
                    }
                    // The prompt appears only when the device is off WiFi and the non-WiFi caching
                    // setting is off; otherwise the download is queued at once.
                    boolean isWifi = CheckNetState.isWifi(baseActivity);
                    boolean downSwitch = SettingActivity.isUnWIFICache();
                    if (!isWifi && !downSwitch) {
                        TextDialog.Builder dialogBuilder = new TextDialog.Builder(baseActivity);
                        TextDialog dialog = dialogBuilder.setTitle("提示")
                                .setMessage("当前非WIFI网络是否继续缓存？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        addDownload(playDataList);
                                    }
                                }).create();
                        dialog.show();
                    } else {
                        addDownload(playDataList);
                    }
                    // close runs in both branches, so with the prompt it runs as soon as the
                    // dialog is shown, not after a choice; the positive button still queues the
                    // download.
                    close();
                }
                break;
        }
    }

    /**
     * Queues the list through confirDown and then shows the 已加入缓存 message.
     */
    private void addDownload(List<MoviePlayData.PlayData> playDataList) {
        confirDown(cMovieInfo, playDataList);
        baseActivity.showMsg("已加入缓存");
    }

    /**
     * Asks the host to remove this fragment; does nothing once detached, since mListener is then
     * null.
     */
    private void close() {
        if (mListener != null) {
            mListener.removeDramaFragment(DramaFragment.this);
        }
    }

    /**
     * Builds one Download per picked episode, taking id, number and extra from the episode and
     * name, picture, movie id and type from the movie. The quality comes from mSource, and a value
     * outside the three constants leaves it unset. All tasks go to DownloadVideoService in a
     * single call.
     */
    private void confirDown(MovieInfo movieInfo, List<MoviePlayData.PlayData> dataList) {
        ArrayList<Download> list = new ArrayList<>();
        for (MoviePlayData.PlayData data : dataList) {
            Download download = new Download();
            download.setVideoId(data.getId());
            download.setVideoName(movieInfo.getName());
            download.setPic(movieInfo.getPic());
            download.setMovieId(movieInfo.getId());
            download.setNum(data.getNum());
            download.setEextra(data.getExtra());
            download.setType(movieInfo.getType());
            switch (mSource) {
                case DownLoadModel.QUALITY_HIGHT:
                    download.setQuality(DownLoadModel.QUALITY_HIGHT);
                    break;
                case DownLoadModel.QUALITY_NORMAL:
                    download.setQuality(DownLoadModel.QUALITY_NORMAL);
                    break;
                case DownLoadModel.QUALITY_SUPER:
                    download.setQuality(DownLoadModel.QUALITY_SUPER);
                    break;
            }
            list.add(download);
        }
        DownloadVideoService.addDownloadTasks(baseActivity, list);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnInteractionListener {
        /**
         * Called by close to take this panel off screen.
         */
        void removeDramaFragment(DramaFragment dramaFragment);

        /**
         * Called when SelectDmrFragment reports success, just before the panel closes.
         */
        void selectDmrSucc();
    }
}
