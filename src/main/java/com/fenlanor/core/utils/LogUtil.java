/*
 * Forwards debug and error messages to logcat, under a caller's tag or the fixed default one, but
 * only while one process-wide static flag is on. The flag starts true, and setDebug switches it
 * for every caller at once.
 */
package com.fenlanor.core.utils;

import android.util.Log;

/**
 * Static logging facade: messages go to logcat only while debug is on (CoreContext.init).
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
