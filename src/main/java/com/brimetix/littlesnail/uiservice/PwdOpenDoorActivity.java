/*
 * Shows two door codes built from the user phone number kept in LSSpUtil: its last four characters
 * and a TOTP value from TOTP.getTotpPsd. It also shows an end date of 23:59 on the last day of the
 * current month and a hint whose middle part is dark grey.
 */
package com.brimetix.littlesnail.uiservice;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.TOTP;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PwdOpenDoorActivity extends TitleBarActivity {
    private TextView code1Text;
    private TextView code2Text;
    private TextView endDateText;
    private TextView hintText;
    private String endDate;
    private String phoneSuffix;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pwd_open_door);
        setTitleText(getString(R.string.service_pwd_open));
    }

    @Override
    public void initData() {
        code1Text = findViewById(R.id.text_code_1);
        code2Text = findViewById(R.id.text_code_2);
        endDateText = findViewById(R.id.text_end_date);
        hintText = findViewById(R.id.text_hint);
    }

    @Override
    public void initListener() {
        String phone = (String) LSSpUtil.get("user_phone", "");
        String pwd;
        // With no phone, or one shorter than four characters, both codes show "0000".
        if (!TextUtils.isEmpty(phone)&&phone.length()>=4){
            // For a phone ending in 5678, phoneSuffix is "5678".
            phoneSuffix=phone.substring(phone.length()-4,phone.length());
            pwd = TOTP.getTotpPsd(phone);
        }else {
            phoneSuffix="0000";
            pwd = "0000";
        }
        code1Text.setText(phoneSuffix);
        code2Text.setText(pwd);

        endDate=getLastDayOfMonth()+" 23:59";
        endDateText.setText(String.format(getResources().getString(R.string.service_pwd_end_data),endDate));

        String hint1= getResources().getString(R.string.service_pwd_hint1);
        String hint2= getResources().getString(R.string.service_pwd_hint5);
        String hint0= getResources().getString(R.string.service_pwd_hint0);

        SpanUtils spanUtils = new SpanUtils()
                .append(hint0).append(hint2).setForegroundColor(Color.parseColor("#333333"))
                .append(hint1);
        hintText.setText(spanUtils.create());
    }

    private String getLastDayOfMonth() {
        // Formats the date only, with no time; the caller appends a fixed " 23:59".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Moving forward one month and then setting day 0 makes the lenient Calendar roll back to
        // the last day of the month before, which is the current month: from a day in April, May
        // with day 0 becomes April 30.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        return sdf.format(calendar.getTime());
    }
}
