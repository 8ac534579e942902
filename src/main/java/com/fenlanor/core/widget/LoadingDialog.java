/*
 * Keeps one static non-cancelable loading dialog that any screen can show or hide; each
 * showLoading call builds a new dialog tied to the given activity.
 */
package com.fenlanor.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fenlanor.core.R;

public class LoadingDialog extends Dialog {

	private static LoadingDialog instance = null;
	private Activity activity;

	public LoadingDialog(Context context, int theme, Activity activity) {
		super(context, theme);
		this.activity = activity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the owning activity the first time, then hides the loading dialog and
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activity != null) {
				activity.finish();
				activity = null;
				hideLoading();
			}
			hideLoading();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static LoadingDialog createLoading(Activity activity) {
		instance = new LoadingDialog(activity, R.style.LoadingDialogStyle, activity);
		instance.setCancelable(false);
		instance.setContentView(R.layout.dialog_no_title);
		WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		return instance;
	}

	public static void showLoading(Activity activity) {
		instance = null;
		if (instance == null) createLoading(activity);
		if (activity != null && !activity.isFinishing()) {
			// A dialog is shown only for an activity that is not finishing.
			if (!instance.isShowing()) instance.show();
		}
	}

	public static void showLoadingWithMessage(Activity activity, String message) {
		showLoading(activity);
	}

	public static void hideLoading() {
		// The reference is cleared only when the dialog was showing, so a hidden dialog stays
		// referenced.
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
			instance = null;
		}
	}
}
