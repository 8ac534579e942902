/*
 * Collects a name and an optional start/end window, validates them, and forwards them with the
 * lock object received under "key" to FingerAddStartActivity. The switch toggles the date section,
 * and each date button reports a picked time that is kept both as millis and as display text. An
 * event with code 14001 closes this screen.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.EventBusBean;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.views.DateTimeButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerAddActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Limited to 10 characters by the LengthFilter set in initData.
     */
    private EditText nameEdit;
    private Switch effectiveSwitch;
    private LinearLayout effectiveLayout;
    private DateTimeButton startDateButton;
    private DateTimeButton endDateButton;
    private TextView startDateText;
    private TextView endDateText;

    /**
     * Boxed and null until the matching date button reports a pick; each is set together with its
     * display text.
     */
    private Long startTimeMillis;
    private Long endTimeMillis;

    private Button addButton;

    private BluetoothLockBean bluetoothLock;

    @Override
    public void initView() {
        setContentView(R.layout.activity_doorlockadd);
        setTitleText(getString(R.string.finger_add));

        // The lock parcel is not read here beyond being forwarded under the same "key" extra.
        bluetoothLock = getIntent().getParcelableExtra("key");
    }

    @Override
    public void initData() {
        nameEdit = (EditText) findViewById(R.id.fingadd_edit);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        effectiveSwitch = (Switch) findViewById(R.id.fingadd_status);
        effectiveLayout = (LinearLayout) findViewById(R.id.fingadd_effective_lin);
        startDateButton = (DateTimeButton) findViewById(R.id.fingadd_effective_date_start);
        endDateButton = (DateTimeButton) findViewById(R.id.fingadd_effective_date_end);
        startDateText = (TextView) findViewById(R.id.fingadd_effective_tv_start);
        endDateText = (TextView) findViewById(R.id.fingadd_effective_tv_end);

        addButton = (Button) findViewById(R.id.fingadd_btn);
        addButton.setOnClickListener(this);

        // Checked hides the date section and unchecked shows it; onClick decides by the section's
        // visibility, not by the switch state.
        effectiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    effectiveLayout.setVisibility(View.GONE);
                }else{
                    effectiveLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        startDateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar curDate) {
                // Millis and text are set in the same callback, so non-empty text means the
                // matching millis value has been set.
                startTimeMillis = curDate.getTimeInMillis();
                String dateStr = formatDateTime(curDate);
                if (!TextUtils.isEmpty(dateStr)) {
                    startDateText.setText(dateStr);
                }
            }
        });
        endDateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar curDate) {
                endTimeMillis = curDate.getTimeInMillis();
                String dateStr = formatDateTime(curDate);
                if (!TextUtils.isEmpty(dateStr)) {
                    endDateText.setText(dateStr);
                }
            }
        });

    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void initListener() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Code 14001 closes this screen; any other code is ignored.
        switch (event.getCode()){
            case 14001:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Minute precision in the default locale, e.g. "2024-01-02 09:05" style; the same text is
     * shown and later forwarded.
     */
    public static String formatDateTime(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return dateFormat.format(date);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fingadd_btn:
                boolean isCheckDate = false;
                // Checks run only while the date section is visible, in order: start set, end set,
                // start not after end, and a span of at least five minutes; 10:00 to 10:04 is
                // 240,000 ms, under 300,000, and is rejected, while 10:00 to 10:05 passes.
                if(effectiveLayout.getVisibility() == View.VISIBLE){  //选择日期
                    isCheckDate = true;
                    if(TextUtils.isEmpty(startDateText.getText().toString())){
                        showToast(getStringRes(R.string.choosestartdate));
                        return;
                    }else if(TextUtils.isEmpty(endDateText.getText().toString())){
                        showToast(getStringRes(R.string.chooseenddate));
                        return;
                    }else if(startTimeMillis > endTimeMillis){
                        showToast(getStringRes(R.string.startdatebigerenddate));
                        return;
                    }else if((endTimeMillis - startTimeMillis) < (5*60*1000)){
                        showToast(getStringRes(R.string.startdatebigerenddate5));
                        return;
                    }
                }

                // The name is checked after the dates, so a missing date is reported first.
                String name = nameEdit.getText().toString();
                if(TextUtils.isEmpty(name)){
                    showToast(getStringRes(R.string.inputfingername));
                    return;
                }

                // When the date section is hidden, ischeckdate is false and the date texts and
                // millis are forwarded with whatever they hold, possibly empty text and null
                // millis.
                Intent intent = new Intent(this, FingerAddStartActivity.class);
                intent.putExtra("key",bluetoothLock);
                intent.putExtra("name",name);
                intent.putExtra("ischeckdate",isCheckDate);
                intent.putExtra("startdate", startDateText.getText().toString());
                intent.putExtra("enddate", endDateText.getText().toString());
                intent.putExtra("l_startdate", startTimeMillis);
                intent.putExtra("l_enddate", endTimeMillis);

                startActivity(intent);
                break;
        }
    }
}
