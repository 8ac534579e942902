/*
 * Single-button message dialog with a caller-supplied title, styled message and button label.
 * showContent stores the three values, then initView sizes the window, fills the text views and
 * wires the button before the dialog is shown. The constructor makes the dialog ignore back
 * presses and outside taps, so the button is the only way to close it. The button tap dismisses
 * the dialog and then calls the OnlyListener if one was set.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

public class OnlyDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;

    private TextView msgView;

    private TextView btnView;

    private Activity activity;

    private OnlyListener listener;

    private String title;

    /**
     * Kept as a SpannableStringBuilder so that spans such as colours or bold ranges survive when
     * it is set on msgView.
     */
    private SpannableStringBuilder message;

    private String buttonText;

    public interface OnlyListener {
        void confirm();
    }

    public OnlyDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_only, 0);
        // Set once at construction, so every showing of this instance is non-cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void showContent(String title, SpannableStringBuilder message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        titleView = (TextView) findView(R.id.text_title);
        msgView = (TextView) findView(R.id.text_msg);
        btnView = (TextView) findView(R.id.text_btn);

        titleView.setText(title);
        msgView.setText(message);
        btnView.setText(buttonText);

        btnView.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_btn:
                dismissAndClearCallbacks();
                // The listener is optional; without one the tap just closes the dialog.
                if (listener != null) {
                    listener.confirm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    public void setListener(OnlyListener listener) {
        this.listener = listener;
    }
}
