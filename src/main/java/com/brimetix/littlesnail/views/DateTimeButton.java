/*
 * Turns a button into a date-and-time chooser. performClick opens a DatePickerDialog seeded from
 * the stored calendar, and confirming it opens the time step. The time step calls setTime, which
 * zeroes seconds and milliseconds and passes a clone to the listener. With timeLastMinute set, the
 * time step is a 24-hour TimePickerDialog; otherwise it is an AlertDialog with a 0..23
 * NumberPicker and minute 0. The single Calendar keeps each choice, so the next tap starts from
 * it. Cancelling the time step leaves the new date in the calendar without telling the listener.
 */
package com.brimetix.littlesnail.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 选择日期时间的按钮: a tap picks a date, then the time, and hands the result to the DateListener.
 * The time is picked to the hour, or to the minute after setTimeLastMinute(true); seconds are 0.
 */
public class DateTimeButton extends Button {

    /** 上次选择的时间, 下次打开时作为初始值 */
    private final Calendar calendar = Calendar.getInstance();
    /** true: 选择到分钟; false: 选择到小时 */
    private boolean timeLastMinute;
    private DateListener dateListener;

    public interface DateListener {
        void getdate(Calendar calendar);
    }

    public DateTimeButton(Context context) {
        super(context);
    }

    public DateTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeLastMinute(boolean timeLastMinute) {
        this.timeLastMinute = timeLastMinute;
    }

    public void setonDateListener(DateListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs any OnClickListener and sends the accessibility event.
        // Returning true marks the click as handled even when no listener is set.
        super.performClick();
        showDatePicker();
        return true;
    }

    private void showDatePicker() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Sets only year, month and day, where month is 0-based as in Calendar. Hour and
                // minute keep their earlier values until the time step.
                calendar.set(year, month, dayOfMonth);
                showTimePicker();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTimePicker() {
        if (timeLastMinute) {
            // The final true argument asks for a 24-hour clock, matching the 0..23 range of the
            // hour-only picker.
            new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    setTime(hourOfDay, minute);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        } else {
            // Built fresh for each dialog, and final so the OK handler can read the value the user
            // scrolled to.
            final NumberPicker hourPicker = new NumberPicker(getContext());
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            new AlertDialog.Builder(getContext())
                    .setView(hourPicker)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setTime(hourPicker.getValue(), 0);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Seconds and milliseconds are zeroed so that two picks of the same minute compare equal. For
     * example, picking hour 9 in hour mode yields 09:00:00.000.
     */
    private void setTime(int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (dateListener != null) {
            // A clone is handed out, so the listener can keep or change it without altering the
            // value this button reopens with.
            dateListener.getdate((Calendar) calendar.clone());
        }
    }
}
