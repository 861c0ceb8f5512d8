/*
 * Thin wrappers over android.util.Log that put every tag under one common prefix. Debug lines are
 * dropped unless debug logging is on, while errors and warnings are always written.
 */
package com.altetra.android.display;

import android.util.Log;

/**
 * Logging helpers. Debug lines are written only while {@link Config#isDebugLoggingEnabled()}.
 */
final class LogUtils {

    private static final String LOG_PREFIX = "altetra_";

    private LogUtils() {
    }

    /**
     * For a class named AdView this gives the tag "altetra_AdView"; only the simple name is used,
     * so two classes with the same simple name share a tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return LOG_PREFIX + cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        // The flag is read on every call, so turning debug logging on or off takes effect for the
        // next line.
        if (Config.isDebugLoggingEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }
}
