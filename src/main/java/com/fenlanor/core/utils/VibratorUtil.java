/*
 * Wraps the Vibrator system service in three static calls. Each call fetches the service from the
 * given context and does nothing when none is returned.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration helpers (needs the VIBRATE permission).
 */
public class VibratorUtil {

    /**
     * Vibrates once for milliseconds.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = vibrator(context);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Vibrates in a pattern of off/on durations; repeat is the index to repeat from, -1 for once.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = vibrator(context);
        if (vibrator != null) {
            // A repeat index of 0 or more loops the pattern until it is cancelled, so callers
            // passing one must later call virateCancle.
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * Stops any vibration.
     */
    public static void virateCancle(Context context) {
        Vibrator vibrator = vibrator(context);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
