/*
 * Lets the user choose a start time and an end time on two 24-hour pickers and returns them as one
 * string. showTimeRange runs initView, which sizes the window, finds the pickers and buttons and
 * wires the clicks, and then shows the dialog. On confirm the range is built from the pickers
 * first, the dialog is dismissed next, and the callback gets the string last. Cancel only
 * dismisses.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

import java.util.Locale;

/**
 * 免打扰时段: picks a start and an end time and hands them back as one text, e.g. "22:00-07:00".
 */
public class TimeRangeDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;//确定

    private Button cancelButton;//取消

    private TimePicker startPicker;

    private TimePicker endPicker;

    private Activity activity;

    private TimeRangeCallback callback;

    public interface TimeRangeCallback {
        void onTimeRangeSelected(String range);
    }

    public TimeRangeDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_time_range, 0);
    }

    /**
     * The callback may be set after this call; it is read only when confirm is tapped.
     */
    public void setCallback(TimeRangeCallback callback) {
        this.callback = callback;
    }

    public void showTimeRange() {
        initView();
        showDialogAsync();
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        startPicker = (TimePicker) findView(R.id.tp_time_range_start);
        endPicker = (TimePicker) findView(R.id.tp_time_range_end);
        // getCurrentHour returns 0 to 23 in either mode; the 24-hour view makes the pickers show
        // the same numbers that end up in the string.
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);

        confirmButton = (Button) findView(R.id.bt_time_range_confirm);
        cancelButton = (Button) findView(R.id.bt_time_range_cancel);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    /**
     * The end may be earlier than the start: the period then runs over midnight.
     */
    private String getRange() {
        // Locale.US keeps ASCII digits whatever the device language, and %02d pads each part. For
        // example, 9:05 to 17:30 becomes "09:05-17:30".
        return String.format(Locale.US, "%02d:%02d-%02d:%02d",
                startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
                endPicker.getCurrentHour(), endPicker.getCurrentMinute());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_time_range_cancel:
                // Cancel reports nothing to the callback.
                dismissAndClearCallbacks();
                break;
            case R.id.bt_time_range_confirm:
                // Built before dismissing, so the values come from the pickers as the user left
                // them. The callback then runs after the dialog is closed and may open another
                // one.
                String range = getRange();
                dismissAndClearCallbacks();
                callback.onTimeRangeSelected(range);
                break;
            default:
                break;
        }
    }

    /**
     * Only delegates. Closing the dialog this way never calls onTimeRangeSelected.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
