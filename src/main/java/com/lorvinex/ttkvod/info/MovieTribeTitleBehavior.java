/*
 * Reports whether the app bar is on screen as it scrolls. On each change of the AppBarLayout it
 * depends on, it posts a TribeActionCanShowMessage on the default EventBus, then defers to
 * ScrollingViewBehavior for layout.
 */
package com.lorvinex.ttkvod.info;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lorvinex.entity.event.TribeActionCanShowMessage;

import org.greenrobot.eventbus.EventBus;

public class MovieTribeTitleBehavior extends AppBarLayout.ScrollingViewBehavior {

    public MovieTribeTitleBehavior(){

    }

    public MovieTribeTitleBehavior(Context context, AttributeSet attrs){
        super(context,attrs);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        final Rect scrollBounds = new Rect();
        parent.getHitRect(scrollBounds);
        // scrollBounds starts as the parent's hit rect and is overwritten with the visible part of
        // the app bar; true means part of it is still shown. An event is posted on every change,
        // repeats included.
        if (dependency.getLocalVisibleRect(scrollBounds)) {
            debug("getLocalVisibleRect 可见");
            EventBus.getDefault().post(new TribeActionCanShowMessage(true));
        } else {
            debug("getLocalVisibleRect 不可见");
            EventBus.getDefault().post(new TribeActionCanShowMessage(false));
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }


    private void debug(Object msg){
        System.out.println("MovieTribeTitleBehavior " + msg);
    }
}
