/*
 * Abstract base that lets permission code get a Context, start an activity for a result and check
 * rationales without knowing the caller type.
 */
package com.yanzhenjie.permission.e;

import android.content.Context;
import android.content.Intent;

public abstract class PermissionSource {

    public abstract Context getContext();

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract boolean shouldShowRationale(String permission);
}
