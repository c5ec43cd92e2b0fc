/*
 * Binds each unfinished download to a row, reading the caller's LinkedSparseArray by index with
 * valueAt, so rows follow its order and the owner must notify after changing it. The selection
 * lives in mSelectedMap, not in the views. Each bind detaches the check box listener, sets the box
 * from the map and reattaches it, so recycling a row never writes into the map. A row tap toggles
 * the box in select mode and otherwise reports the download to the listener.
 */
package com.lorvinex.ttkvod.download;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvinex.entity.Download;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.tools.LinkedSparseArray;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.TTKApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;

/**
 * Lists the unfinished downloads in the order of the LinkedSparseArray (keyed by video id): name,
 * state, progress and size. In select mode rows carry a check box; the selection is keyed by
 * video id, with key and value equal.
 */
public class CachingAdapter extends RecyclerView.Adapter<CachingAdapter.ViewHolder> {

    /**
     * Held by reference and never modified here; the owner adds, removes and notifies.
     */
    private LinkedSparseArray<Download> mCachingList;
    private RecyclerView mRecyclerView;
    private Handler mHandler;
    private boolean isSelectMode;
    /**
     * Key and value are both the video id, so get(id, -1) == id tests membership.
     */
    private SparseIntArray mSelectedMap = new SparseIntArray();
    private CachingItemOnClickListener mItemOnClickListener;
    private ImageLoader mLoader;
    private DisplayImageOptions mOptions;

    public CachingAdapter(RecyclerView recyclerView, LinkedSparseArray<Download> list) {
        mRecyclerView = recyclerView;
        mCachingList = list;
        mLoader = ImageLoader.getInstance();
        mOptions = TTKApplication.getInstance().imageOption();
    }

    /**
     * The activity's worker handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setItemOnClickListener(CachingItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /**
     * Any mode switch clears the selection.
     */
    public void openSelectMode(boolean open) {
        if (isSelectMode != open) {
            // Leaving select mode forgets the choice, and entering it always starts empty.
            mSelectedMap.clear();
            isSelectMode = open;
            // A full rebind shows or hides the check box on every row.
            notifyDataSetChanged();
        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void selectAll() {
        if (mCachingList == null)
            return;
        for (int i = 0; i < mCachingList.size(); i++) {
            int videoId = mCachingList.valueAt(i).getVideoId();
            mSelectedMap.put(videoId, videoId);
        }
        notifyDataSetChanged();
        // Reported once after all rows, since the rebind sets boxes with their listener detached
        // and fires no per-row callbacks.
        if (mItemOnClickListener != null)
            mItemOnClickListener.onItemChecked(true);
    }

    /**
     * The live selection: values are the selected video ids.
     */
    public SparseIntArray getSelectedItem() {
        return mSelectedMap;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mCachingList == null ? 0 : mCachingList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the layout root's params, so full width and wrapped
        // height are set by hand.
        View itemView = View.inflate(parent.getContext(), R.layout.item_caching, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // position is the order in the list, as the activity notifies by indexOfKey
        final Download download = mCachingList.valueAt(position);

        // Cleared first so setChecked on a recycled holder does not run the previous row's
        // listener and change that download's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (isSelectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Example: with the map {42: 42}, download 42 is checked; for download 43, get returns
            // -1, so its box is unchecked.
            holder.checkBox.setChecked(mSelectedMap.get(download.getVideoId(), -1) == download.getVideoId());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mSelectedMap.put(download.getVideoId(), download.getVideoId());
                else
                    mSelectedMap.delete(download.getVideoId());
                if (mItemOnClickListener != null)
                    mItemOnClickListener.onItemChecked(isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectMode) {
                    // Toggling the box goes through its listener, so the map and the callback
                    // update just as when the box itself is tapped.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                } else if (mItemOnClickListener != null) {
                    mItemOnClickListener.onCachingItemClick(download);
                }
            }
        });

        // Types 2 and 3 show an episode number: name "X" with extra "5" gives "X 第5集". Other types
        // append the extra, or nothing when it is null.
        switch (download.getType()) {
            case 2:
            case 3:
                holder.title.setText(download.getVideoName() + " 第" + download.getEextra() + "集");
                break;
            default:
                holder.title.setText(download.getVideoName() + " " + (download.getEextra() == null ? "" : download.getEextra()));
                break;
        }
        mLoader.displayImage(download.getPic(), holder.image, mOptions);
        // The size line reads current size, then total size, then the scale with a percent sign;
        // the same scale drives the bar.
        holder.state.setText(getStateText(download.getState()));
        holder.progressBar.setProgress(download.getScale());
        holder.size.setText(TTKVODUtil.formatFileSize(download.getCurrentSize()) + "/"
                + TTKVODUtil.formatFileSize(download.getTotleSize()) + "  " + download.getScale() + "%");
    }

    /**
     * A state not listed here shows as empty text.
     */
    private String getStateText(int state) {
        switch (state) {
            case DownLoadModel.DOWNLOAD_STATE_WAITING:
                return "等待中";
            case DownLoadModel.DOWNLOAD_STATE_DOWNLOADING:
                return "正在缓存";
            case DownLoadModel.DOWNLOAD_STATE_STOP:
                return "已暂停";
            case DownLoadModel.DOWNLOAD_STATE_ERROR:
                return "缓存出错";
            case DownLoadModel.DOWNLOAD_STATE_PREPARE:
                return "准备中";
            default:
                return "";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView image;
        TextView title;
        TextView state;
        ProgressBar progressBar;
        TextView size;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cachingCheckBox);
            image = (ImageView) itemView.findViewById(R.id.cachingImage);
            title = (TextView) itemView.findViewById(R.id.cachingTitle);
            state = (TextView) itemView.findViewById(R.id.cachingState);
            progressBar = (ProgressBar) itemView.findViewById(R.id.cachingProgress);
            size = (TextView) itemView.findViewById(R.id.cachingSize);
        }
    }

    /**
     * onCachingItemClick fires only outside select mode. onItemChecked fires on each box change
     * and once after selectAll.
     */
    public interface CachingItemOnClickListener {
        void onCachingItemClick(Download download);

        void onItemChecked(boolean isChecked);
    }
}
