/*
 * Lays out a row with the content at full row width and a red delete button placed just past its
 * right edge. The button is revealed by moving the row's own scrollX between 0 and the button
 * width. The gesture arrives as actionDown, then actionMove for each step, then actionUp, which
 * snaps the row open or closed with a Scroller animation stepped by computeScroll. mSlideStatus
 * records off, moving or open for getSlideStatus; shrink animates the row closed and setClose
 * jumps it closed.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.qpstv.app.R;

/**
 * A list row that slides left to reveal a delete button (id {@code holder}) behind its content.
 * SlideCutListView feeds it the horizontal gesture through actionDown/actionMove/actionUp.
 */
public class SlideView extends LinearLayout {

    /** 关闭 */
    public static final int SLIDE_STATUS_OFF = 0;
    /** 滑动中 */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /** 打开 */
    public static final int SLIDE_STATUS_ON = 2;

    /**
     * Button width in dp, converted to px once in the constructor and stored in mHolderWidth.
     */
    private static final int HOLDER_WIDTH_DP = 80;

    private Scroller mScroller;
    private int mHolderWidth;
    private int mSlideStatus = SLIDE_STATUS_OFF;

    public SlideView(Context context, View content) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HOLDER_WIDTH_DP, getResources().getDisplayMetrics()));

        // The content must be child 0 and the button child 1, because onMeasure and onLayout fetch
        // them by these indices.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView holder = new TextView(context);
        holder.setId(R.id.holder);
        holder.setText("删除");
        holder.setTextColor(Color.WHITE);
        holder.setBackgroundColor(0xFFFF4444);
        holder.setGravity(Gravity.CENTER);
        addView(holder, new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
    }

    public int getSlideStatus() {
        return mSlideStatus;
    }

    /** 动画收起 */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
        // The status becomes off at once, even while the closing animation is still running.
        mSlideStatus = SLIDE_STATUS_OFF;
    }

    /** 立即收起 */
    public void setClose() {
        // Stopping the scroller first keeps a running animation from moving the row again on the
        // next computeScroll.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mSlideStatus = SLIDE_STATUS_OFF;
    }

    public void actionDown() {
        // Stopping a running snap lets the new drag continue from where the row is now.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * @param dx positive when the finger moves left
     */
    public void actionMove(int dx) {
        int newScrollX = getScrollX() + dx;
        // The scroll is kept in 0..mHolderWidth, so a drag can neither push the content right nor
        // open past the button. For example, with a 160px button, a scroll of 150 plus dx 30 stops
        // at 160.
        if (newScrollX < 0) {
            newScrollX = 0;
        } else if (newScrollX > mHolderWidth) {
            newScrollX = mHolderWidth;
        }
        mSlideStatus = SLIDE_STATUS_START_SCROLL;
        scrollTo(newScrollX, 0);
    }

    /** Opens when dragged past half the button, else closes. */
    public void actionUp() {
        // With a 160px button, releasing at 81 opens the row and releasing at 80 closes it, since
        // 160/2 is 80.
        if (getScrollX() > mHolderWidth / 2) {
            smoothScrollTo(mHolderWidth);
            mSlideStatus = SLIDE_STATUS_ON;
        } else {
            smoothScrollTo(0);
            mSlideStatus = SLIDE_STATUS_OFF;
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // The duration is 3 ms per px moved, so a full 160px snap lasts 480 ms.
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Each frame applies the scroller's next offset and asks for another draw until the
            // scroller reports it has finished.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content takes the whole row width; the button sits beyond it to the right.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        View holder = getChildAt(1);
        // The content is forced to the full row width. The row takes the content's height, and the
        // button is forced to that same height.
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = content.getMeasuredHeight();
        holder.measure(MeasureSpec.makeMeasureSpec(mHolderWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        View holder = getChildAt(1);
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        // The button lies beyond the row's right edge at x = width, so it only comes into view
        // once scrollX shifts the children left.
        holder.layout(width, 0, width + mHolderWidth, height);
    }
}
