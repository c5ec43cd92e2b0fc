package com.lorvinex.view.slidelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter for SlideListView. Subclasses name the front and back layouts of each row (0 = none)
 * and build rows with createConvertView.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    protected Context mContext;

    public SlideBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getFrontViewId(int position);

    public abstract int getLeftBackViewId(int position);

    public abstract int getRightBackViewId(int position);

    /**
     * By default a row slides towards the back views it has.
     */
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        boolean left = getLeftBackViewId(position) != 0;
        boolean right = getRightBackViewId(position) != 0;
        if (left && right)
            return SlideListView.SlideMode.BOTH;
        if (left)
            return SlideListView.SlideMode.LEFT;
        if (right)
            return SlideListView.SlideMode.RIGHT;
        return SlideListView.SlideMode.NONE;
    }

    /**
     * Inflates the row for this position: its front view over its back views.
     */
    protected View createConvertView(int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View front = inflater.inflate(getFrontViewId(position), null);
        int leftId = getLeftBackViewId(position);
        int rightId = getRightBackViewId(position);
        View left = leftId == 0 ? null : inflater.inflate(leftId, null);
        View right = rightId == 0 ? null : inflater.inflate(rightId, null);
        return new SlideItemView(mContext, front, left, right, getSlideModeInPosition(position));
    }
}
