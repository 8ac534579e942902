/*
 * Thin static front to AndPermission for checking and requesting runtime permissions. The request
 * methods build an AndPermission runtime request for single permissions or for whole groups.
 * callbacks then attaches both outcome handlers before start() launches the prompt, and the
 * outcome is forwarded to the caller's OnPermissionCallback.
 */
package com.fenlanor.core.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

/**
 * Runtime permissions through AndPermission. Permissions are single names
 * (Manifest.permission.*) or groups (Permission.Group.*).
 */
public class ZGPermissionUtil {

    /**
     * Receives the permission list AndPermission passes along with the outcome of one request.
     */
    public interface OnPermissionCallback {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * String[]... lets callers pass several whole groups in one call. Overload resolution picks
     * this method rather than the String... one from the argument type.
     */
    public static boolean hasPermissions(Context context, String[]... groups) {
        return AndPermission.hasPermissions(context, groups);
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return AndPermission.hasPermissions(fragment, permissions);
    }

    /**
     * True when one of the permissions was denied with "don't ask again", so only the system
     * settings can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        return AndPermission.hasAlwaysDeniedPermission(activity, permissions);
    }

    /**
     * Asks for the permissions; the answer comes to callback.
     */
    public static void requestPermission(Activity activity, OnPermissionCallback callback, String... permissions) {
        callbacks(AndPermission.with(activity).runtime().permission(permissions), callback);
    }

    public static void requestPermission(Activity activity, OnPermissionCallback callback, String[]... groups) {
        callbacks(AndPermission.with(activity).runtime().permission(groups), callback);
    }

    /**
     * Both handlers are attached before start(), which launches the request. callback is
     * dereferenced when either outcome arrives, so it must not be null.
     */
    private static void callbacks(PermissionRequest request,
                                  final OnPermissionCallback callback) {
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                callback.onGranted(permissions);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                callback.onDenied(permissions);
            }
        }).start();
    }
}
