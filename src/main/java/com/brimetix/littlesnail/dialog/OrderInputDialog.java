/*
 * Centred single-button notice. showOrderInput sizes the window to the screen width less 60dp,
 * wires the confirm button and shows the dialog; the button only closes it.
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

public class OrderInputDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;

    private Activity activity;

    public OrderInputDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_dialogorderinput, 0);
    }

    public void showOrderInput() {
        // initView runs before showing so that the layout parameters and click wiring are in
        // place.
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;
        confirmButton = (Button) findView(R.id.bt_dialog_orderinputall_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_orderinputall_confirm:
                // No callback is reported; the dialog simply closes.
                dismissAndClearCallbacks();
                break;
            default:
                break;
        }
    }
}
