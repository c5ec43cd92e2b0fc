/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK): no analytics service here;
 * nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** Would flush the session before the process ends; nothing to flush here. */
    public static void onKillProcess(Context context) {
    }
}
