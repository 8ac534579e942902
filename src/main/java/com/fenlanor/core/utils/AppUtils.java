/*
 * Static helpers for unit conversion, this app's version, screen size and connectivity. The
 * overloads without a context use CoreContext.getContext(), so CoreContext must be initialised
 * before they are called; dp2px and getScreenSize can instead take a context or an activity. The
 * version getters share packageInfo and turn a failed lookup into a default value.
 */
package com.fenlanor.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;

import com.fenlanor.core.CoreContext;

/**
 * App and device helpers over the context given to CoreContext.init.
 */
public class AppUtils {

    /**
     * dp to pixels with the display density, rounded.
     */
    public static int dp2px(float dp) {
        return dp2px(CoreContext.getContext(), dp);
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * density + 0.5f);
    }

    /**
     * versionCode of this app, 0 if the package cannot be read.
     */
    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName of this app, "" if the package cannot be read.
     */
    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        // A null versionName also becomes "", so this never returns null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        Context context = CoreContext.getContext();
        try {
            // Flag 0 requests no extra package details; only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception becomes null, which both version getters map to their
            // defaults.
            return null;
        }
    }

    /**
     * Size of the activity's display in pixels.
     *
     * @param isReal true for the whole screen including system bars, false for the area apps get
     */
    public static Point getScreenSize(Activity activity, boolean isReal) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        if (isReal) {
            // getRealSize includes the system bars; getSize leaves them out, so the two can differ
            // on a device with a navigation bar.
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point;
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CoreContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or a network that is not yet connected all return
        // false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
