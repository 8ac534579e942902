/*
 * Notice for a failed lock opening, with one button that closes it. The message is fixed in the
 * constructor. showOpenLockFail sizes the window, wires the button, puts the message into the text
 * view and shows the dialog.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 打开锁失败
 */
public class OpenLockFailDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;//确定

    private Activity activity;

    /**
     * Given once in the constructor; there is no setter for it.
     */
    private String message;

    private TextView messageView;

    public OpenLockFailDialog(final Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        createDialog(R.layout.dialog_openlockfail, 0);
    }

    public void showOpenLockFail() {
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        // Uses the same button id as AddLockDialog's layout.
        confirmButton = (Button) findView(R.id.bt_dialog_addlock_confirm);
        confirmButton.setOnClickListener(this);
        messageView = (TextView) findView(R.id.tv_dialog_addlock);

        // TextUtils.isEmpty treats both null and an empty string as empty, so either one keeps the
        // layout's default text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_addlock_confirm:
                // Dismiss only; the caller gets no callback.
                dismissAndClearCallbacks();
                break;
            default:
                break;
        }
    }
}
