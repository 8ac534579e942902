/*
 * Shows a centred notice whose only wired action, the confirm text, dismisses it. showTakeFace
 * runs initView to size the window and attach the click, then shows the dialog. Nothing is
 * reported back to the caller.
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
 * 人脸拍照要求, shown when the face camera opens; closed by its confirm text.
 */
public class TakeFaceDialog extends BaseDialog implements View.OnClickListener {

    private TextView confirmView;//我知道了

    private Activity activity;

    public TakeFaceDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_take_face, 0);
    }

    public void showTakeFace() {
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        // The screen width minus 60dp leaves about 30dp on each side.
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        confirmView = (TextView) findView(R.id.tv_take_face_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_face_confirm:
                // Unlike PermissionDialog2, cancelling is not turned off here, so back and outside
                // touches follow BaseDialog's own setup.
                dismissAndClearCallbacks();
                break;
            default:
                break;
        }
    }
}
