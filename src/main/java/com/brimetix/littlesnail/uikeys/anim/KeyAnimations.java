/*
 * Static helpers that run the key-press feedback on a key image and its CustomCircleProgressBar.
 * playSmallScaleAnimation colours the ring by type and keyType, shrinks the key view, and shows
 * the ring at full progress once the shrink ends. Later, showResultThenReset or resetKeyAfterDelay
 * stops and hides the ring, and after backtime seconds on a Handler restores an icon image,
 * re-enables a view and calls back. showResultThenReset also plays a grow animation on a result
 * image first. A null keyImage makes both reset methods restore the result view itself rather than
 * keyImage.
 */
package com.brimetix.littlesnail.uikeys.anim;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.views.CustomCircleProgressBar;

/**
 * 钥匙动画.
 */

public class KeyAnimations {

    /**
     * @param context       Context
     * @param keyImage      执行缩小动画的View
     * @param progressBar   loading环
     * @param type          1--内外圈均着色；2--内圈白色
     * @param keyType       key类型 -- 1、2 门禁，3 蓝牙锁
     */
    public static void playSmallScaleAnimation(final Context context, final View keyImage, final CustomCircleProgressBar progressBar, int type, int keyType) {
        /*根据type和keyType设置进度环颜色*/
        if (type == 1) {
            // If type is neither 1 nor 2, or keyType is not 1 to 3, the ring keeps the colours
            // from its previous use.
            if (keyType == 1) {
                progressBar.setOutsideColor(ContextCompat.getColor(context, R.color.green_01b));
                progressBar.setInsideColor(ContextCompat.getColor(context, R.color.green_light_eefcfa));
            } else if (keyType == 2) {
                progressBar.setOutsideColor(ContextCompat.getColor(context, R.color.blue_3c7));
                progressBar.setInsideColor(ContextCompat.getColor(context, R.color.blue_light_eff4ff));
            } else if (keyType == 3) { //蓝牙
                progressBar.setOutsideColor(ContextCompat.getColor(context, R.color.yellow_ffd));
                progressBar.setInsideColor(ContextCompat.getColor(context, R.color.yellow_light_fffde2));
            }
        } else if (type == 2) {
            progressBar.setInsideColor(ContextCompat.getColor(context, R.color.white));
            if (keyType == 1) {
                progressBar.setOutsideColor(ContextCompat.getColor(context, R.color.green_01b));
            } else if (keyType == 2) {
                progressBar.setOutsideColor(ContextCompat.getColor(context, R.color.blue_3c7));
            } else if (keyType == 3) { //蓝牙
                progressBar.setOutsideColor(ContextCompat.getColor(context, R.color.yellow_ffd));
            }
        }

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.key_scale_tosmall);
        anim.setFillAfter(true);// 动画执行完后，View保持在动画执行结束的位置
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ring appears only after the shrink ends, and already at 100 percent.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Because of fillAfter, the view stays shrunk until another animation replaces it or
        // clearAnimation runs.
        keyImage.startAnimation(anim);
    }


    /**
     *
     * @param context     Context
     * @param keyImage    为null时恢复result自身，否则恢复keyImage
     * @param result      展示结果的图像
     * @param progressBar loading环
     * @param handler     为null时新建
     * @param backtime    seconds结果展示时间
     * @param callback    succ()在图标恢复后回调
     */
    public static void showResultThenReset(final Context context, final View keyImage, final ImageView result, final CustomCircleProgressBar progressBar, Handler handler, int backtime, final SuccessCallback callback) {
        // new Handler() binds to the calling thread's Looper, so without a passed handler this
        // must run on a thread that has one, such as the main thread.
        if (handler == null)
            handler = new Handler();
        // The ring is stopped and hidden before the result image appears.
        progressBar.stopAnim();
        progressBar.setVisibility(View.GONE);
        // A null keyImage selects key_gif_jieguo now and home_key_icon later; otherwise
        // quanbu_gif_jieguo and then quanbu_key_icon are used.
        if (keyImage == null)
            result.setImageResource(R.drawable.key_gif_jieguo);
        else
            result.setImageResource(R.drawable.quanbu_gif_jieguo);
        // 显示结果的放大动画
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.key_scale_tobig);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished grow animation from result once it completes.
                result.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        result.startAnimation(anim);
        //backtime秒后恢复图标
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs backtime seconds after posting, for example backtime 2 becomes 2000 ms, and
                // the callback fires only after the icon has been restored and re-enabled.
                if (result != null) {
                    if (keyImage == null) {
                        result.setEnabled(true);
                        result.setImageResource(R.drawable.home_key_icon);
                    } else {
                        keyImage.setEnabled(true);
                        result.setImageResource(R.drawable.quanbu_key_icon);
                    }

                    if (callback != null)
                        callback.succ();
                }
            }
        }, backtime * 1000);
    }

    /**
     *
     * @param keyImage    为null时恢复resetView自身，否则恢复keyImage
     * @param resetView   要恢复的图像
     * @param progressBar loading环
     * @param handler     为null时新建
     * @param backtime    延迟秒数
     * @param listener    图标恢复后回调
     */
    public static void resetKeyAfterDelay(final View keyImage, final ImageView resetView, final CustomCircleProgressBar progressBar, Handler handler, int backtime, final OnResetListener listener) {
        // Same Handler rule as in showResultThenReset: a missing handler is created on the calling
        // thread's Looper.
        if (handler == null)
            handler = new Handler();
        progressBar.stopAnim();
        progressBar.setVisibility(View.GONE);
        // No result image is shown here; any animation on resetView, such as a fill-after shrink,
        // is cleared at once, while the icon swap waits for the delay.
        resetView.clearAnimation();
        //backtime秒后恢复图标
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resetView != null) {
                    if (keyImage == null) {
                        resetView.setEnabled(true);
                        resetView.setImageResource(R.drawable.home_key_icon);
                    } else {
                        keyImage.setEnabled(true);
                        resetView.setImageResource(R.drawable.quanbu_key_icon);
                    }

                    if (listener != null)
                        listener.onReset();
                }
            }
        }, backtime * 1000);
    }

    /**
     * Called once, after the delayed restore in showResultThenReset.
     */
    public interface SuccessCallback {
        void succ();
    }

    /**
     * Called once, after the delayed restore in resetKeyAfterDelay.
     */
    public interface OnResetListener {
        void onReset();
    }

}
