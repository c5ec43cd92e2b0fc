// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.shendou.pull_to_refresh), written from its
// callers. A vertical LinearLayout holding a header label, the refreshable view (getRefreshableView()) and a
// footer label. A drag that pulls the refreshable view down past its top (pull from start) or, where the mode
// allows it, up past its bottom (pull from end) by at least PULL_THRESHOLD_DP and is then released shows the
// "refreshing" label and calls the OnRefreshListener; the label stays (isHeaderShown()/isFooterShown() tell which
// one) until onRefreshComplete(). Children declared inside it in XML go into the refreshable view.
package com.shendou.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull distance (after friction) that turns a release into a refresh. */
    private static final int PULL_THRESHOLD_DP = 60;
    /** The label moves at half the finger's speed. */
    private static final float FRICTION = 2f;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    /** False while the constructor adds the three parts; afterwards addView goes to the refreshable view. */
    private boolean mBuilt;

    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mShowIndicator = true;
    private OnRefreshListener<T> mOnRefreshListener;

    private int mState = STATE_RESET;
    private boolean mPullFromStart;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private int mTouchSlop;
    private int mThreshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = Math.round(PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view is built from the same XML attributes; it must not share the outer view's id.
        mRefreshableView.setId(View.NO_ID);

        addView(mHeaderLayout);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout);
        mBuilt = true;
    }

    /** Builds the view that scrolls and is pulled. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first content at the top, so a pull down can start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last content at the bottom, so a pull up can start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mBuilt && mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setMode(Mode mode) {
        if (mode != null && mode != mMode) {
            mMode = mode;
            onRefreshComplete();
        }
    }

    public Mode getMode() {
        return mMode;
    }

    /** This stand-in draws no arrow indicator; the flag is only kept. */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** The labels of the header (includeStart) and/or footer (includeEnd) at once. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout start = includeStart ? mHeaderLayout : null;
        final LoadingLayout end = includeEnd ? mFooterLayout : null;
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (start != null) start.setPullLabel(label);
                if (end != null) end.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (start != null) start.setRefreshingLabel(label);
                if (end != null) end.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (start != null) start.setReleaseLabel(label);
                if (end != null) end.setReleaseLabel(label);
            }
        };
    }

    /** The header label is showing: a pull from the top (start) is under way or refreshing. */
    public boolean isHeaderShown() {
        return mHeaderLayout.getVisibility() == VISIBLE;
    }

    /** The footer label is showing: a pull from the bottom (end) is under way or refreshing. */
    public boolean isFooterShown() {
        return mFooterLayout.getVisibility() == VISIBLE;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** Ends a refresh (or a pull): hides the labels and lets the next pull start. */
    public void onRefreshComplete() {
        mState = STATE_RESET;
        mIsBeingDragged = false;
        mHeaderLayout.hide();
        mFooterLayout.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list): keep the gesture.
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(ev.getY());
                }
                if (mIsBeingDragged) {
                    pullTo(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
        }
        return false;
    }

    private void startDragIfPulled(float y) {
        float dy = y - mInitialY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mIsBeingDragged = true;
            mPullFromStart = true;
        } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mIsBeingDragged = true;
            mPullFromStart = false;
        }
        if (mIsBeingDragged) {
            mInitialY = y;
        }
    }

    private void pullTo(float y) {
        float dy = mPullFromStart ? y - mInitialY : mInitialY - y;
        int distance = Math.max(0, Math.round(dy / FRICTION));
        LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
        if (distance == 0) {
            mState = STATE_RESET;
            layout.hide();
        } else if (distance >= mThreshold) {
            mState = STATE_RELEASE_TO_REFRESH;
            layout.showRelease(distance);
        } else {
            mState = STATE_PULLING;
            layout.showPull(distance);
        }
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        (mPullFromStart ? mHeaderLayout : mFooterLayout).showRefreshing(mThreshold);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
