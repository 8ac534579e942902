/*
 * Permission source backed by a support-library Fragment. It mirrors the framework fragment
 * variant, including the API 23 rationale check, but takes its context from the support fragment.
 */
package com.yanzhenjie.permission.e;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

public class SupportFragmentSource extends PermissionSource {

    private Fragment fragment;

    public SupportFragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // The support fragment returns a null context while it is not attached to a host.
        return fragment.getContext();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // On versions below API 23, this reports no rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
