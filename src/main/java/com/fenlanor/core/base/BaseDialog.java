/*
 * Wraps an AppCompatDialog that a subclass builds from a layout and an animation style, docked
 * full-width at the bottom of the screen with no dimming. A subclass must call createDialog or
 * setupDialog first; until then dialog and contentView are null, so findView returns null and
 * showing or dismissing does nothing. Showing is posted to the main looper and reports onShow,
 * while the dialog's own cancel and dismiss events are forwarded to an optional DialogListener.
 */
package com.fenlanor.core.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenlanor.core.R;

/**
 * 基础dailog基类
 */
public abstract class BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    protected AppCompatDialog dialog;
    protected Activity activity;
    protected View view;
    private DialogListener listener;
    protected android.view.WindowManager.LayoutParams layoutParams;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it;
     * dismissAndClearCallbacks clears it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    protected View contentView;

    public BaseDialog(Activity activity) {
        super();
        this.activity = activity;
    }

    protected void createDialog(int layoutId, int animationStyleId) {
        setupDialog(layoutId, animationStyleId);
    }

    protected void setupDialog(int layoutId, int animationStyleId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog = new AppCompatDialog(activity, R.style.CommonDialog);
        dialog.getWindow().requestFeature(Integer.MIN_VALUE);
        dialog.setContentView(contentView);
        this.view = contentView;
        // Back press and outside touches both cancel; the dialog then calls onCancel and, because
        // cancelling also dismisses, onDismiss afterwards.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        // The window's current attributes are edited and written back, giving a full-width,
        // content-high window pinned to the bottom with no background dim.
        layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.alpha = 1;
        layoutParams.dimAmount = 0;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setWindowAnimations(animationStyleId);

        contentView.setFitsSystemWindows(true);
	}

    protected View findView(int resId) {
        if (contentView != null) {
            return contentView.findViewById(resId);
        }
        return null;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 释放所有回调方法
     */
    public void dismissAndClearCallbacks() {
        if (dialog != null) {
            dialog.dismiss();
            // Pending posts, such as a show queued by showDialogAsync, are dropped only when a
            // dialog exists.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showDialogAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The background thread only hands the work back to the main looper, so show and
                // the listener callback run on the UI thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null) {
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                            // Skips a finishing activity, and skips an already visible dialog so
                            // onShow is not reported twice.
                            if (activity != null && !activity.isFinishing()) {
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                    notifyShow();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        notifyDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener hears onUserCancel first, then onCancel; onDismiss arrives separately
        // through onDismiss.
        if (this.listener != null) {
            this.listener.onUserCancel(this);
        }
        notifyCancel();
    }

    protected void notifyDismiss() {
        if (this.listener != null) {
            this.listener.onDismiss(this);
        }
    }

    protected void notifyShow() {
        if (this.listener != null) {
            this.listener.onShow(this);
        }
    }

    protected void notifyCancel() {
        if (this.listener != null) {
            this.listener.onCancel(this);
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void showToast(String str) {
        if (activity != null)
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }
}
