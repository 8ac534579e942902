/*
 * Keeps one static alert dialog with a message and an image, rebuilt on every showDialog call and
 * dismissed through dismissDialog.
 */
package com.fenlanor.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.R;

public class ToastDialogHelper {
    private static android.support.v7.app.AlertDialog dialog;
    private static TextView textView;
    private static ImageView imageView;

    /**
     * 创建dialog
     */
    public static android.support.v7.app.AlertDialog createDialog(Context context,
                                                         String s, int loading) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);

        dialog = builder.setView(view).create();
        // Outside touches do not dismiss it; it stays until dismissDialog or a back press.
        dialog.setCanceledOnTouchOutside(false);
        textView = (TextView) view.findViewById(R.id.toast);
        imageView = (ImageView) view.findViewById(R.id.img);
        // An empty or null message keeps the text already in the layout.
        if (!TextUtils.isEmpty(s)) {
            textView.setText(s);
        }

        imageView.setImageResource(loading);
        return dialog;
    }

    public static void showDialog(Context context,
                                  String s, int loading, Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // Clearing first makes each call build and store a new dialog, so dismissDialog
            // afterwards reaches only the newest one.
            dialog = null;
            if (dialog == null) createDialog(context, s, loading);
            if (!dialog.isShowing()) dialog.show();
        }
    }

    public static void dismissDialog() {
        // Does nothing when the stored dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
