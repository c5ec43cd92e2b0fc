/*
 * A ListView whose SlideView rows can be swiped sideways. dispatchTouchEvent sees every event
 * first: it records the down point and the touched row, classifies the gesture once as horizontal
 * or vertical by velocity or touch slop, and closes a previously opened row. onTouchEvent then
 * feeds horizontal movement to the focused SlideView, cancels the list's own handling of that
 * movement, and remembers the row as lastItemView on release. Both methods share one
 * VelocityTracker, obtained on down and recycled on up.
 */
package com.lorvinex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

public class SlideCutListView extends ListView {
  private LayoutInflater inflater;
  private SlideView mFocusedItemView;
  private VelocityTracker velocityTracker;

  private ScorllStatus mScorllStatus;
  /**
   * A negative threshold in pixels per second. The horizontal test uses it directly, so only
   * leftward flings faster than 600 px/s count. The vertical test uses its absolute value in
   * either direction.
   */
  private static final int SNAP_VELOCITY = -600;

  private int mTouchSlop;
  private int downX;
  private int downY;
  private int screenWidth;
  private int slidePosition;

  private Context mContext;

  public SlideCutListView(Context context) {
    this(context, null);
  }

  public SlideCutListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Clears the classification so each new gesture is decided afresh.
        mScorllStatus = null;
        addVelocityTracker(event);
        downX = (int) event.getX();
        downY = (int) event.getY();

        // INVALID_POSITION means the touch is outside any row. In that case the event passes
        // straight to the list and no row becomes focused.
        slidePosition = pointToPosition(downX, downY);

        if (slidePosition == AdapterView.INVALID_POSITION) {
          return super.dispatchTouchEvent(event);
        }
        // getChildAt indexes visible children only, so the first visible position is subtracted:
        // adapter position 12 with first visible 10 gives child 2.
        View view = getChildAt(slidePosition - getFirstVisiblePosition());
        if (view instanceof SlideView) {
          mFocusedItemView = (SlideView) view;
        }
        break;
      case MotionEvent.ACTION_MOVE: {
        // Uses the tracker filled since ACTION_DOWN; a positive value means the finger moves
        // right.
        int hVelocity = getHorizontalVelocity();
        // the scroll direction is decided once per gesture
        if ((hVelocity < SNAP_VELOCITY
                || (Math.abs(event.getX() - downX) > mTouchSlop && Math.abs(event.getY() - downY) < mTouchSlop))
                && mScorllStatus == null) {
          // Once marked horizontal, a different row left open (status 2) is shrunk so only one row
          // stays open.
          mScorllStatus = ScorllStatus.HORIZONTAL;
          // 2: the item's open slide status
          if (lastItemView != null && mFocusedItemView != lastItemView
                  && lastItemView.getSlideStatus() == 2)
            lastItemView.shrink();

          if (lastItemView != null && mFocusedItemView != lastItemView
                  && lastItemView.getSlideStatus() == 2
                  && mScorllStatus == ScorllStatus.HORIZONTAL) {
            lastItemView.shrink();
          }
        }
        else if ((Math.abs(getVerticalVelocity()) > Math.abs(SNAP_VELOCITY)
                || (Math.abs(event.getY() - downY) > mTouchSlop
                && Math.abs(event.getX() - downX) < mTouchSlop))
                && mScorllStatus == null) {
          // A vertical scroll closes any open row, including the one under the finger.
          mScorllStatus = ScorllStatus.VERTICAL;
          if (lastItemView != null && lastItemView.getSlideStatus() == 2) {
            lastItemView.shrink();
          }
        }
        break;
      }
      case MotionEvent.ACTION_UP:
        // On up the tracker is released here first. The horizontal branch of onTouchEvent then
        // obtains a fresh tracker and recycles it again.
        recycleVelocityTracker();
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  private SlideView lastItemView;

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Only horizontal gestures that started on a row are taken over; everything else falls through
    // to normal ListView handling.
    if (mScorllStatus == ScorllStatus.HORIZONTAL && slidePosition != AdapterView.INVALID_POSITION) {
      // Stops parent views from intercepting the rest of the swipe.
      requestDisallowInterceptTouchEvent(true);
      addVelocityTracker(ev);
      final int action = ev.getAction();
      int x = (int) ev.getX();
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          if (mFocusedItemView != null) {
            mFocusedItemView.actionDown();
          }
          break;
        case MotionEvent.ACTION_MOVE:
          // deltaX is positive when the finger moves left. downX is moved to x so each move passes
          // only the increment: going from 200 to 185 gives 15.
          int deltaX = downX - x;
          downX = x;
          if (mFocusedItemView != null) {
            mFocusedItemView.actionMove(deltaX);
            // A cancel copy of the event is sent through onTouchEvent. It reaches the default case
            // and then super.onTouchEvent, so the list drops its pressed or scroll state while the
            // row slides. Returning true consumes the move.
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            onTouchEvent(cancelEvent);
          }
          return true;
        case MotionEvent.ACTION_UP:
          // Ends the gesture. The released row is kept as lastItemView so a later gesture or
          // getOpenChild can find and close it.
          mScorllStatus = null;
          if (mFocusedItemView != null) {
            mFocusedItemView.actionUp();
            lastItemView = mFocusedItemView;
            mFocusedItemView = null;
          }
          recycleVelocityTracker();
          break;
        default:
          break;
      }
    } else if (mScorllStatus == ScorllStatus.VERTICAL) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
          mScorllStatus = null;
          break;
        default:
          break;
      }
    }
    return super.onTouchEvent(ev);
  }

  /**
   * Returns the last swiped row only while it is still in slide status 2, the open state;
   * otherwise it returns null.
   */
  public SlideView getOpenChild() {
    if (lastItemView != null && lastItemView.getSlideStatus() == 2) {
      return lastItemView;
    }
    return null;
  }

  private void addVelocityTracker(MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  /**
   * The 1000 unit makes the result pixels per second, which matches the SNAP_VELOCITY scale.
   */
  private int getHorizontalVelocity() {
    velocityTracker.computeCurrentVelocity(1000);
    int velocity = (int) velocityTracker.getXVelocity();
    return velocity;
  }

  private int getVerticalVelocity() {
    velocityTracker.computeCurrentVelocity(1000);
    int velocity = (int) velocityTracker.getYVelocity();
    return velocity;
  }

  public enum ScorllStatus {
    HORIZONTAL,
    VERTICAL
  }
}
