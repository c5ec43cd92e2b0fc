/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven by state fields
 * and reported through OnRefreshListener. The header is kept hidden by a negative top padding
 * equal to its measured height. onTouchEvent moves refreshState through DONE, PULL_To_REFRESH and
 * RELEASE_To_REFRESH as the drag grows, and releasing at RELEASE_To_REFRESH switches to REFRESHING
 * and calls onRefresh. onScrollStateChanged starts a load-more when scrolling stops on the last
 * row. Each request starts a Timer whose timeout is posted to a Handler. The caller is expected to
 * call onRefreshComplete, onRefreshFail or onLeadMoreComplete, otherwise the timeout calls
 * onRefreshFail or onLeadMoreComplete itself. After a refresh ends, the header animates shut and
 * returns to DONE.
 */
package com.lorvinex.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qpstv.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener, Handler.Callback {
    // 超时时长（秒）
    public final static int TIMING_LENGTH = 10;
    /**
     * Drag distance is divided by this before it moves the header, so the finger travels three
     * pixels per pixel of header.
     */
    public static final int RATIO = 3;
    /**
     * Header states are held in refreshState; LEAD_MORE_COMPLETE and LEADING_MORE are footer
     * states held in leadState.
     */
    public static final int RELEASE_To_REFRESH = 0;
    public static final int PULL_To_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;
    public static final int LOADING = 4;
    public static final int REFRESH_COMPLETE = 5;
    public static final int REFRESH_COMPLETE_FAIL = 6;
    public static final int LEAD_MORE_COMPLETE = 7;
    public static final int LEADING_MORE = 8;
    /**
     * Message codes the timers post to handler; handleMessage maps them to onLeadMoreComplete and
     * onRefreshFail.
     */
    public final static int WHAT_TIMER_LEAD_TIMEOUT = 11;
    @SuppressLint("SimpleDateFormat")
    public final static int WHAT_TIMER_REFRESH_TIMEOUT = 10;
    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;
    private Context context;

    private ImageView arrowImageView;
    private ImageView ivLeadMore;
    private ProgressBar progressBar;

    private TextView tipsTextview;
    private TextView tvLeadMore;
    private TextView lastUpdatedTextView;

    /**
     * Measured header height in pixels; a top padding of its negative hides the header exactly.
     */
    private int headContentHeight;

    private int refreshState;
    /**
     * True while the current gesture is tracked as a pull from the top; startY is only meaningful
     * while it is set.
     */
    private boolean isRecored;

    private int startY;

    private int firstVisible;
    private int visibleCount;
    private int totalItem;

    private LayoutInflater inflater;
    protected LinearLayout headView;

    private Animation animation;
    private Animation reverseAnimation;

    /**
     * Set on entering RELEASE_To_REFRESH so that falling back to PULL_To_REFRESH plays the reverse
     * arrow rotation once.
     */
    private boolean isBack;
    private AnimationDrawable animationDrawable;

    private OnRefreshListener refreshListener;
    private OnReferListScrollListener mOnReferListScroll;

    protected boolean isRefreshable;
    protected boolean isLeadMore;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    protected View leadMore;

    /**
     * Whether load-more may start; attaching the footer view is handled separately.
     */
    private boolean hasLeadMore;
    /**
     * Last drag offset. It starts at -1 so that the load-more check, which needs a negative value,
     * passes before any drag.
     */
    private int moveDistance = -1;
    private Handler handler;
    private Timer leadTimer;
    private Timer refreshTimer;
    /**
     * Starts as complete so the first scroll to the end can begin a load.
     */
    private int leadState = LEAD_MORE_COMPLETE;
    /**
     * When set and a listener is present, onInterceptTouchEvent takes every gesture from child
     * views.
     */
    private boolean isIntercept = false;
    private ValueAnimator mHeaderAnimator;

    public RefreshListView(Context context) {
        super(context);
        this.context = context;
        init(this.context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(this.context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(this.context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.list_head_pull_refresh, null);

        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView
                .findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView
                .findViewById(R.id.head_lastUpdatedTextView);

        leadMore = inflater.inflate(R.layout.list_head_leadmore, null);
        ivLeadMore = (ImageView) leadMore.findViewById(R.id.leadmore_progressBar);
        tvLeadMore = (TextView) leadMore.findViewById(R.id.leadmore_textView);
        // Measured before layout so its height is known now for the hiding padding.
        measureView(headView);
        // Attaches the header once and enables pulling; the footer is attached later by
        // addFooterView or onScrollStateChanged.
        addHeaderView();
        hasLeadMore = true;
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -1 * headContentHeight, 0, 0);

        headView.invalidate();

        setOnScrollListener(this);

        animation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        // The footer image's background must be an AnimationDrawable or this cast throws.
        animationDrawable = (AnimationDrawable) ivLeadMore.getBackground();
        refreshState = DONE;
        // The callback is this view. The Handler binds to the Looper of the constructing thread,
        // so timeouts from the timer threads are handled there.
        handler = new Handler(this);
        // Hide animation: over 500 ms the top padding goes from 0 to minus the header height,
        // decelerating.
        mHeaderAnimator = ValueAnimator.ofFloat(0, 1);
        mHeaderAnimator.setDuration(500);
        mHeaderAnimator.setInterpolator(new DecelerateInterpolator(2));
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float time = animator.getAnimatedFraction();
                int headpadding;
                // The last frame sets the exact hiding padding; for a 150 px header, fraction 0.5
                // gives -75.
                if (time == 1) {
                    headpadding = -headContentHeight;
                } else {
                    headpadding = -(int) (headContentHeight * time);
                }
                headView.setPadding(0, headpadding, 0, 0);
            }
        });

        mHeaderAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Returns a completed or failed refresh to DONE once the header is hidden; until
                // then ACTION_MOVE ignores drags in REFRESH_COMPLETE.
                refreshState = DONE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case WHAT_TIMER_LEAD_TIMEOUT:
                onLeadMoreComplete();
                break;
            case WHAT_TIMER_REFRESH_TIMEOUT:
                onRefreshFail();
                break;
            default:
                break;
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    public void addFooterView() {
        // Adds leadMore only when the list has no footer at all, and re-enables load-more either
        // way.
        if (getFooterViewsCount() == 0) {
            addFooterView(leadMore, null, false);
        }
        hasLeadMore = true;
    }

    public void addHeaderView() {
        if (getHeaderViewsCount() == 0) {
            addHeaderView(headView, null, false);
        }
        isRefreshable = true;
    }

    public void removeFooterView() {
        if (getFooterViewsCount() != 0) {
            removeFooterView(leadMore);
        }
        hasLeadMore = false;
    }

    public void removeHeaderView() {
        if (getHeaderViewsCount() != 0) {
            removeHeaderView(headView);
        }
        isRefreshable = false;
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnInterceptTouchEventListenerr(OnInterceptTouchEventListener listener) {
        mOnInterceptTouchEventListener = listener;
    }

    /**
     * Changes the text only while a footer is attached; the next footer state change overwrites
     * it.
     */
    public void setFooterText(String str) {
        if (getFooterViewsCount() != 0) {
            tvLeadMore.setText(str);
        }
    }

    /**
     * Shows success, stamps the time as HH:mm and starts the hide animation. Cancelling the timer
     * stops its timeout from later reporting failure.
     */
    public void onRefreshComplete() {
        refreshState = REFRESH_COMPLETE;
        lastUpdatedTextView.setText("最近更新: " + dateFormat.format(new Date()));
        changeHeaderViewByState();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Also reached from the timeout message; it shows the failure text, closes the header and
     * stops the refresh timer.
     */
    public void onRefreshFail() {

        refreshState = REFRESH_COMPLETE_FAIL;
        changeHeaderViewByState();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Also reached from the load-more timeout; it restores the idle footer so the next scroll to
     * the end can load again.
     */
    public void onLeadMoreComplete() {

        leadState = LEAD_MORE_COMPLETE;
        changeFooterViewByState();
        if (leadTimer != null) {
            leadTimer.cancel();
        }
    }

    public void isInterceptTouchEvent(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isIntercept && mOnInterceptTouchEventListener != null) {
            mOnInterceptTouchEventListener.onInterceptTouchEvent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void autoRefresh() {
        // Scrolls to the top so the header, given zero padding by the REFRESHING state, is in
        // view.
        setSelection(0);
        refreshState = REFRESHING;
        changeHeaderViewByState();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            int time = 0;
            @Override
            public void run() {
                // The first run is at time zero, so time reaches TIMING_LENGTH about nine seconds
                // after the refresh began, which posts the timeout.
                time++;
                // The timer ends itself once success is reported; a failure cancels it in
                // onRefreshFail.
                if (refreshState == REFRESH_COMPLETE) {
                    refreshTimer.cancel();
                }
                if (time == TIMING_LENGTH) {
                    handler.sendEmptyMessage(WHAT_TIMER_REFRESH_TIMEOUT);
                }
            }
        }, 0, 1000);
        onRefresh();
    }

    public void setOnReferListScrollListener(OnReferListScrollListener listener) {
        mOnReferListScroll = listener;
    }

    /**
     * Caches the counts read by onScrollStateChanged and the drag logic, then forwards them.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        totalItem = totalItemCount;
        if (mOnReferListScroll != null) {
            mOnReferListScroll.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When every row fits on screen there is nothing to reach by scrolling, so the footer is
        // detached.
        if (visibleCount == totalItem) {
            if (getFooterViewsCount() != 0) {
                removeFooterView(leadMore);
            }
        }
        // Loads only when scrolling stops on the last row, load-more is enabled and idle, and the
        // last drag moved up. totalItem includes header and footer rows.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && hasLeadMore && getLastVisiblePosition() == totalItem - 1
                && leadState == LEAD_MORE_COMPLETE
                && moveDistance < 0) {
            isLeadMore = true;
        } else {
            isLeadMore = false;
        }

        if (isLeadMore) {
            // Reattaches the footer if an earlier pass removed it, then scrolls to it so the
            // loading indicator shows.
            if (getFooterViewsCount() == 0 && visibleCount != totalItem) {
                addFooterView(leadMore, null, false);
                setSelection(totalItem - 1);
            }
            // LEADING_MORE blocks another load until onLeadMoreComplete resets it.
            leadState = LEADING_MORE;
            changeFooterViewByState();
            isLeadMore = false;
            // Same nine-second timeout pattern as the refresh timer, ending in onLeadMoreComplete.
            leadTimer = new Timer();
            leadTimer.schedule(new TimerTask() {
                int time = 0;
                @Override
                public void run() {
                    time++;
                    if (leadState == LEAD_MORE_COMPLETE) {
                        leadTimer.cancel();
                    }
                    if (time == TIMING_LENGTH) {
                        handler.sendEmptyMessage(WHAT_TIMER_LEAD_TIMEOUT);
                    }
                }
            }, 0, 1000);
            onLeadMore();
        }
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener
                    .onRefresh();
        }
    }

    private void onLeadMore() {
        if (refreshListener != null) {
            refreshListener.onLeadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is tracked from here only when the top child sits flush with the
                    // list's top edge.
                    startY = (int) event.getY();
                    View firstView = getChildAt(0);
                    if (null != firstView) {
                        int top = firstView.getTop();
                        if (top == 0) {
                            if (!isRecored) {
                                isRecored = true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Releasing during a refresh changes nothing. Otherwise a short pull snaps the
                    // header shut and a full pull starts the refresh.
                    if (refreshState != REFRESHING && refreshState != LOADING) {
                        if (refreshState == PULL_To_REFRESH) {
                            refreshState = DONE;
                            changeHeaderViewByState();

                        }
                        if (refreshState == RELEASE_To_REFRESH) {
                            refreshState = REFRESHING;
                            changeHeaderViewByState();
                            refreshTimer = new Timer();
                            refreshTimer.schedule(new TimerTask() {
                                int time = 0;
                                @Override
                                public void run() {
                                    time++;
                                    if (refreshState == REFRESH_COMPLETE) {
                                        refreshTimer.cancel();
                                    }
                                    if (time == TIMING_LENGTH) {
                                        handler.sendEmptyMessage(WHAT_TIMER_REFRESH_TIMEOUT);
                                    }
                                }
                            }, 0, 1000);
                            onRefresh();
                        }
                    }
                    // Each gesture starts untracked, so the next pull must again begin at the top.
                    isRecored = false;
                    isBack = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // Measured from the point where tracking of this gesture began, so a drag back
                    // upward makes it negative.
                    moveDistance = tempY - startY;
                    // A drag that began mid-list starts tracking once the first row is visible,
                    // using this point as zero.
                    if (!isRecored && firstVisible == 0) {
                        isRecored = true;
                        startY = tempY;
                        moveDistance = 0;
                    }
                    // Drags are ignored during a refresh and while the success state waits for its
                    // hide animation.
                    if (refreshState != REFRESHING && isRecored
                            && refreshState != LOADING
                            && refreshState != REFRESH_COMPLETE) {
                        if (refreshState == RELEASE_To_REFRESH) {
                            // Keeps the list pinned to the top while the header grows, so the drag
                            // moves the header instead of the rows.
                            setSelection(0);
                            // With a 150 px header, a drag of 1 to 449 px drops back to pull, and
                            // 0 or less closes the header.
                            if (((moveDistance / RATIO) < headContentHeight)
                                    && moveDistance > 0) {
                                refreshState = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            } else if (moveDistance <= 0) {
                                refreshState = DONE;
                                changeHeaderViewByState();
                            }

                        }
                        if (refreshState == PULL_To_REFRESH) {
                            setSelection(0);
                            // With a 150 px header, moveDistance 450 gives 450 / 3 = 150, enough
                            // to arm the refresh.
                            if ((moveDistance / RATIO) >= headContentHeight) {
                                refreshState = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();

                            } else if (moveDistance <= 0) {
                                refreshState = DONE;
                                changeHeaderViewByState();
                            }
                        }
                        // These blocks run in sequence, so a state entered above gets its padding
                        // in the same move event.
                        if (refreshState == DONE) {
                            if (moveDistance > 0) {
                                refreshState = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }
                        // Padding follows the finger at one third speed: a 150 px header and a 300
                        // px drag give -150 + 100 = -50.
                        if (refreshState == PULL_To_REFRESH) {
                            headView.setPadding(0, -1
                                    * headContentHeight + moveDistance
                                    / RATIO, 0, 0);

                        }
                        // Same formula; past the threshold the padding turns positive and leaves
                        // space above the header.
                        if (refreshState == RELEASE_To_REFRESH) {
                            headView.setPadding(0, moveDistance / RATIO
                                    - headContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // The list still handles every event itself, so scrolling and item clicks keep working.
        return super.onTouchEvent(event);
    }

    private void changeHeaderViewByState() {
        switch (refreshState) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);
                tipsTextview.setText("松开刷新");
                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                    tipsTextview.setText("下拉刷新");
                } else {
                    tipsTextview.setText("下拉刷新");
                }
                break;

            case REFRESHING:
                // Zero padding shows the whole header while the refresh runs.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("正在刷新 ...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;

            case REFRESH_COMPLETE:
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_arrow);
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("刷新成功");
                lastUpdatedTextView.setVisibility(View.GONE);
                // The header closes from the zero padding REFRESHING left, which matches the
                // animator's start value.
                hideHeadView();
                break;

            case REFRESH_COMPLETE_FAIL:
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_arrow);
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("刷新失败");
                lastUpdatedTextView.setVisibility(View.GONE);
                hideHeadView();
                break;
            case DONE:
                // Snaps the header hidden at once, unlike the animated close after a refresh.
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_arrow);
                tipsTextview.setText("下拉刷新已经加载完毕... ");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void changeFooterViewByState() {
        switch (leadState) {
            case LEADING_MORE:
                ivLeadMore.setVisibility(View.VISIBLE);
                tvLeadMore.setText("正在加载");
                // The footer's frame animation runs only while loading.
                animationDrawable.start();
                break;
            case LEAD_MORE_COMPLETE:
                ivLeadMore.setVisibility(View.GONE);
                tvLeadMore.setText("加载更多");
                animationDrawable.stop();
                break;
            default:
                break;
        }
    }

    private void hideHeadView() {
        // If a completion arrives mid-animation, the running close is left untouched.
        if (!mHeaderAnimator.isStarted()) {
            mHeaderAnimator.start();
        }
    }

    /**
     * Measures a view with no parent yet, so its measured height can be read before layout.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width comes from an empty unspecified parent spec, since the list's real width is not
        // known yet.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is used exactly; match or wrap sizes are measured unconstrained
        // to get the content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec
                    .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public interface OnReferListScrollListener {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);
    }

    public interface OnInterceptTouchEventListener {

        public void onInterceptTouchEvent();
    }

    /**
     * onRefresh runs on the thread handling the release or calling autoRefresh; onLeadMore runs on
     * the thread delivering the scroll-state change.
     */
    public interface OnRefreshListener {

        public static final int REQUEST_FLAG_INIT = 1;
        public static final int REQUEST_FLAG_REFRESH = 2;
        public static final int REQUEST_FLAG_MORE = 3;

        public void onRefresh();

        public void onLeadMore();
    }
}
