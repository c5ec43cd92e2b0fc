/*
 * Shows finished downloads from a SparseArray of CacheBean in a RecyclerView, where a movie id of
 * -1 marks an ad slot instead of a download. Download rows show a title, cover, size and watched
 * state. In select mode each row gets a checkbox whose state is kept in mSelectedMap, keyed and
 * valued by video id. Row taps and checkbox changes are passed to a CompleteItemOnClickListener,
 * and openSelectMode and selectAll redraw the whole list after they change the selection.
 */
package com.lorvinex.ttkvod.download;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;

public class CacheCompleteAdapter extends RecyclerView.Adapter<CacheCompleteAdapter.ViewHolder> {

    private int mSpanColor;
    private DisplayImageOptions mOptions;
    private ImageLoader mLoader;
    private boolean isSelectMode;
    /**
     * Both key and value are the video id, so a row counts as selected when get(id) returns its
     * own id.
     */
    private SparseIntArray mSelectedMap;
    private SparseArray<CacheBean> mCompleteList;
    private RecyclerView mRecycleView;
    private CompleteItemOnClickListener mCompleteItemOnClickListener;
    /**
     * Package-visible so the owner can supply one ad view; while it is null, ad slots stay empty.
     */
    LinearLayout adView;

    public CacheCompleteAdapter(BaseActivity baseActivity, RecyclerView parent, SparseArray<CacheBean> list) {
        mCompleteList = list;
        mSelectedMap = new SparseIntArray();
        mRecycleView = parent;
        // Read once here and used as the color of the unwatched label in getUnwatchMovieContent.
        mSpanColor = mRecycleView.getContext().getResources().getColor(R.color.home_tab_selected);
        mLoader = ImageLoader.getInstance();
        mOptions = TTKApplication.getInstance().imageOption();
    }

    public void openSelectMode(boolean open) {
        // Switching modes always starts with an empty selection; passing the current mode does
        // nothing and keeps the selection as it is.
        if (isSelectMode != open) {
            mSelectedMap.clear();
            isSelectMode = open;
            notifyDataSetChanged();
        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void selectAll() {
        if (mCompleteList == null || mCompleteList.size() == 0) return;
        for (int i = 0; i < mCompleteList.size(); i++) {
            // Entries whose video id is -1 are skipped. Items that are already selected stay
            // selected, because put only overwrites the same key.
            if (mCompleteList.valueAt(i).getVideoId() != -1)
                mSelectedMap.put(mCompleteList.valueAt(i).getVideoId(), mCompleteList.valueAt(i).getVideoId());
        }
        notifyDataSetChanged();
    }

    public SparseIntArray getSelectedItem() {
        // Returns the live map rather than a copy, so later checks and mode switches change what
        // the caller holds.
        return mSelectedMap;
    }

    public void setItemOnClickListener(CompleteItemOnClickListener listener) {
        mCompleteItemOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mCompleteList == null ? 0 : mCompleteList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // With a null parent, the layout params on the root of item_my_cache are not applied to
        // the row.
        View itemView = View.inflate(parent.getContext(), R.layout.item_my_cache, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index the SparseArray by order through valueAt, not by key.
        CacheBean bean = mCompleteList.valueAt(position);
        initItemView(holder, bean);
    }

    private void initItemView(ViewHolder holder, CacheBean bean) {
        if (bean.getMovieId() == -1) {
            holder.cacheInfoLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            // A recycled holder may have been a download row before, so its click listener is
            // cleared.
            holder.itemView.setOnClickListener(null);
            // A view can have only one parent, so the single adView is taken from its previous row
            // before it is added here. removeAllViews empties that whole former container. With
            // no ad filled (adView null) the slot stays empty.
            if (adView != null) {
                ViewGroup viewGroup = (ViewGroup) adView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                holder.adLayout.addView(adView);
            }
        } else {
            holder.cacheInfoLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
            // The listener is replaced before setChecked below. When that call changes the box, it
            // updates the map for this row's bean, not for the bean the recycled holder showed
            // before, and it also fires onItemChecked.
            holder.checkBox.setOnCheckedChangeListener(new SimpleCheckChangeListener(bean));
            holder.itemView.setOnClickListener(new CompleteItemClickListener(holder, bean));
            if (isSelectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Example: a bean with video id 7 is shown checked when mSelectedMap.get(7)
                // returns 7.
                holder.checkBox.setChecked((mSelectedMap.get(bean.getVideoId()) == bean.getVideoId()));
            } else holder.checkBox.setVisibility(View.GONE);

            holder.arrow.setVisibility(View.GONE);
            // Types 1 and 4 append the extra text as it is, and types 2 and 3 wrap it in an
            // episode label. Any other type leaves whatever title the recycled row last showed.
            switch (bean.getType()) {
                case 1:
                case 4:
                    holder.title.setText(bean.getMovieName() + " " + bean.getExtra());
                    break;
                case 2:
                case 3:
                    holder.title.setText(bean.getMovieName() + " 第" + bean.getExtra() + "集");
                    break;
                default:
                    break;
            }

            mLoader.displayImage(bean.getMoviPic(), holder.image, mOptions);

            if (bean.isWatch()) {
                holder.content.setText("已观看 | " + TTKVODUtil.formatFileSize(bean.getSize()));
            } else {
                holder.content.setText(getUnwatchMovieContent(bean));
            }
        }

    }

    /**
     * Builds "label | size", with only the leading label colored: the span runs from 0 to
     * tar.length(), which is the first three characters.
     */
    private SpannableString getUnwatchMovieContent(CacheBean bean) {
        String tar = "未观看";
        String content = tar + " | " + TTKVODUtil.formatFileSize(bean.getSize());
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(mSpanColor),
                0, tar.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }


    static public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.check_box)
        CheckBox checkBox;
        @BindView(com.selmeno.dlna.R.id.image)
        ImageView image;
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_content)
        TextView content;
        @BindView(R.id.iv_cache_goArrow)
        ImageView arrow;
        @BindView(R.id.adLayout)
        ViewGroup adLayout;
        @BindView(R.id.cacheInfoLayout)
        View cacheInfoLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    private class CompleteItemClickListener implements View.OnClickListener {

        private ViewHolder mHolder;
        private CacheBean mBean;

        public CompleteItemClickListener(ViewHolder holder, CacheBean bean) {
            mHolder = holder;
            mBean = bean;
        }

        @Override
        public void onClick(View v) {
            if (isSelectMode()) {
                // A tap in select mode only toggles the checkbox. SimpleCheckChangeListener then
                // updates the selection and notifies the listener.
                mHolder.checkBox.setChecked(!mHolder.checkBox.isChecked());
            } else {
                if (mCompleteItemOnClickListener != null)
                    mCompleteItemOnClickListener.onCompleteItemClick(mBean);
            }
        }
    }

    private class SimpleCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private CacheBean mBean;

        public SimpleCheckChangeListener(CacheBean bean) {
            mBean = bean;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The video id is the selection key, matching the keys selectAll writes and
            // initItemView reads.
            final int videoWorkId = mBean.getVideoId();

            if (isChecked) {
                mSelectedMap.put(videoWorkId, videoWorkId);
            } else {
                mSelectedMap.delete(videoWorkId);
            }

            // The callback receives only the new state, not the item; the full selection is
            // available from getSelectedItem.
            if (mCompleteItemOnClickListener != null)
                mCompleteItemOnClickListener.onItemChecked(isChecked);
        }
    }

    /**
     * Implemented by the screen that hosts the list. It is called with the bean when a row is
     * opened outside select mode, and on each checkbox change.
     */
    public interface CompleteItemOnClickListener {
        void onCompleteItemClick(CacheBean bean);

        void onItemChecked(boolean checked);
    }
}
