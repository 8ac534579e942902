/*
 * Permission source backed by a framework Fragment. It delegates context lookup, activity start
 * for result and rationale checks to that fragment, so results return through the fragment.
 */
package com.yanzhenjie.permission.e;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class FragmentSource extends PermissionSource {

    private Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // getActivity() returns null while the fragment is not attached.
        return fragment.getActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Below API 23 there is no runtime rationale, so this returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

}
