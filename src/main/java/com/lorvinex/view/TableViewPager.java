/*
 * A vertical layout that stacks a ViewPagerTitle tab strip above a ViewPager, both created in
 * code. Tabs and pages stay in sync in both directions. A tab click moves the pager and notifies
 * the listener. A page change selects the matching tab and notifies the listener only when there
 * are at least two tabs and as many tabs as adapter pages. Callers supply tabs through addTab and
 * pages through setPagerAdapter separately, in the same order.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qpstv.app.R;

public class TableViewPager extends LinearLayout implements ViewPagerTitle.TabOnClickListener {
    private ViewPagerTitle mPagerTitle;
    private ViewPager mViewPager;
    public boolean noScroll = true;
    public static final String TAG="TableViewPager";

    private Context mContext;

    public TableViewPager(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public TableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initialize();
    }

    private OnPagerChangeSelectedListener mOnPagerChangeSelectedListener;

    public void setOnPagerChangeSelectedListener(OnPagerChangeSelectedListener l) {
        this.mOnPagerChangeSelectedListener = l;
    }

    private void initialize() {

        setOrientation(LinearLayout.VERTICAL);

        mPagerTitle =new  ViewPagerTitle(mContext);
        LayoutParams tabParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(mPagerTitle, tabParam);
        mPagerTitle.setTabOnClickListener(this);

        mViewPager = new ViewPager(mContext);
        LayoutParams pagerParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mViewPager, pagerParam);
        // A fixed id lets the pager's view state be saved and restored, and lets adapters that
        // name pages after their container id find them again.
        mViewPager.setId(R.id.table_view_pager);
        // This is the only page listener this class installs, and it is what keeps the tab strip
        // following swipes.
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        initViewPager();
    }

    private void initViewPager() {

    }

    private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // Sync runs only when the counts match: 3 tabs and 3 pages selects tab arg0, while 3
            // tabs and 4 pages does nothing and notifies nobody.
            if(mPagerTitle.getTabNum() >= 2 && mPagerTitle.getTabNum() == mViewPager.getAdapter().getCount()) 
        	{
        		mPagerTitle.selectTabItem(arg0);

	            if(mOnPagerChangeSelectedListener != null) {
	                mOnPagerChangeSelectedListener.onPagerChangeSelected(arg0);
	            }
        	}
        }
    };

    /**
     * Tabs are indexed in the order they are added, and that index is matched to the adapter page
     * with the same number.
     */
    public void addTab(View tabView, String tabName) {
        mPagerTitle.addTab(tabView, tabName);
    }

    public void clearTabs() {
        mPagerTitle.clearTabs();
    }

    public void setOffscreenPageLimit(int limit)
    {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        this.mViewPager.setAdapter(adapter);
    }

    public PagerAdapter getPagerAdapter() {
        return this.mViewPager.getAdapter();
    }

    public ViewPagerTitle getPagerTitle() {
    	return mPagerTitle;
    }
    
    public int getCurrentItem() {
        return this.mViewPager.getCurrentItem();
    }

    public void setTabLineDrawable(Drawable d) {
        mPagerTitle.setLineDrawable(d);;
    }

    public void setTabLineColor(int color) {
        mPagerTitle.setLineDrawable(new ColorDrawable(color));
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // The tab is selected directly, so the strip updates even when the counts differ and
        // onPageSelected would skip it.
        mPagerTitle.selectTabItem(item);
        this.mViewPager.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void onTabClick(View title, int index) {
        // If the page actually changes, onPageSelected also fires and may notify the listener, so
        // the same index can be reported twice.
        this.mViewPager.setCurrentItem(index,true);
        if(mOnPagerChangeSelectedListener != null) {
            mOnPagerChangeSelectedListener.onPagerChangeSelected(index);
        }
    }

    public interface OnPagerChangeSelectedListener {
        public void onPagerChangeSelected(int pageIndex);
    }
}
