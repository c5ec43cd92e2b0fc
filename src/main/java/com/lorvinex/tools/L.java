/*
 * Wraps android.util.Log at info, debug and error levels. Each call is dropped unless
 * TTKVodConfig.isDebug() returns true at that moment.
 */
package com.lorvinex.tools;

import android.util.Log;

import com.lorvinex.comfig.TTKVodConfig;

/**
 * Logger
 */
public class L {

    public static void i(String tag, String msg) {
        if (TTKVodConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (TTKVodConfig.isDebug()) {
            Log.i(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (TTKVodConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (TTKVodConfig.isDebug()) {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (TTKVodConfig.isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (TTKVodConfig.isDebug()) {
            Log.e(tag, msg, tr);
        }
    }
}
