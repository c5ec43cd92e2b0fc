/*
 * Turns horizontal drags on a row into sliding that row's front view, while vertical drags keep
 * scrolling the list. onInterceptTouchEvent records the down point and the touched SlideItemView,
 * and closes a row left open earlier. startSlideIfHorizontal is called on moves from both
 * onInterceptTouchEvent and onTouchEvent, and decides when a drag becomes a slide. onTouchEvent
 * then moves the row and, on release, snaps it and records it in mOpenItem. The fields carry the
 * state of the current gesture between these calls.
 */
package com.lorvinex.view.slidelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows (made by SlideBaseAdapter.createConvertView) can be swiped sideways to
 * reveal their back views. One row is open at a time.
 */
public class SlideListView extends ListView {

    /** Which back views a row may reveal. */
    public enum SlideMode {
        NONE, LEFT, RIGHT, BOTH
    }

    private int mTouchSlop;
    private float mDownX, mDownY;
    private float mStartOffset;
    private boolean mSliding;
    private SlideItemView mTouchItem;
    private SlideItemView mOpenItem;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mTouchItem = null;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                if (position != AdapterView.INVALID_POSITION) {
                    // Children exist only for visible rows, so the adapter position is turned into
                    // a child index: with the first visible position 10 and position 12, the child
                    // is index 2.
                    View child = getChildAt(position - getFirstVisiblePosition());
                    if (child instanceof SlideItemView)
                        mTouchItem = (SlideItemView) child;
                }
                // Touching another row, or empty space where mTouchItem stays null, closes the
                // open row. Touching the open row itself leaves it open so it can be dragged shut.
                if (mOpenItem != null && mOpenItem != mTouchItem) {
                    mOpenItem.close();
                    mOpenItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true from interception takes the rest of the gesture away from the
                // child, which then receives a cancel.
                if (startSlideIfHorizontal(ev))
                    return true;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSlideIfHorizontal(MotionEvent ev) {
        if (mSliding)
            return true;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // With a slop of 8, dx 12 and dy 5 starts a slide, while dx 12 and dy 15 is left to list
        // scrolling.
        if (mTouchItem != null && mTouchItem.getSlideMode() != SlideMode.NONE
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSliding = true;
            // Restarting the drag from this point keeps the front view from jumping by the
            // distance already moved past the slop.
            mDownX = ev.getX();
            mStartOffset = mTouchItem.getOffset();
            // Keeps parent views from taking over the gesture while the row slides.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves can arrive here without having been intercepted, for example when no child
                // took the down, so the slide check runs again.
                if (startSlideIfHorizontal(ev)) {
                    mTouchItem.setOffset(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // mTouchItem is non-null here, because mSliding is only set to true when it
                    // was.
                    mOpenItem = mTouchItem.snap() ? mTouchItem : null;
                    // The list receives a cancel instead of the release, so its own up handling,
                    // such as an item click, does not run for a swipe.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
