/*
 * Shows a phone number with confirm and cancel buttons. showWithPhone stores the number, then
 * initView puts it in an underlined text view and wires the three tap targets before the dialog is
 * shown. Tapping the number passes it to ZghlUtil.dial and leaves the dialog open. Confirm closes
 * the dialog and then calls the ContactListener; cancel only closes it.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.R;

/**
 * 联系人属性
 */
public class ContactPropertyDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;
    private Button cancelButton;

    private TextView phoneView;

    private Activity activity;

    private ContactListener listener;

    /**
     * Set by showWithPhone before initView, which reads it both for display and for dialing.
     */
    private String phone;

    public interface ContactListener {
        void confirm();
    }

    public ContactPropertyDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_contactproperty, 0);
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    public void showWithPhone(String phone) {
        this.phone = phone;
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        phoneView = (TextView) findView(R.id.dialog_contproper_phone);
        phoneView.setText(phone);
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        confirmButton = (Button) findView(R.id.dialog_contproper_confirm);
        cancelButton = (Button) findView(R.id.dialog_contproper_cancel);

        cancelButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The dialog acts as its own dismiss listener, taking its dismiss handling from
        // BaseDialog.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_contproper_cancel:
                dismissAndClearCallbacks();
                break;
            case R.id.dialog_contproper_confirm:
                dismissAndClearCallbacks();
                // Dismiss runs before the callback, so the listener sees the dialog already
                // closed; the listener must have been set through setListener.
                listener.confirm();
                break;
            case R.id.dialog_contproper_phone:
                // Dialing keeps the dialog open, so the user can still confirm or cancel
                // afterwards.
                ZghlUtil.dial(phone);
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
