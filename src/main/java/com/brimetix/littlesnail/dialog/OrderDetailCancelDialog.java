/*
 * Two-button dialog whose title, body and button labels can be changed by the caller.
 * showOrderCancel sizes the window, looks up the four views and wires both buttons. The setters
 * and applyTitleColor write straight into those views, so they only work after showOrderCancel has
 * run. Cancel just closes the dialog, while confirm closes it and then calls the
 * OrderCancelListener.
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

public class OrderDetailCancelDialog extends BaseDialog implements View.OnClickListener {
    private Button confirmButton;

    private Button cancelButton;

    private Activity activity;

    private OrderCancelListener listener;

    /**
     * Body text view, filled by setContent.
     */
    private TextView contentView2;
    private TextView titleView;

    public interface OrderCancelListener {
        void confirm();
    }

    public OrderDetailCancelDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_orderdetailcancle, 0);
    }

    public void showOrderCancel() {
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
        titleView = (TextView) findView(R.id.orderdetailcancle_title);
        contentView2 = (TextView) findView(R.id.orderdetailcancle_tv);


        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The dialog acts as its own dismiss listener through BaseDialog.
        dialog.setOnDismissListener(this);
    }

    /**
     * Text set here replaces the layout's text; calling this before showOrderCancel meets a null
     * view.
     */
    public void setContent(String content) {
        contentView2.setText(content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCancelText(String cancel) {
        cancelButton.setText(cancel);
    }

    public void setConfirmText(String confirm) {
        confirmButton.setText(confirm);
    }

    /**
     * Switches the title to the black_333 colour resource, read through the activity's resources.
     */
    public void applyTitleColor() {
        titleView.setTextColor(activity.getResources().getColor(R.color.black_333));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_allkey_det_cancel:
                dismissAndClearCallbacks();
                break;
            case R.id.bt_dialog_allkey_det_confirm:
                dismissAndClearCallbacks();
                // The listener is called after dismiss and must have been set through setListener.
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

    public void setListener(OrderCancelListener listener) {
        this.listener = listener;
    }
}
