/*
 * Coordinator behavior that follows the AppBarLayout and, whenever it changes, posts a
 * SearchTitleCanShowMessage on the default EventBus saying whether the app bar is still partly
 * visible.
 */
package com.lorvinex.ttkvod.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lorvinex.entity.event.SearchTitleCanShowMessage;

import org.greenrobot.eventbus.EventBus;

public class SearchTitleBehavior extends AppBarLayout.ScrollingViewBehavior {
    public SearchTitleBehavior() {
    }

    public SearchTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Any AppBarLayout sibling is a dependency, so the change callback fires whenever it
        // scrolls or resizes.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Rect scrollBounds = new Rect();
        // getLocalVisibleRect overwrites the rect with the visible part of the app bar and returns
        // false once none of it shows, which picks the value sent.
        parent.getHitRect(scrollBounds);
        if (dependency.getLocalVisibleRect(scrollBounds)) {//搜索栏可见
            debug("getLocalVisibleRect 可见");
            EventBus.getDefault().post(new SearchTitleCanShowMessage(true));
        } else {
            debug("getLocalVisibleRect 不可见");
            EventBus.getDefault().post(new SearchTitleCanShowMessage(false));
        }

        // The superclass result is passed through, so the child keeps its usual offset below the
        // app bar.
        return super.onDependentViewChanged(parent, child, dependency);
    }

    private void debug(Object object){
        System.out .println("SearchTitleBehavior "+ object);
    }
}
