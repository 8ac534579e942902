/*
 * Reuses one Toast, replacing its text on each call. A Handler cancels it after 3000 ms for
 * LENGTH_LONG, otherwise after 1500 ms. The resource overloads resolve text through CoreContext,
 * and one-argument overloads default to LENGTH_LONG.
 */
package com.fenlanor.core.utils;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.fenlanor.core.CoreContext;

public class ToastUtils {

    public static Toast sToast;
    private static Handler handler = new Handler();
    private static Runnable runnable = new Runnable() {
        public void run() {
            sToast.cancel();
        }
    };

    public static void show(String text, int duration) {
        // Dropping the pending cancel gives the newest message its full display time.
        handler.removeCallbacks(runnable);
        if(sToast != null){
            sToast.setText(text);
        }
        else{
            // The Toast is built only on the first call, so it keeps that call's duration. Only
            // the cancel delay follows later durations.
            sToast = Toast.makeText(CoreContext.getContext(), text, duration);
        }
        sToast.setGravity(Gravity.BOTTOM, 0, 100);
        int times = duration == Toast.LENGTH_LONG ? 3000 : 1500;
        handler.postDelayed(runnable,times);
        sToast.show();
    }

    public static void show(int resId,int duration) {
        String text = CoreContext.getContext().getResources().getString(resId);
        show(text, duration);
    }

    public static void show(int resId) {
        String text = CoreContext.getContext().getResources().getString(resId);
        show(text, Toast.LENGTH_LONG);
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_LONG);
    }
}
