/*
 * Two-button confirmation dialog. Cancel closes it, while confirm only calls the ConfirmListener
 * set through setListener and leaves the dialog open, so closing after confirm is up to the
 * listener. showConfirm sizes the centred window, wires both buttons and registers the dialog as
 * its own dismiss listener before showing.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 确认框
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;//确定

    private Button cancelButton;//取消

    private Activity activity;

    /**
     * Must be set through setListener before confirm is tapped.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void confirm();
    }

    public ConfirmDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_confirm, 0);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void showConfirm() {
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        confirmButton = (Button) findView(R.id.bt_dialog_allkey_det_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_allkey_det_cancel);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The dialog itself is passed as dismiss listener, so the dismiss handling comes from
        // BaseDialog.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_allkey_det_cancel:
                dismissAndClearCallbacks();
                break;
            case R.id.bt_dialog_allkey_det_confirm:
                // No dismiss here: the dialog stays visible until the listener or the caller
                // closes it.
                listener.confirm();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
