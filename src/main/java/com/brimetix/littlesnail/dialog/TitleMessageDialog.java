/*
 * Shows a confirm-or-cancel dialog with a title and a message. showTitleMessage finds the views in
 * initView and then shows the dialog. Because the view fields stay null until then,
 * setTitleAndMessage, setConfirmText and setStyledMessage belong after it. Confirm dismisses and
 * then calls onConfirm; cancel only dismisses.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 标题加内容的确认框; without setTitleAndMessage it shows the layout's texts (delete the face
 * photo).
 */
public class TitleMessageDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;//确定

    private Button cancelButton;//取消

    private TextView titleText;

    /**
     * Public so a caller can change the alignment of a long message.
     */
    public TextView messageText;

    private Activity activity;

    private ConfirmCallback callback;

    public interface ConfirmCallback {
        void onConfirm();
    }

    public TitleMessageDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_title_message, 0);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * The texts are set after showing, because the views are looked up here.
     */
    public void showTitleMessage() {
        initView();
        showDialogAsync();
    }

    /**
     * Replaces both texts at once. A null argument leaves that TextView empty.
     */
    public void setTitleAndMessage(String title, String message) {
        titleText.setText(title);
        messageText.setText(message);
    }

    /**
     * 设置确认按钮文本内容
     */
    public void setConfirmText(String content) {
        confirmButton.setText(content);
    }

    /**
     * Takes a SpannableStringBuilder so parts of the message can carry spans such as colour or
     * bold. The confirm label is set in the same call.
     */
    public void setStyledMessage(String title, SpannableStringBuilder message, String confirmText) {
        titleText.setText(title);
        messageText.setText(message);
        confirmButton.setText(confirmText);
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        titleText = (TextView) findView(R.id.tv_title_message_title);
        messageText = (TextView) findView(R.id.tv_title_message_msg);
        confirmButton = (Button) findView(R.id.bt_title_message_confirm);
        cancelButton = (Button) findView(R.id.bt_title_message_cancel);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel never reaches the callback.
            case R.id.bt_title_message_cancel:
                dismissAndClearCallbacks();
                break;
            case R.id.bt_title_message_confirm:
                // Dismisses before calling the callback, which must be set beforehand.
                dismissAndClearCallbacks();
                callback.onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Only delegates. Closing the dialog this way skips onConfirm.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
