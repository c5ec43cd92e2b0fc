/*
 * Feeds the cache screen's RecyclerView from one in-progress CacheBean, a SparseArray of completed
 * beans and an optional footer view. getItemCount and getItemViewType derive the row layout from
 * those three, getItem maps a position back to its bean, and onBindViewHolder fills rows through
 * the two init methods. Select mode shows checkboxes on completed rows. Checkbox changes,
 * selectAll and openSelectMode all write the shared mSelectedMap that getSelectedItem hands out.
 * Clicks and checks are reported through the CacheItemOnClickListener, if one is set.
 */
package com.lorvinex.ttkvod.download;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;

/**
 * Row order: an optional caching row at 0. If there are completed beans, a title row and one row
 * per bean follow. A footer (hot search) row, once set, is always last.
 */
public class MyCacheAdapter extends RecyclerView.Adapter<MyCacheAdapter.ViewHolder> {

    private final static String TAG = "MyCacheAdapter";

    private DisplayImageOptions mOptions;
    private ImageLoader mLoader;

    /**
     * Completed beans in display order, so their valueAt indexes follow row order after the title
     * row; entries with movie id -1 are ad slots.
     */
    private SparseArray<CacheBean> mCompleteList;
    private CacheBean mCachingBean;
    /**
     * Selected movie ids, each stored under itself as both key and value.
     */
    private SparseIntArray mSelectedMap;
    private boolean isSelectedMode;
    private int mSpanColor;
    private View mFooterView;

    private final static int VIEW_TYPE_CACHING = 1;
    private final static int VIEW_TYPE_COMPLETE = 2;
    private final static int VIEW_TYPE_TITLE_COMPLETE = 3;
    private final static int VIEW_TYPE_HOT_SEARCH = 4;


    // 自定义点击事件
    private CacheItemOnClickListener mCacheItemOnClickListener;
    /**
     * Ad view shown in the row of a bean whose movie id is -1; while it is null, that row's ad
     * slot stays empty.
     */
    LinearLayout adView;

    /**
     * The footer only takes a row once this is set, and onCreateViewHolder hands back this same
     * view instance for the footer row instead of inflating one.
     */
    public void setFooterView(View view){

        mFooterView = view;
        // getItemCount() now counts the footer slot, so its position is count - 1.
        notifyItemInserted(getItemCount() - 1);

    }

    public MyCacheAdapter(BaseActivity activity, CacheBean cachingBean, SparseArray<CacheBean> completeList) {
        mCompleteList = completeList;
        mCachingBean = cachingBean;
        mSelectedMap = new SparseIntArray();
        mSpanColor = TTKApplication.getInstance().getResources().getColor(R.color.home_tab_selected);
        mLoader = ImageLoader.getInstance();
        mOptions = TTKApplication.getInstance().imageOption();
    }

    public void openSelectMode(boolean open) {
        // Switching mode in either direction drops any selection, and the full refresh shows or
        // hides every checkbox.
        if (isSelectedMode != open) {
            mSelectedMap.clear();
            isSelectedMode = open;
            notifyDataSetChanged();
        }
    }

    public boolean isSelectMode() {
        return isSelectedMode;
    }

    public void setCachingBean(CacheBean cachingBean) {
        mCachingBean = cachingBean;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // A null or empty list leaves the selection and the views untouched.
        if (mCompleteList == null || mCompleteList.size() == 0) {
            return;
        }
        for (int i = 0; i < mCompleteList.size(); i++) {
            CacheBean bean = mCompleteList.valueAt(i);
            // Ad slots cannot be selected.
            if (bean.getMovieId() == -1)
                continue;
            mSelectedMap.put(bean.getMovieId(), bean.getMovieId());
        }
        notifyDataSetChanged();
    }

    /**
     * 设置点击事件
     *
     * @param cacheItemOnClickListener
     */
    public void setItemOnClickListener(CacheItemOnClickListener cacheItemOnClickListener) {
        mCacheItemOnClickListener = cacheItemOnClickListener;
    }

    /**
     * 获取选中的列表
     *
     * @return
     */
    public SparseIntArray getSelectedItem() {
        return mSelectedMap;
    }

    @Override
    public int getItemCount() {
        // Example: a caching bean and 3 completed beans give 1 + (3 + 1) + 1 footer = 6. With no
        // data, only the footer counts, giving 1. Without a footer view no slot is kept for it.
        int count = 0;
        // The caching row counts even when the completed list is null; the title row is added only
        // when there is at least one completed bean.
        if (mCompleteList == null) {
            if (mCachingBean != null)
                count = 1;
        } else {
            if (mCachingBean != null) {
                count++;
            }
            if (mCompleteList.size() != 0) {
                count += (mCompleteList.size() + 1);
            }

        }

        return mFooterView == null ? count : count+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so once a footer is set the last position is always the
        // footer, whatever the data.
        if (mFooterView != null && position == getItemCount()-1)
            return VIEW_TYPE_HOT_SEARCH;

        if (mCachingBean != null) {
            if (position == 0) {
                return VIEW_TYPE_CACHING;
            } else if (mCompleteList != null && mCompleteList.size() > 0 && position == 1) {
                return VIEW_TYPE_TITLE_COMPLETE;
            } else if (mCompleteList != null && mCompleteList.size() > 0 && position > 1) {
                return VIEW_TYPE_COMPLETE;
            }
        } else {
            if (mCompleteList != null && mCompleteList.size() > 0 && position == 0) {
                return VIEW_TYPE_TITLE_COMPLETE;
            } else if (mCompleteList != null && mCompleteList.size() > 0 && position > 0) {
                return VIEW_TYPE_COMPLETE;
            }
        }



        // Reached only for positions that no data row covers, where the base class returns 0;
        // getItem then yields null and onBindViewHolder does nothing.
        return super.getItemViewType(position);
    }

    public CacheBean getItem(int position) {
        CacheBean bean = null;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CACHING:
                bean = mCachingBean;
                break;
            case VIEW_TYPE_COMPLETE:
                // Skips the title row and, when present, the caching row: with a caching bean,
                // position 4 maps to valueAt(4 - 1 - 1) = 2; without one, position 1 maps to
                // valueAt(0).
                bean = mCompleteList.valueAt(position - 1 - (mCachingBean == null ? 0 : 1));
                break;
            case VIEW_TYPE_HOT_SEARCH:
                break;
        }
        // Title and footer rows have no bean, so null is returned for them.
        return bean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_TITLE_COMPLETE) {
            view = View.inflate(parent.getContext(), R.layout.item_cache_comp_title, null);
        } else if (viewType==VIEW_TYPE_HOT_SEARCH){
            // Footer rows reuse the single view from setFooterView rather than inflating one.
            view = mFooterView;
        }else {
            view = View.inflate(parent.getContext(), R.layout.item_my_cache, null);
        }

        return new ViewHolder(view , viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CacheBean bean = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CACHING:
                if (bean != null) {
                    initCachingItemView(holder, bean);
                    holder.itemView.setOnClickListener(new CachingItemClickListener());
                }
                break;
            case VIEW_TYPE_COMPLETE:
                if (bean != null) {
                    initCompleteItemView(holder, bean);
                    holder.itemView.setOnClickListener(new CompleteItemClickListener(holder, bean));
                }
                break;
            case VIEW_TYPE_TITLE_COMPLETE:

                // Sums the completed count of every bean, ad slots included; beans with 2 and 5
                // give 已缓存（7）.
                int cacheTotle = 0;
                for (int i = 0; i < mCompleteList.size(); i++) {
                    CacheBean b = mCompleteList.valueAt(i);
                    cacheTotle += b.getCompleteNum();
                }
                holder.completeTitle.setText("已缓存（" + cacheTotle + "）");
                break;
            case VIEW_TYPE_HOT_SEARCH:

                break;

        }
    }

    /**
     * 设置正在缓存的样式
     *
     * @param holder
     * @param bean
     */
    private void initCachingItemView(ViewHolder holder, CacheBean bean) {
        holder.arrow.setVisibility(View.VISIBLE);
        holder.title.setText("正在缓存（" + bean.getCachingNum() + "）");

        // Types 1 and 4 show the name and extra as they are, while 2 and 3 wrap extra as an
        // episode number; any other type leaves the content text unchanged.
        switch (bean.getType()) {
            case 1:
            case 4:
                holder.content.setText(bean.getMovieName() + " " + bean.getExtra());
                break;
            case 2:
            case 3:
                holder.content.setText(bean.getMovieName()+" 第" + bean.getExtra() + "集");
                break;
        }
        mLoader.displayImage(bean.getMoviPic(), holder.image, mOptions);
    }

    /**
     * 设置已完成的样式
     *
     * @param holder
     * @param bean
     */
    private void initCompleteItemView(final ViewHolder holder, CacheBean bean) {
        if (bean.getMovieId() == -1) {
            //广告id
            holder.cacheInfoLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            if (adView != null) { // no ad filled: the slot stays empty
                // A view can have only one parent, so the ad is taken out of whichever row held it
                // before it is added here; removeAllViews clears every child of that old parent.
                ViewGroup mParent = (ViewGroup) adView.getParent();
                if (mParent != null) {
                    mParent.removeAllViews();
                }
                holder.adLayout.addView(adView);
            }
        } else {
            holder.cacheInfoLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
            // The new listener is set before setChecked so that, on a recycled holder, restoring
            // the check state updates this bean's entry rather than the previous bean's.
            holder.checkBox.setOnCheckedChangeListener(new SimpleCheckChangeListener(bean));
            if (isSelectedMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A change of check state here runs the listener above, which rewrites the same id
                // and reports onItemChecked.
                holder.checkBox.setChecked(mSelectedMap.get(bean.getMovieId()) == bean.getMovieId());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.title.setText(bean.getMovieName());
            mLoader.displayImage(bean.getMoviPic(), holder.image, mOptions);
            int voideoCount = TTKVodConfig.getVideoCount(bean.getMovieId());
            // More than one video counts as a series and gets an episode summary and the arrow;
            // otherwise the row shows watch state and file size without the arrow.
            if (voideoCount > 1) {
                holder.content.setText("共" + voideoCount + "集" + " | " + "已缓存" + bean.getCompleteNum() + "集");
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                if (bean.isWatch()) {
                    holder.content.setText("已观看" + " | " + TTKVODUtil.formatFileSize(bean.getSize()));
                } else {
                    holder.content.setText(getUnwatchMovieContent(bean));
                }
                holder.arrow.setVisibility(View.GONE);
            }
        }
    }

    private SpannableString getUnwatchMovieContent(CacheBean bean) {
        String str0 = "未观看";
        String str1 = str0 + " | "+ TTKVODUtil.formatFileSize(bean.getSize());
        SpannableString spannableString = new SpannableString(str1);
        // Only the leading "未观看" label, characters 0 to 3, takes the highlight color; the size
        // after it keeps the default color.
        spannableString.setSpan(new ForegroundColorSpan(mSpanColor), 0, str0.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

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

        TextView completeTitle;

        public ViewHolder(View v, int type) {
            super(v);
            // Title rows only need their text view, footer rows hold the supplied view as it is,
            // and every other type binds the @BindView fields through ButterKnife.
            switch (type){
                case VIEW_TYPE_TITLE_COMPLETE:
                    completeTitle = (TextView) v.findViewById(R.id.tv_text);
                    break;
                case VIEW_TYPE_HOT_SEARCH:

                    break;
                default:
                    ButterKnife.bind(this, v);
                    break;
            }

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
            // In select mode a row tap toggles the checkbox, which then updates the selection
            // through SimpleCheckChangeListener; outside select mode the bean goes to
            // onCompleteItemClick.
            if (isSelectMode()) {
                mHolder.checkBox.setChecked(!mHolder.checkBox.isChecked());
            } else {
                if (mCacheItemOnClickListener != null) {
                    mCacheItemOnClickListener.onCompleteItemClick(mBean);
                }
            }
        }
    }

    private class CachingItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCacheItemOnClickListener != null) {
                mCacheItemOnClickListener.onCachingItemClick();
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
            // Keeps mSelectedMap in step with every checkbox change, whether it comes from a tap,
            // a row click or a rebind.
            int movieId = mBean.getMovieId();
            if (isChecked) {
                mSelectedMap.put(movieId, movieId);
            } else {
                mSelectedMap.delete(movieId);
            }

            // Only the new state is reported; the full selection is available from
            // getSelectedItem.
            if (mCacheItemOnClickListener != null) {
                mCacheItemOnClickListener.onItemChecked(isChecked);
            }
        }
    }

    public interface CacheItemOnClickListener {

        /**
         * Complete Itm 点击事件
         *
         * @param bean
         */
        public void onCompleteItemClick(CacheBean bean);

        /**
         * Caching Item 点击事件
         */
        public void onCachingItemClick();

        /**
         * CheckBox Item 选中事件
         *
         * @param check
         */
        public void onItemChecked(boolean check);

    }
}
