/*
 * Explains why a permission is needed before it is requested, with one confirm button and a close
 * icon. The PermissionType given to the constructor picks the icon, title and hint that applyType
 * writes over the layout's defaults; for LOCAL_PHONE it also picks the button label. The dialog
 * ignores back presses and outside taps. It ends only through the button, which calls onConfirm,
 * or the close icon, which calls onCancel; both dismiss first. setListener must be called before
 * either tap.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

public class PermissionDialog extends BaseDialog implements View.OnClickListener {

    private TextView cameraButton;

    private ImageView iconView;

    private TextView nameView;

    private TextView hintView;

    private ImageView closeView;

    private Activity activity;

    /**
     * Fixed at construction and read once by applyType during showPermission.
     */
    private PermissionType type;

    /**
     * Required: both onClick branches call it directly.
     */
    private PermissionListener listener;

    public interface PermissionListener {
        void onConfirm();

        void onCancel();
    }

    public enum PermissionType {
        CAMERA,
        CAMERA_PHOTO,
        CONTACTS,
        CONTACTS_SMS,
        SMS,
        LOCAL_PHONE,
        STORAGE,
        LOCAL,
    }

    public PermissionDialog(final Activity activity, PermissionType type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        createDialog(R.layout.dialog_camera, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void showPermission() {
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        // A narrower margin than the other dialogs here: the screen width less 30dp, about 15dp
        // per side.
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(30.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        cameraButton = (TextView) findView(R.id.bt_dialog_camera);
        iconView = (ImageView) findView(R.id.img_permission_logo);
        nameView = (TextView) findView(R.id.tv_permission_name);
        hintView = (TextView) findView(R.id.tv_permission_hint);
        closeView = (ImageView) findView(R.id.img_cancal);

        // Runs after every view is found, since it may change the icon, name, hint and button.
        applyType();

        cameraButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    private void applyType() {
        switch (type) {
            // CAMERA and CAMERA_PHOTO change only the hint, keeping the layout's own icon and
            // title.
            case CAMERA:
                hintView.setText(R.string.permission_dialog_hint_qr);
                break;
            case CAMERA_PHOTO:
                hintView.setText(R.string.permission_dialog_hint_camera);
                break;
            // CONTACTS and CONTACTS_SMS share an icon and title and differ only in the hint
            // string.
            case CONTACTS:
                iconView.setBackgroundResource(R.drawable.authority_contacts_icon);
                nameView.setText(R.string.permission_dialog_title_contacts);
                hintView.setText(R.string.permission_dialog_hint_localphone);
                break;
            case STORAGE:
                iconView.setBackgroundResource(R.drawable.tanchuan_quanxian_cuncun);
                nameView.setText(R.string.permission_dialog_title_storage);
                hintView.setText(R.string.permission_dialog_hint_download);
                break;
            case CONTACTS_SMS:
                iconView.setBackgroundResource(R.drawable.authority_contacts_icon);
                nameView.setText(R.string.permission_dialog_title_contacts);
                hintView.setText(R.string.permission_dialog_hint_contacts);
                break;
            case SMS:
                iconView.setBackgroundResource(R.drawable.tanchuan_quanxian_xingxi);
                nameView.setText(R.string.permission_dialog_title_sms);
                hintView.setText(R.string.permission_dialog_hint_sms);
                break;
            case LOCAL_PHONE:
                iconView.setBackgroundResource(R.drawable.local_phone_icon);
                // LOCAL_PHONE is the only type that relabels the confirm button.
                cameraButton.setText(R.string.storage);
                nameView.setText(R.string.permission_dialog_title_localphone);
                hintView.setText(R.string.permission_dialog_hint_localphone2);
                break;
            case LOCAL:
                iconView.setBackgroundResource(R.drawable.tanchuan_quanxian_weizhi);
                nameView.setText(R.string.permission_dialog_title_location);
                hintView.setText(R.string.permission_dialog_hint_fingerprint);
                break;
            // Each enum constant has its own case, so no listed type reaches default.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_camera:
                // Dismisses before the callback, so the listener runs with the dialog already
                // closed; the close icon follows the same order.
                dismissAndClearCallbacks();
                listener.onConfirm();
                break;
            case R.id.img_cancal:
                dismissAndClearCallbacks();
                listener.onCancel();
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
