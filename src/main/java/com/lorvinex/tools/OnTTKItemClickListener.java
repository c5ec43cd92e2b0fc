package com.lorvinex.tools;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops repeated clicks: a click within 500 ms of the last accepted one
 * is ignored, so a double tap opens a page only once.
 */
public abstract class OnTTKItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        OnTTKItemClick(parent, view, position, id);
    }

    public abstract void OnTTKItemClick(AdapterView<?> parent, View view, int position, long id);
}
