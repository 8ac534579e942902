/*
 * Centred notice dialog with a single confirm button that closes it; showAddLock sizes the window
 * and wires the button before showing it.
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
 * 添加锁
 */
public class AddLockDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;//确定

    private Activity activity;

    public AddLockDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_addlock, 0);
    }

    public void showAddLock() {
        // initView runs first so that the size, dim and click wiring are set before
        // showDialogAsync is called.
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width less 60dp, giving about 30dp of margin on each side; height
        // wraps the layout.
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        confirmButton = (Button) findView(R.id.bt_dialog_addlock_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_addlock_confirm:
                // Confirm only dismisses; no result is reported to the caller.
                dismissAndClearCallbacks();
                break;
            default:
                break;
        }
    }
}
