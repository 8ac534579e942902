/*
 * Small static helpers. Most of them get system services from CoreContext's context: the dialer
 * intent and the active-network queries. The device model, base64 and string reversal need no
 * context.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.fenlanor.core.CoreContext;

/**
 * Small helpers: dialling, network state, device model, base64 and string reversal.
 */
public class ZghlUtil {

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets the dialer start from a context that need not be an Activity, such as the
        // one CoreContext holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CoreContext.getContext().startActivity(intent);
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * True when the active, connected network is Wi-Fi.
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) CoreContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, which both checks above treat as
        // not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getModel() {
        return Build.MODEL;
    }

    public static byte[] base64Decode(String input) {
        // DEFAULT accepts standard base64, including line breaks. Malformed input throws
        // IllegalArgumentException.
        return Base64.decode(input, Base64.DEFAULT);
    }

    public static String reverse(String s) {
        // StringBuilder.reverse keeps surrogate pairs together, so "abc" gives "cba" and a
        // supplementary character stays intact. A null s throws NullPointerException in the
        // constructor.
        return new StringBuilder(s).reverse().toString();
    }
}
