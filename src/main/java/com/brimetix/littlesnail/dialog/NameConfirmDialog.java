/*
 * Confirmation dialog that shows a name above confirm and cancel buttons, using the same layout as
 * ConfirmDialog. showWithName stores the name, fills the name view, wires the buttons and shows
 * the window. Cancel closes the dialog; confirm only calls the listener and leaves the dialog
 * open.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 确认框
 */
public class NameConfirmDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;//确定

    private Button cancelButton;//取消

    private TextView nameView;

    private Activity activity;

    private ConfirmListener listener;

    /**
     * Stored by showWithName and copied into nameView during initView.
     */
    private String name;

    public interface ConfirmListener {
        void confirm();
    }

    public NameConfirmDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_confirm, 0);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void showWithName(String name) {
        this.name = name;
        initView();
        showDialogAsync();
    }

    /**
     * 设置确认按钮文本内容
     */
    public void setConfirmText(String content) {
        // confirmButton is looked up in initView, so this must be called after showWithName;
        // before that the field is null.
        confirmButton.setText(content);
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        nameView = (TextView) findView(R.id.tv_dialog_allkey_name);
        nameView.setText(name);

        confirmButton = (Button) findView(R.id.bt_dialog_allkey_det_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_allkey_det_cancel);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Passing the dialog as dismiss listener gives it BaseDialog's dismiss handling.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_allkey_det_cancel:
                dismissAndClearCallbacks();
                break;
            case R.id.bt_dialog_allkey_det_confirm:
                // No dismiss here: the listener must close the dialog if needed, and it must have
                // been set before this tap.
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
