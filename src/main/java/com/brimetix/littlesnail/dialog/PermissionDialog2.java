/*
 * Shows a dialog that the user can't dismiss with back or an outside touch, with one row per
 * permission giving its name, hint and granted or denied state. The constructor builds the window
 * and turns off cancelling. setPermissions is the call that fills and shows the dialog: it stores
 * the list, runs initView to size the window, find the views, apply the type's icon and title and
 * build the rows, and then shows it. The callback is read only when a button is tapped. Confirm
 * and close both go through dismissAndClearCallbacks before calling onConfirm or onCancel.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.PermissionItem;

import java.util.List;

/**
 * Like PermissionDialog, but lists several permissions, one row each with its state; confirm
 * leads to the settings. Non-cancelable, so the user must confirm or tap the close icon.
 */
public class PermissionDialog2 extends BaseDialog implements View.OnClickListener {

    private TextView confirmButton;

    private ImageView iconView;

    private TextView titleView;

    private LinearLayout itemsLayout;

    private ImageView closeView;

    private Activity activity;

    private PermissionType type;

    private PermissionCallback callback;

    /**
     * Kept as given, not copied. The rows are built from it once, so later changes to the list
     * don't reach a dialog that is already showing.
     */
    private List<PermissionItem> permissions;

    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }

    public enum PermissionType {
        LINPHONE,
    }

    /**
     * Type is fixed at construction and decides the icon and title in applyType.
     */
    public PermissionDialog2(final Activity activity, PermissionType type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        createDialog(R.layout.dialog_permission2, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * The last call a caller makes: fills one row per permission and shows the dialog.
     */
    public void setPermissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        // The width is the screen width minus 30dp, which at center gravity leaves about 15dp on
        // each side.
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(30.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        // Zero turns off the window's enter and exit animation.
        layoutParams.windowAnimations = 0;

        confirmButton = (TextView) findView(R.id.bt_permission2_confirm);
        iconView = (ImageView) findView(R.id.img_permission2_logo);
        titleView = (TextView) findView(R.id.tv_permission2_title);
        itemsLayout = (LinearLayout) findView(R.id.lin_permission2_items);
        closeView = (ImageView) findView(R.id.img_permission2_close);

        // Must come after the views are found, because it sets the icon and title on them.
        applyType();

        // Clears rows from an earlier call, so calling setPermissions twice doesn't duplicate
        // them.
        itemsLayout.removeAllViews();
        for (PermissionItem item : permissions) {
            // Inflated against the parent so the row gets its layout params, but not attached
            // (false), so the addView below attaches each row exactly once.
            View row = LayoutInflater.from(activity).inflate(R.layout.item_permission2, itemsLayout, false);
            ((TextView) row.findViewById(R.id.tv_permission2_item_name)).setText(item.getName());
            ((TextView) row.findViewById(R.id.tv_permission2_item_hint)).setText(item.getHint());
            TextView stateView = (TextView) row.findViewById(R.id.tv_permission2_item_state);
            // A granted row shows the granted text in grey; a denied row shows the denied text in
            // red.
            if (item.isGranted()) {
                stateView.setText(R.string.permission_dialog2_granted);
                stateView.setTextColor(activity.getResources().getColor(R.color.black_999));
            } else {
                stateView.setText(R.string.permission_dialog2_denied);
                stateView.setTextColor(activity.getResources().getColor(R.color.red));
            }
            itemsLayout.addView(row);
        }

        confirmButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Passing this compiles only because BaseDialog supplies the dismiss listener, so the
        // dismiss handling lives there.
        dialog.setOnDismissListener(this);
    }

    private void applyType() {
        // LINPHONE is the only type. The default branch leaves the layout's own icon and title.
        switch (type) {
            case LINPHONE:
                iconView.setBackgroundResource(R.drawable.local_phone_icon);
                titleView.setText(R.string.permission_dialog2_title_linphone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_permission2_confirm:
                // Dismisses before reporting, so the dialog is already closing when the callback
                // opens another screen or dialog.
                dismissAndClearCallbacks();
                // The callback must be set, there is no null check.
                callback.onConfirm();
                break;
            case R.id.img_permission2_close:
                dismissAndClearCallbacks();
                callback.onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * Only delegates to BaseDialog. Closing the dialog this way calls neither onConfirm nor
     * onCancel.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
