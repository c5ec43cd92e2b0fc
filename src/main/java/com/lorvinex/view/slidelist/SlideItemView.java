package com.lorvinex.view.slidelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row of SlideListView: the front view over optional left and right back views. The front view
 * is moved sideways to reveal a back view.
 */
class SlideItemView extends FrameLayout {

    private final View mFrontView;
    private final View mLeftBackView;
    private final View mRightBackView;
    private final SlideListView.SlideMode mSlideMode;

    SlideItemView(Context context, View frontView, View leftBackView, View rightBackView,
                  SlideListView.SlideMode mode) {
        super(context);
        mFrontView = frontView;
        mLeftBackView = leftBackView;
        mRightBackView = rightBackView;
        mSlideMode = mode;
        if (leftBackView != null)
            addView(leftBackView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.LEFT));
        if (rightBackView != null)
            addView(rightBackView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
        addView(frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    SlideListView.SlideMode getSlideMode() {
        return mSlideMode;
    }

    float getOffset() {
        return mFrontView.getTranslationX();
    }

    private int maxLeft() {
        boolean allowed = mSlideMode == SlideListView.SlideMode.LEFT || mSlideMode == SlideListView.SlideMode.BOTH;
        return allowed && mLeftBackView != null ? mLeftBackView.getWidth() : 0;
    }

    private int maxRight() {
        boolean allowed = mSlideMode == SlideListView.SlideMode.RIGHT || mSlideMode == SlideListView.SlideMode.BOTH;
        return allowed && mRightBackView != null ? mRightBackView.getWidth() : 0;
    }

    /** Moves the front view, limited to the width of the back view being revealed. */
    void setOffset(float offset) {
        offset = Math.max(-maxRight(), Math.min(maxLeft(), offset));
        mFrontView.setTranslationX(offset);
    }

    /**
     * Settles open when more than half of a back view shows, else closed.
     *
     * @return true when left open
     */
    boolean snap() {
        float offset = getOffset();
        float target = 0;
        if (offset > 0 && offset > maxLeft() / 2f)
            target = maxLeft();
        else if (offset < 0 && -offset > maxRight() / 2f)
            target = -maxRight();
        mFrontView.animate().translationX(target).setDuration(150).start();
        return target != 0;
    }

    void close() {
        mFrontView.animate().translationX(0).setDuration(150).start();
    }
}
