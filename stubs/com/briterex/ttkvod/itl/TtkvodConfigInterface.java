/*
 * Stand-in for com.briterex.ttkvod.itl.TtkvodConfigInterface (ad-mediation framework, not part of
 * this source): what an adapter asks of the ad placement it serves.
 */
package com.briterex.ttkvod.itl;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.briterex.ttkvod.controller.adsmogoconfigsource.TtkvodConfigCenter;

import java.lang.ref.WeakReference;

public interface TtkvodConfigInterface {
    WeakReference<Activity> getActivityReference();

    TtkvodConfigCenter getTtkvodConfigCenter();

    void addMogoView(View view, RelativeLayout.LayoutParams params);
}
