/*
 * Lets the user choose one of two storage locations for cached video, showing each location's used
 * and total size as a label and a percentage bar. init inflates the layout, binds the views with
 * ButterKnife, wires row clicks and checkbox changes, then hides the removable option when
 * RootFile.getStoragePath(true) returns empty. The two checkboxes act as a radio pair: checking
 * one unchecks the other, updates mSelectType and notifies the listener. Clicking a row only
 * checks its checkbox, so every change goes through onCheckedChanged. The listener can only be set
 * after construction, so the initial checks made in init never reach it.
 */
package com.lorvinex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.download.VideoCacheUtil;

public class SelectCachePathView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SelectCachePathView.class.getSimpleName();
    /**
     * The two values mSelectType can hold; the callback receives one of them each time a box
     * becomes checked.
     */
    public interface OnSelectListener {
        int TYPE_CANNOT_REMOVE = 1;
        int TYPE_CAN_REMOVE = 2;
        void onSelect(int type);
    }
    @BindView(R.id.group_select_can_removed)
    ViewGroup mCanRemoveGroup;
    @BindView(R.id.tv_can_size)
    TextView mCanRemoveSize;
    @BindView(R.id.cb_can_remove)
    CheckBox mCbCanRemove;
    @BindView(R.id.pb_can_size)
    ProgressBar mCanProgress;

    @BindView(R.id.group_select_cannot_removed)
    ViewGroup mCannotRemoveGroup;
    @BindView(R.id.tv_cannot_size)
    TextView mCannotRemoveSize;
    @BindView(R.id.cb_cannot_remove)
    CheckBox mCbCannoRenovet;
    @BindView(R.id.pb_cannot_size)
    ProgressBar mCannotProgress;

    /**
     * Null until setSelectListener is called, which can only happen after the constructor, so the
     * selections made during init are not reported.
     */
    public OnSelectListener mOnSelectListener;
    /**
     * After init this always holds TYPE_CANNOT_REMOVE or TYPE_CAN_REMOVE, and it is read by
     * callers through getSelectType.
     */
    private int mSelectType;

    public SelectCachePathView(Context context) {
        this(context, null);
    }

    public SelectCachePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout. This must
        // run before ButterKnife.bind, which looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.view_select_cache_path, this,true);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        mCanRemoveGroup.setOnClickListener(this);
        mCannotRemoveGroup.setOnClickListener(this);
        // Registered before the setChecked calls below, so those calls run onCheckedChanged, which
        // unchecks the other box and sets mSelectType.
        mCbCanRemove.setOnCheckedChangeListener(this);
        mCbCannoRenovet.setOnCheckedChangeListener(this);
        String removedSDPath = RootFile.getStoragePath(true);
        // With no removable storage path, the removable row is hidden and the stored preference is
        // reset to false. The internal checkbox is also hidden because there is only one choice,
        // and the type is fixed to the internal option.
        if (TextUtils.isEmpty(removedSDPath)) {
            mCanRemoveGroup.setVisibility(GONE);
            TTKVodConfig.setCacheVideoRemovedSD(false);
            mCbCannoRenovet.setVisibility(GONE);
            initSDCardView();
            mSelectType = OnSelectListener.TYPE_CANNOT_REMOVE;
        } else {
            initRemovedSDCardView();
            initSDCardView();
            // Restores the previously saved choice; checking the box also fires onCheckedChanged,
            // which sets the same type.
            if (TTKVodConfig.isCacheVideoRemovedSD()) {
                mCbCanRemove.setChecked(true);
                mSelectType = OnSelectListener.TYPE_CAN_REMOVE;
            } else {
                mCbCannoRenovet.setChecked(true);
                mSelectType = OnSelectListener.TYPE_CANNOT_REMOVE;
            }
        }
    }

    private void initSDCardView() {
        long SDTotleSize = VideoCacheUtil.getSDcardTotleSize();
        // Used space is derived as total minus available.
        long SDUsedSize = SDTotleSize - VideoCacheUtil.getSDcardAvailableSize();
        mCannotRemoveSize.setText("手机内存(" + TTKVODUtil.formateFileSizeWithDecimal(SDUsedSize, 2) + "/" + TTKVODUtil.formateFileSizeWithDecimal(SDTotleSize, 2) + ")");

        // The ratio is rounded to the nearest percent: 3 GB used of 8 GB gives 37.5 + 0.5, which
        // is 38. A total of 0 makes the float division NaN (cast to 0) or infinite (cast to
        // Integer.MAX_VALUE), and the latter is clamped to 100 below.
        int progress = (int)((float)SDUsedSize/SDTotleSize * 100 + 0.5f);
        if (progress > 100) {
            progress = 100;
        }
        mCannotProgress.setProgress(progress);
    }

    private void initRemovedSDCardView() {
        long SDTotleSize = VideoCacheUtil.getRemovedSDcardTotleSize();
        long SDUsedSize = SDTotleSize - VideoCacheUtil.getRemovedSDcardAvailableSize();
        mCanRemoveSize.setText("SD卡存储(" + TTKVODUtil.formateFileSizeWithDecimal(SDUsedSize, 2) + "/" + TTKVODUtil.formateFileSizeWithDecimal(SDTotleSize, 2) + ")");
        // Same rounding and clamping as initSDCardView, applied to the removable storage figures.
        int progress = (int)((float)SDUsedSize/SDTotleSize * 100 + 0.5f);
        if (progress > 100) {
            progress = 100;
        }
        mCanProgress.setProgress(progress);
    }

    public int getSelectType() {
        return mSelectType;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so the setChecked(false) cascade on the other box does not
        // change the type or notify the listener a second time.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_cannot_remove:
                    mSelectType = OnSelectListener.TYPE_CANNOT_REMOVE;
                    mCbCanRemove.setChecked(false);
                    break;
                case R.id.cb_can_remove:
                    mSelectType = OnSelectListener.TYPE_CAN_REMOVE;
                    mCbCannoRenovet.setChecked(false);
                    break;
            }
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelect(mSelectType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A row click checks its own box. If that box is already checked, CompoundButton fires no
        // change callback, so the listener is not notified again.
        switch (v.getId()) {
            case R.id.group_select_cannot_removed:
                mCbCannoRenovet.setChecked(true);
                break;
            case R.id.group_select_can_removed:
                mCbCanRemove.setChecked(true);
                break;
        }
    }
}
