/*
 * Builds an eight-character code from the current local time plus the typed text, and hands it to
 * EyeLockPasswordShowActivity under the extra key "password". After starting that screen it
 * finishes itself. PasswordWatcher keeps the commit button unclickable until at least six
 * characters are typed. onClick samples the clock into c_time and copies the input into c_input.
 * encode then fills c_result, and onClick joins that into the string it passes on.
 */
package com.brimetix.littlesnail.uiservice;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

import java.util.Calendar;
import java.util.Date;

public class EyeLockPasswordActivity extends TitleBarActivity implements View.OnClickListener{

    private Button commitButton;
    private EditText passwordInput;

    /**
     * Scratch buffers reused on every click; encode reads c_time and c_input and overwrites all
     * eight slots of c_result.
     */
    private char[] c_time = new char[6];
    private char[] c_input  = new char[8];
    private char[] c_result = new char[8];

    @Override
    public void initView() {
        setContentView(R.layout.activity_eyelock_password);
        setTitleText(getString(R.string.eyelock_name));
    }


    @Override
    public void initData() {
        passwordInput = (EditText) findViewById(R.id.eyelock_password_et);
        commitButton = (Button) findViewById(R.id.eyelock_password_commit);
        commitButton.setOnClickListener(this);
        // Placed after setOnClickListener, which makes a view clickable; PasswordWatcher turns
        // clicks back on once six characters are typed.
        commitButton.setClickable(false);
        passwordInput.addTextChangedListener(new PasswordWatcher());
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.eyelock_password_commit:

                //1. 设置系统当前时间
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // Fields are stored as small numbers in chars, not as digit characters: 14:42
                // gives hour 14 and minute 42, and Calendar's zero-based month is shifted so March
                // becomes 3.
                c_time[0] = (char)(c.get(Calendar.YEAR) / 100);
                c_time[1] = (char)(c.get(Calendar.YEAR) % 100);  //2017 -> 17
                c_time[2] = (char)(1+c.get(Calendar.MONTH));
                c_time[3] = (char)c.get(Calendar.DAY_OF_MONTH);
                c_time[4] = (char)c.get(Calendar.HOUR_OF_DAY);
                c_time[5] = (char)c.get(Calendar.MINUTE);
                //2. 获取用户输入的字符串
                String input = passwordInput.getText().toString();
                // Only the first eight characters count; absent slots become char 0, which encode
                // maps to 10 for slots 6 and 7.
                for (int i=0; i<8; i++) {
                    if (i >= input.length()){
                        c_input[i] = (char)0;
                    }
                    else {
                        c_input[i] = (char)input.charAt(i);
                    }
                }


                //3. 计算
                encode(c_time,c_input,c_result);
                // encode leaves either eight digit characters or eight 0xf0 characters, joined
                // here in order.
                String resultStr = "";
                for (int i=0; i<c_result.length; i++) {
                    resultStr += String.valueOf(c_result[i]);
                }

                // The show screen reads this string back with getString("password") and splits it
                // into two halves.
                startTargetActivityWithExtra(EyeLockPasswordShowActivity.class,"password",resultStr);
                finish();
                break;
        }
    }

    /**
     * @param time  6:year,year,month,day,hour,minute
     *        input 8:0,0,0,0,0,0,1,1
     *        result 8:0,0,0,0,0,0,0,0
     */
    private void encode(char[] time,char[] input,char[] result) {

        // Slots 0–5 hold the time fields, 6–11 the first six input digits, 12–13 the optional
        // seventh and eighth, and 14 the sum of slots 0–13.
        long[] array = new long[15];
        long[] factor = {9857, 9187, 8467, 7823, 7283,
                         6829, 6389, 6133, 5639, 5521,
                         4831, 3847, 3359, 2767, 1283};

        array[0] = time[0];
        array[1] = time[1];
        array[2] = time[2];
        array[3] = time[3];
        array[4] = time[4];
        array[5] = time[5];
        // The minute is pinned to one value per five-minute band: 40–44 become 43 and 45–49 become
        // 47, so the code stays the same across each band.
        final long lastDigit =  array[5] % 10;
        if (lastDigit < 5) {
            array[5] = array[5] -lastDigit  + 3;
        }
        else {
            array[5] = array[5] -lastDigit  + 7;
        }


        for (int i=0; i<6; i++) {
            // Subtracting '0' turns the characters '0'–'9' into the values 0–9.
            array[i+6] = input[i] - '0';
        }
        // A missing seventh or eighth character counts as 10, so it differs from a typed 0.
        array[12] = (input[6]==0) ? (10) : ((int)(input[6] - '0')) ;
        array[13] = (input[7]==0) ? (10) : ((int)(input[7] - '0'));

        array[14] = 0;
        for (int i=0; i<14; i++) {
            array[14] +=  array[i];
        }

        //如果输入的密码太短，全部返回0xF0
        if (array[14] < 25) {
            // If the sum of slots 0–13 is under 25, every result char is set to 0xf0 and the '0'
            // offset at the end is skipped.
            result[7] = result[6] = result[5] = result[4] = 0xf0;
            result[3] = result[2] = result[1] = result[0] = 0xf0;
            return ;
        }

        long temp = 0;
        for (int i=0; i<15; i++) {
            // The weights are i*(i+1), that is 0, 2, 6 and so on up to 210, so slot 0 adds
            // nothing.
            temp +=  array[i] * i * (i+1);
        }

        temp = temp ^ 0xafFA;
        // Digits come from the XORed sum. For temp 1234: result0 = 2, result1 = 3, result2 =
        // (2+1234+3)%10 = 9, result3 = (1234/23)%10 = 53%10 = 3.
        result[0] = (char)((temp%1000)/100);
        result[1] = (char)((temp%100)/10);
        result[2] = (char)(((result[0]+temp+result[1])%10));
        result[3] = (char)(((temp/23)%10));

        temp = 0;
        for (int i=0; i<15; i++) {
            // The second half uses weights factor[i]*i*i, which are zero for slot 0, and the same
            // digit extraction fills result 4–7.
            temp += array[i] * factor[i] * i *i ;
        }

        temp = temp ^ 0xafFA;
        result[4] = (char)((temp%1000)/100);
        result[5] = (char)((temp%100)/10);
        result[6] = (char)((result[4]+temp+result[5])%10);
        result[7] = (char)((temp/23)%10);

        int rlen =  result.length;
        for (int i=0; i<rlen; i++) {
            // Turns the values 0–9 into the characters '0'–'9'.
            result[i] += '0';
        }

    }



    private class PasswordWatcher implements TextWatcher {

        private PasswordWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String psw = s.toString();
            // Six is the minimum because encode reads slots 0–5 as digits without checking, while
            // slots 6 and 7 may be absent.
            if (!TextUtils.isEmpty(psw) && psw.length() >= 6) {
                commitButton.setBackgroundResource(R.drawable.btn_next);
                commitButton.setClickable(true);
            } else {
                commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                commitButton.setClickable(false);
            }
        }
    }
}
