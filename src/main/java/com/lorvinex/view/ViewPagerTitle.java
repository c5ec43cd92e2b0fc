/*
 * Stacks a horizontal row of equally weighted tabs above a thin orange line, which is sized to one
 * tab's width and shifted sideways under the selected tab. Clicking a tab selects it, then passes
 * its index to the optional listener. updateLine recomputes the line's width and offset after each
 * selection and after every size change, since both depend on the view's width.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip of TableViewPager: a row of equally wide tabs with an indicator line under the
 * selected one.
 */
public class ViewPagerTitle extends LinearLayout {

    private LinearLayout mTabLayout;
    private View mLine;
    private final List<View> mTabs = new ArrayList<View>();
    private int mSelected = 0;
    private TabOnClickListener mTabOnClickListener;

    public ViewPagerTitle(Context context) {
        this(context, null);
    }

    public ViewPagerTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLine = new View(context);
        mLine.setBackgroundColor(0xFFFF6633);
        int lineHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        // The line starts with zero width; updateLine gives it a width once the view has a size.
        addView(mLine, new LayoutParams(0, lineHeight));
    }

    public void setTabOnClickListener(TabOnClickListener listener) {
        mTabOnClickListener = listener;
    }

    /**
     * Adds a tab; a TextView tab shows tabName as its text.
     */
    public void addTab(View tabView, String tabName) {
        // The tab's index is its position at the time it is added, fixed into its click handler.
        final int index = mTabs.size();
        if (tabView instanceof TextView)
            ((TextView) tabView).setText(tabName);
        // The tag always holds the name, also for tab views that are not TextViews.
        tabView.setTag(tabName);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabItem(index);
                if (mTabOnClickListener != null)
                    mTabOnClickListener.onTabClick(v, index);
            }
        });
        mTabs.add(tabView);
        mTabLayout.addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Reapplying the current selection marks the new tab unselected unless it is the selected
        // one, and resizes the line for the new tab count.
        selectTabItem(mSelected);
        requestLayout();
    }

    public void clearTabs() {
        // mSelected goes back to 0, so the first tab added afterwards becomes the selected one.
        mTabs.clear();
        mTabLayout.removeAllViews();
        mSelected = 0;
        requestLayout();
    }

    public int getTabNum() {
        return mTabs.size();
    }

    public void selectTabItem(int index) {
        // Out-of-range indices are ignored and the old selection stays; this includes every index
        // while there are no tabs.
        if (index < 0 || index >= mTabs.size())
            return;
        mSelected = index;
        for (int i = 0; i < mTabs.size(); i++)
            mTabs.get(i).setSelected(i == index);
        updateLine();
    }

    @SuppressWarnings("deprecation")
    public void setLineDrawable(Drawable d) {
        mLine.setBackgroundDrawable(d);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The update is posted rather than run here, so the line's layout params change outside
        // the layout pass in progress.
        post(new Runnable() {
            @Override
            public void run() {
                updateLine();
            }
        });
    }

    private void updateLine() {
        int num = mTabs.size();
        int width = getWidth();
        if (num == 0 || width == 0)
            return;
        int tabWidth = width / num;
        LayoutParams params = (LayoutParams) mLine.getLayoutParams();
        // Layout params are reassigned only when the width changes, so a plain selection change
        // does not trigger a new layout.
        if (params.width != tabWidth) {
            params.width = tabWidth;
            mLine.setLayoutParams(params);
        }
        // Translation moves the line without another layout pass.
        mLine.setTranslationX(tabWidth * mSelected);
    }

    public interface TabOnClickListener {
        void onTabClick(View title, int index);
    }
}
