/*
 * Header for the pull-down list: a full-width block of the pull header height holding a centred 40
 * dp frame animation. The pulling, will-refresh and refreshing callbacks start the animation, and
 * complete() stops it.
 */
package com.lorvinex.view.IMPullView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qpstv.app.R;

public class ProgressHeaderView extends BaseHeaderView{

    private ImageView mProgressView;
    private AnimationDrawable mDrawable;
    private int mProgressSize = 40;

    public ProgressHeaderView(Context context) {
        this(context, null);
    }

    public ProgressHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout mRootLayout = new RelativeLayout(context);
        mProgressView = new ImageView(context);
        mProgressView.setImageResource(R.drawable.leadling);
        // The drawable resource must be a frame animation; otherwise the cast throws
        // ClassCastException.
        mDrawable = (AnimationDrawable) mProgressView.getDrawable();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(mProgressSize), dpToPx(mProgressSize));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.addView(mProgressView, params);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelOffset(R.dimen.pull_header_size));
        // The block asks to align with the bottom of this view.
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mRootLayout,rootParams);
    }

    private int dpToPx (int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 40 dp at density 1.5 gives 60 + 0.5, which truncates to 60.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    @Override
    public void pulling(boolean reBack) {
        // Starts only if not already running, so repeated calls during a drag do not restart the
        // animation.
        if (!mDrawable.isRunning()) {
            mDrawable.start();
        }
    }

    @Override
    public void willRefresh() {
        if (!mDrawable.isRunning()) {
            mDrawable.start();
        }
    }

    @Override
    public void refreshing() {
        if (!mDrawable.isRunning()) {
            mDrawable.start();
        }
    }

    @Override
    public void complete() {
        mDrawable.stop();
    }
}
