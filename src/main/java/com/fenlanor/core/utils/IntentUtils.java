/*
 * Sends the user to this app's system settings screens. Permission settings go through
 * AndPermission, and the result comes back by request code. Notification settings go through a
 * platform intent chosen by API level.
 */
package com.fenlanor.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.yanzhenjie.permission.AndPermission;

/**
 * Opens system settings pages of this app.
 */
public class IntentUtils {

    /**
     * Opens this app's permission settings; the return comes to onActivityResult with requestCode.
     */
    public static void gotoPermissionSetting(Activity activity, int requestCode) {
        AndPermission.permissionSetting(activity).execute(requestCode);
    }

    /**
     * Opens this app's notification settings (its details page before Android 8).
     */
    public static void gotoNotificationSetting(Activity activity) {
        Intent intent;
        // From API 26 the system has a per-app notification page keyed by package name. Older
        // versions only offer the general app details page, which is addressed as a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
