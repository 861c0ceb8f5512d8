/*
 * Static logging helpers over android.util.Log; isLog lets a caller skip building a costly message
 * when debug output is off.
 */
package com.velrotor.reader.utilities;

import android.util.Log;

import com.velrotor.reader.template.BuildConfig;

/**
 * The reader's log: debug lines only in debug builds, errors always.
 */
public final class L {

    private L() {
    }

    public static boolean isLog() {
        return BuildConfig.DEBUG;
    }

    public static void d(String tag, String message) {
        if (isLog()) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
