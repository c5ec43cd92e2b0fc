// Stand-in for GSYVideoPlayer's Debuger (com.shuyu.gsyvideoplayer.utils), written from its callers: error log.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static final String TAG = "GSYVideoPlayer";

    public static void printfError(String message) {
        Log.e(TAG, message == null ? "null" : message);
    }
}
