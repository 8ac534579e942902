/*
 * Shows a screen-width text toast at the top of the screen, throttled so that after one is shown
 * further calls are dropped until a 2.5 second timer ends. Each accepted call cancels any previous
 * toast, inflates a fresh view, and tries to set a custom window animation through reflection on
 * the toast's internal fields.
 */
package com.fenlanor.core.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlanor.core.R;

import java.lang.reflect.Field;

/**
 * 动画效果的Toast
 */
public class CustomToast extends Toast {
    /**
     * Cleared when a toast is accepted and restored by the timer; for example calls at 0 s and 1 s
     * show only the first, and a third at 3 s shows.
     */
    private static boolean canShow = true;
    private static CountDownTimer timer;
    /**
     * Measured once from the first activity passed in and reused for every later toast.
     */
    private static int screenWidth = 0;
    private static Toast toast;

    public static void showCustom(Activity context,
                                  CharSequence text) {
        if (canShow) {
            canShow = false;//加锁，不让显示新的toast
            //启动计时器
            restartTimer();
            if (toast == null) {
                toast = new Toast(context);//新建一个toast
            } else {
                toast.cancel();//关闭吐司显示
                toast = new Toast(context);//新建一个toast
            }

            if (screenWidth == 0) {
                //获得屏幕的宽度用于全屏
                DisplayMetrics dm = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }

            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custtomtoast, null);//获取布局
            TextView tv = (TextView) v.findViewById(R.id.tv_toast);//toast的文本
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            params.width = screenWidth;
            tv.setLayoutParams(params);
            tv.setText(text);//赋值
            toast.setView(v);//设置View

            toast.setGravity(Gravity.TOP, 0, 0);//置顶

            toast.setDuration(Toast.LENGTH_SHORT);
            // Any reflection failure, such as a missing field, is ignored, and the toast still
            // shows with its default animation.
            try {
                Object mTN;
                mTN = getField(toast, "mTN");
                if (mTN != null) {
                    Object mParams = getField(mTN, "mParams");
                    if (mParams != null
                            && mParams instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams params1 = (WindowManager.LayoutParams) mParams;
                        params1.windowAnimations = R.style.Toast;
                    }
                }
            } catch (Exception e) {
            }
            toast.show();
        }
    }

    private static Object getField(Object object, String name)
            throws NoSuchFieldException, IllegalAccessException {
        // Only fields declared on the object's own runtime class are found; otherwise
        // NoSuchFieldException goes to the caller.
        Field field = object.getClass().getDeclaredField(name);
        Object out = null;
        if (field != null) {
            field.setAccessible(true);
            out = field.get(object);
        }
        return out;
    }

    private static void restartTimer() {
        if (timer == null) {
            // Created once and shared; the one-second tick does nothing, only onFinish matters.
            timer = new CountDownTimer(2500, 1000) {
                //计时器
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    canShow = true;//开锁
                }
            };
        }
        if (timer != null) {
            // Cancelling before starting restarts the full 2500 ms window on each accepted toast.
            timer.cancel();//先关闭计时
            timer.start();//重新开始计时
        }
    }

    protected CustomToast() {
        super(null);
    }
}
