/*
 * Single-button notice. showWithText stores the message, then initView places it in the title view
 * and wires the confirm text before the dialog is shown. Tapping confirm closes the dialog; the
 * KnowListener is called only when one is present.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 提示弹窗
 */
public class KnowDialog extends BaseDialog implements View.OnClickListener {

    private TextView confirmView;

    private TextView titleView;

    private Activity activity;

    private KnowListener listener;

    /**
     * Held until initView copies it into titleView, so changing it after showWithText has no
     * effect on the dialog already shown.
     */
    private String text;

    public interface KnowListener {
        void confirm();
    }

    public KnowDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_know, 0);
    }

    public void showWithText(String str) {
        text = str;
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        titleView = (TextView) findView(R.id.tv_dialog_title);
        titleView.setText(text);

        confirmView = (TextView) findView(R.id.tv_dialog_confirm);

        confirmView.setOnClickListener(this);
        // The dialog itself is the dismiss listener, taking its dismiss handling from BaseDialog.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_confirm:
                dismissAndClearCallbacks();
                // Dismisses first, then notifies the listener only if it is non-null.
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
}
