/*
 * A ListView with a pull-down header. When the list is at its top, a downward drag past the touch
 * slop grows the header's top padding from -height (hidden) up to twice the height, with
 * resistance. Releasing once the padding is above zero animates the header to padding 0 and asks
 * the listener to load. The header state moves COMPLETE → PULLING ↔ WILL_REFRESH → REFRESHING →
 * COMPLETE. While refreshing, or whenever the list can still scroll up, touch handling falls back
 * to plain ListView behaviour. Callers end a load with loadComplete(), or a timeout set through
 * setLoadTimeOut() collapses the header.
 */
package com.lorvinex.view.IMPullView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qpstv.app.R;

public class IMListView extends ListView {

    /**
     * mHeaderState holds one of these values and starts at STATE_COMPLETE, with the header at rest
     * at its hidden padding.
     */
    private static final int STATE_PULLING = 1;
    private static final int STATE_WILL_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_COMPLETE = 4;
    private static final long LOAD_TIME_OUT = 30000L;
    private static final String TAG = "IMListView";
    /**
     * Upper bound for the header's top padding, twice the header height; the header is hidden at
     * -mHeaderHeight and fully shown at 0.
     */
    private int mMaxPadding;
    /**
     * Top padding last applied to the header, updated at each place that calls setPadding on it.
     */
    private int mCurrentPadding;
    private BaseHeaderView mHeaderView;
    private int mHeaderHeight;
    private int mHeaderState = STATE_COMPLETE;
    private int mTouchSlop;

    private boolean isInterceptEvent;//是否在滑动之前拦截事件

    /**
     * Delay in ms before the header collapses on its own after a refresh starts; 0 means no
     * timeout is posted.
     */
    private long mLoadTimeOut = 0L;
    /**
     * Pointer whose Y drives the pull; cleared on every ACTION_DOWN and set again only when a pull
     * is possible.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Y of the active pointer at ACTION_DOWN or at the last move that changed the padding.
     */
    private float mInitY = -1;
    private IMListViewListener mImListViewListener;
    /**
     * True once a drag past the touch slop has started moving the header; while set, release and
     * secondary pointer-up events are not passed to ListView.
     */
    private boolean isHandleEvent;

    private Runnable mTimeOutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only if the header is still refreshing and not already hidden.
            if (mCurrentPadding > -mHeaderHeight && mHeaderState == STATE_REFRESHING) {
                animToStartLocal();
            }
        }
    };

    public IMListView(Context context) {
        this(context, null);
    }

    public IMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addHeader(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending timeout so it cannot run after the view leaves the window.
        removeCallbacks(mTimeOutTask);
    }

    private void addHeader(Context context) {
        // If pull_header_size resolves to 100 px, the padding ranges from -100 (hidden) to 200,
        // and a refresh is armed once it passes 0.
        mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.pull_header_size);
        mMaxPadding = mHeaderHeight * 2;
        mCurrentPadding = -mHeaderHeight;
        mHeaderView = new ProgressHeaderView(context);
        mHeaderView.setPadding(0, mCurrentPadding, 0, 0);
        // Added as a non-selectable header with no data, so getCount() counts it as the first row.
        addHeaderView(mHeaderView, null, false);
    }

    public int getHeaderSize() {
        return mHeaderHeight;
    }

    public void toBottom() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            // getCount() includes the header row, so this selects the last adapter item.
            setSelection(getCount() - 1);
        }
    }

    public void setLoadTimeOut(long timeOut) {
        // Negative values are clamped to 0, which disables the timeout.
        mLoadTimeOut = timeOut <= 0 ? 0L : timeOut;
    }

    public void setImListViewListener(IMListViewListener imListViewListener) {
        mImListViewListener = imListViewListener;
    }

    public void setInterceptEvent(boolean isInterceptEvent) {
        this.isInterceptEvent = isInterceptEvent;
    }

    public void loadComplete() {
        // Cancel the pending timeout first so it cannot start a second collapse.
        removeCallbacks(mTimeOutTask);
        animToStartLocal();
    }

    private boolean canChildScrollUp() {
        boolean canScrollUp = false;
        // Before API 14 the list counts as scrolled if the first visible row is past position 0 or
        // the top child sits above the top padding.
        if (Build.VERSION.SDK_INT < 14) {
            if (getChildCount() > 0) {
                canScrollUp = getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < getPaddingTop();
            }
        } else {
            // Direction -1 asks whether the content can still move toward its top.
            canScrollUp = ViewCompat.canScrollVertically(this, -1);
        }
        return canScrollUp;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            // Rebasing mInitY on the new pointer stops the gap between the two fingers' Y from
            // being read as a drag.
            mInitY = ev.getY(newPointerIndex);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with no active pointer, so if a pull cannot start, ACTION_MOVE
            // in onTouchEvent falls through to ListView.
            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        }
        // A pull is only possible when enabled, not refreshing, and already at the top of the
        // list.
        if (!isEnabled() || mHeaderState == STATE_REFRESHING || canChildScrollUp()) {
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } else {
            final int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Record the first finger as the pull pointer and its Y as the drag origin;
                    // the event is still dispatched normally.
                    mActivePointerId = ev.getPointerId(0);
                    if (mActivePointerId != MotionEvent.INVALID_POINTER_ID) {
                        mInitY = ev.getY(0);
                    }
                    break;
            }
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        }
        return dispatchTouchEvent;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = true;
        // Same gate as dispatchTouchEvent, checked again because canChildScrollUp can change
        // during a gesture.
        if (!isEnabled() || mHeaderState == STATE_REFRESHING || canChildScrollUp()) {
            touchEvent = super.onTouchEvent(ev);
        } else {
            final int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(ev);
                    // Once the header is being pulled, ListView is not told of pointer changes, so
                    // it does not scroll.
                    if (!isHandleEvent) {
                        touchEvent = super.onTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, a pull past zero starts the refresh and a shorter pull collapses
                    // the header.
                    if (isHandleEvent) {
                        if (mHeaderState == STATE_WILL_REFRESH) {
                            animToRefreshLocal();
                        } else if (mHeaderState == STATE_PULLING) {
                            animToStartLocal();
                        }
                        isHandleEvent = false;
                        // Clears the active pointer; -1 is the value of INVALID_POINTER_ID.
                        mActivePointerId = -1;
                    } else {
                        touchEvent = super.onTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mActivePointerId == MotionEvent.INVALID_POINTER_ID) {
                        touchEvent = super.onTouchEvent(ev);
                    } else {
                        int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        float y = ev.getY(pointerIndex);
                        // This is the delta since the last move that changed the padding, because
                        // mInitY is reset only then.
                        float scrollY = y - mInitY;
                        // With the header hidden, the pull begins only once the finger has moved
                        // down at least the touch slop; until then ListView gets the move, so
                        // small drags still scroll or click normally.
                        if (mCurrentPadding <= -mHeaderHeight) {
                            if (scrollY >= mTouchSlop) {
                                isHandleEvent = true;
                                updateHeaderPadding(scrollY);
                                mInitY = y;
                            } else {
                                touchEvent = super.onTouchEvent(ev);
                            }
                        } else {
                            // With the header already out, moves are not passed to ListView. Small
                            // moves build up: at ratio 0.3 a 2 px move adds (int)0.6 = 0, so
                            // mInitY stays put, and once the drag reaches 4 px it adds 1.
                            int oldPadding = mCurrentPadding;
                            updateHeaderPadding(scrollY);
                            if (mCurrentPadding != oldPadding) {
                                mInitY = y;
                            }
                        }
                    }
                    break;
                default:
                    break;

            }
        }
        return touchEvent;
    }

    private void updateHeaderPadding(float offset) {
        // Applies a damped share of the finger movement. Padding above mMaxPadding is first
        // clamped. Up to the header height the ratio is 0.3, and beyond it the ratio shrinks
        // linearly to 0 at the max. With a 100 px header: from -100 a 50 px drag adds 15 and
        // reaches -85; at 150 the ratio is (200-150)/200*0.3 = 0.075, so a 40 px drag adds 3.
        if (mCurrentPadding >= mMaxPadding) {
            mCurrentPadding = mMaxPadding;
        }
        float max = mMaxPadding;
        float ratio = 0.3f;
        if (mCurrentPadding > mHeaderHeight) {
            ratio = (max - mCurrentPadding) / max * 0.3f;
        }
        mCurrentPadding += (int) (offset * ratio);
        // The padding never goes below the hidden position, so an upward drag cannot push the
        // header further off screen.
        if (mCurrentPadding <= -mHeaderHeight) {
            mCurrentPadding = -mHeaderHeight;
        }
        // The header state only changes when the padding actually moved.
        if (mHeaderView.getPaddingTop() != mCurrentPadding) {
            mHeaderView.setPadding(0, mCurrentPadding, 0, 0);
            updateHeaderState();
        }
    }

    private void updateHeaderState() {
        // COMPLETE becomes PULLING on the first movement. WILL_REFRESH falls back to PULLING when
        // the padding drops to 0 or below, with pulling(true) telling the header it went back.
        // PULLING becomes WILL_REFRESH as soon as the padding is above 0.
        if (mHeaderState == STATE_COMPLETE || (mHeaderState == STATE_WILL_REFRESH && mCurrentPadding <= 0)) {
            mHeaderView.pulling(mHeaderState == STATE_WILL_REFRESH);
            mHeaderState = STATE_PULLING;
        } else if (mHeaderState == STATE_PULLING && mCurrentPadding > 0) {
            mHeaderView.willRefresh();
            mHeaderState = STATE_WILL_REFRESH;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onInterceptTouchEvent;
        // When enabled by setInterceptEvent and a listener is set, the list claims each
        // ACTION_DOWN and reports it through intercept(), so its children do not receive that
        // down.
        if (isInterceptEvent && mImListViewListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mImListViewListener.intercept();
            onInterceptTouchEvent = true;
        } else {
            onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
        }
        return onInterceptTouchEvent;
    }

    private void animToRefreshLocal() {
        // Only acts from WILL_REFRESH. The state becomes REFRESHING before the animation, so touch
        // handling is already bypassed while the header settles.
        if (mHeaderState == STATE_WILL_REFRESH) {
            mHeaderState = STATE_REFRESHING;
            int startPadding = mCurrentPadding;
            // Animates from the current padding to 0, where the header is fully shown, over 100
            // ms.
            ValueAnimator anim = ValueAnimator.ofInt(startPadding, 0);
            anim.setDuration(100);
            anim.setInterpolator(new DecelerateInterpolator(2f));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentPadding = (Integer) animation.getAnimatedValue();
                    mCurrentPadding = currentPadding;
                    mHeaderView.setPadding(0, currentPadding, 0, 0);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Loading starts only after the header has settled, and the timeout, if any,
                    // is counted from this point.
                    mHeaderView.refreshing();
                    if (mImListViewListener != null) {
                        mImListViewListener.loading();
                    }
                    if (mLoadTimeOut > 0) {
                        postDelayed(mTimeOutTask, mLoadTimeOut);
                    }
                }
            });
            anim.start();
        }

    }

    private void animToStartLocal() {
        // Collapses from wherever the header is to -mHeaderHeight. The state turns COMPLETE only
        // when the animation ends, so when collapsing from a refresh, pulls stay blocked until
        // then.
        int startPadding = mCurrentPadding;
        ValueAnimator anim = ValueAnimator.ofInt(startPadding, -mHeaderHeight);
        anim.setDuration(100);
        anim.setInterpolator(new DecelerateInterpolator(2f));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentPadding = (Integer) animation.getAnimatedValue();
                mCurrentPadding = currentPadding;
                mHeaderView.setPadding(0, currentPadding, 0, 0);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHeaderState = STATE_COMPLETE;
            }
        });
        anim.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * loading() is called when a refresh starts, and intercept() when onInterceptTouchEvent claims
     * an ACTION_DOWN.
     */
    public interface IMListViewListener {
        void loading();

        void intercept();
    }
}
