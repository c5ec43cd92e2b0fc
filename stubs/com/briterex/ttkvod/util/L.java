/*
 * Stand-in for com.briterex.ttkvod.util.L (ad-mediation framework, not part of this source): logging
 * through android.util.Log.
 */
package com.briterex.ttkvod.util;

import android.util.Log;

public class L {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Messages meant for the ad integrator. */
    public static void d_developer(String tag, String msg) {
        Log.d(tag, msg);
    }
}
