package com.lorvinex.view.IMPullView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Header of IMListView's pull-to-refresh; IMListView reports the pull stages to it.
 */
public abstract class BaseHeaderView extends RelativeLayout {

    public BaseHeaderView(Context context) {
        super(context);
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Being pulled.
     *
     * @param reBack true while pulled far enough to refresh when released
     */
    public abstract void pulling(boolean reBack);

    /** Released past the threshold: a refresh will start. */
    public abstract void willRefresh();

    /** Refreshing. */
    public abstract void refreshing();

    /** Refresh finished. */
    public abstract void complete();
}
