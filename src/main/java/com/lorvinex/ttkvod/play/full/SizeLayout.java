/*
 * Passes each onSizeChanged from layout on to one optional listener, after the LinearLayout has
 * handled it. Setting a new listener replaces the old one, and null turns the reports off.
 */
package com.lorvinex.ttkvod.play.full;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes (DiuVideoView2's surface container).
 */
public class SizeLayout extends LinearLayout {

    private OnSizeChangedListener mOnSizeChangedListener;

    public SizeLayout(Context context) {
        super(context);
    }

    public SizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the change is not reported at all. On the first layout oldw and
        // oldh are 0.
        if (mOnSizeChangedListener != null)
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
