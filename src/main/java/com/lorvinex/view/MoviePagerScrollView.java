package com.lorvinex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll container of a movie detail page. It only takes over a gesture that is mainly
 * vertical, so horizontal lists inside the page keep their own swipes.
 */
public class MoviePagerScrollView extends ScrollView {

    private float mDownX, mDownY;

    public MoviePagerScrollView(Context context) {
        super(context);
    }

    public MoviePagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY))
                    return false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
