/*
 * Forwards each size change of this layout to one optional listener, after RelativeLayout has
 * handled it.
 */
package com.lorvinex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes (the player's surface container).
 */
public class GetSizeRelativeLayout extends RelativeLayout {

    private OnSizeChangedListener mOnSizeChangedListener;

    public GetSizeRelativeLayout(Context context) {
        super(context);
    }

    public GetSizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetSizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        // Only one listener is kept: a new call replaces the previous one, and null removes it.
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after super, so the view already has its new size. With no listener
        // set, the change is simply not reported.
        if (mOnSizeChangedListener != null)
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
