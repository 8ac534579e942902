/*
 * Lets the user create a random six-digit password for the lock passed in as "key". The password
 * is either time-limited (type 1) or single-use (type 2), and is valid from when the screen was
 * set up until a chosen end time. Submitting writes the password to the lock over Bluetooth
 * through BluetoothLockManager, and posts it to the server only after that succeeds. If the server
 * call succeeds, PasswordSuccActivity opens with the type, password, lock and end text; if it
 * fails, the request is stored as a NoNetRequest through DbService_NoNet. The end time is kept
 * both as millis in endTime for the lock and as "yyyy-MM-dd HH:mm" text in endDateText for the
 * server, and the picker and onResume always update both together.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.views.DateTimeButton;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 创建蓝牙密码相关的类
 */
public class PasswordActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * 1 means time-limited and 2 means single-use; the tab handlers in onClick flip it, and the
     * same number is sent to the server as lp_type and passed on as the "type" extra.
     */
    private int passwordType = 1;
    private TextView timeLimitText;
    private TextView singleText;
    private TextView timeLimitLine;
    private TextView singleLine;
    private TextView endDateText;
    private Button submitButton;
    private TextView submitText;
    BluetoothLockManager bluetoothManager;
    /**
     * startTime and endTime are the password's validity window in millis and are given to the lock
     * together; startTime is taken once in initListener, and endTime is set by onResume and the
     * date picker.
     */
    private long startTime;
    private long endTime;
    private DateTimeButton dateButton;
    private BluetoothLockBean lockBean;

    @Override
    public void initView() {
        setContentView(R.layout.activity_password);
        setTitleText(getString(R.string.password_lock));
        // The lock this screen works on; it is forwarded to the record screen and the success
        // screen, and its lock_uid is sent to the server.
        lockBean = getIntent().getParcelableExtra("key");
        setRightButton(getStringRes(R.string.apply_key_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordActivity.this, PasswordRecordActivity.class);
                intent.putExtra("key", lockBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        timeLimitText = findViewById(R.id.password_timelimit);
        singleText = findViewById(R.id.password_single);
        timeLimitLine = findViewById(R.id.password_timelimit_line);
        singleLine = findViewById(R.id.password_single_line);
        endDateText = findViewById(R.id.password_enddate);
        submitButton = findViewById(R.id.password_btn);
        submitText = findViewById(R.id.password_btn_text);
        dateButton = findViewById(R.id.password_dateset);//滑动选择时间控件
        //选择到分钟
        dateButton.setTimeLastMinute(true);
        // Each pick updates endTime and the shown text together, so the millis given to the lock
        // and the text sent to the server describe the same minute; the text is only replaced when
        // formatting gives a non-empty string.
        dateButton.setonDateListener(new DateTimeButton.DateListener() {
            @Override
            public void getdate(Calendar ca) {
                String date = formatTime(ca);
                endTime = ca.getTimeInMillis();
                if (!TextUtils.isEmpty(date)) {
                    endDateText.setText(date);
                }
            }
        });
        submitButton.setOnClickListener(this);
        timeLimitText.setOnClickListener(this);
        singleText.setOnClickListener(this);

    }

    @Override
    public void initListener() {
        // Taken once when the screen is set up, so a password submitted later still starts at this
        // moment rather than at the time of submit.
        startTime = new Date().getTime();//当前时间的毫秒值
        bluetoothManager = BluetoothLockManager.getBluetoothManager(this);
        bluetoothManager.initBluetoothLockManager();//初始化蓝牙的设置
        bluetoothManager.applicationPermission(this);//读取蓝牙权限
        //判断权限
        final boolean ispermission = ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);//ACCESS_COARSE_LOCATION权限
        // With location permission granted, only a disabled Bluetooth adapter is reported, by a
        // toast; without it, permission is requested and the Bluetooth check is skipped.
        if(ispermission){
            if (!bluetoothManager.isBTDeviceEnabled(this)) {
                showToast(getStringRes(R.string.open_bluetooth));
            }
        }else{
            PermissionHelper.getInstance().requestLocationPermission(PasswordActivity.this);// 检测是否有获取权限
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the end to today at 23:59:00 on every resume, so a date picked earlier is
        // replaced when the user comes back, for example from the record screen.
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.set(Calendar.HOUR_OF_DAY, 23);
        ca.set(Calendar.MINUTE, 59);
        ca.set(Calendar.SECOND, 0);
        Date date = ca.getTime();
        endTime = date.getTime();
        /**
         * 设置当前的时间格式
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()); //秒不显示
        String format = sdf.format(date);
        endDateText.setText(format);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.password_btn) {
            LoadingDialog.showLoadingWithMessage(this, getStringRes(R.string.updata_ing));
            // nextDouble is in [0, 1), so the value is in [100000, 1000000) and the cast gives a
            // six-digit number from 100000 to 999999; for example 0.5 gives (4.5 + 1) * 100000 =
            // 550000.
            double temp = (new SecureRandom().nextDouble() * 9 + 1) * 100000;
            final int randompassword = (int) temp;
            // The lock is written first; the server upload runs only from addpasswordsucc, so a
            // password the lock rejects is never posted.
            bluetoothManager.addpassword(this, lockBean, randompassword + "", startTime, endTime, new BlueLockMangerCallBack.onAddPasswordCallBack() {
                //密码添加成功
                @Override
                public void addpasswordsucc() {
                    /**
                     * 上传密码到服务器
                     */
                    Map<String, String> map = new HashMap<>();

                    map.put("lock_id", lockBean.getLock_uid());//锁的id

                    // A value other than 1 or 2 would leave lp_type out of the request; the tab
                    // handlers only ever set these two.
                    if (passwordType == 1) {
                        map.put("lp_type", "1");//单次密码是2,限时密码是1

                    } else if (passwordType == 2) {
                        map.put("lp_type", "2");//单次密码是2,限时密码是1
                    }
                    // The server gets the displayed "yyyy-MM-dd HH:mm" text, not endTime in
                    // millis.
                    map.put("lp_expired", endDateText.getText().toString());//密码的有效结束时间

                    map.put("lp_password", randompassword + "");//密码

                    requestNetwork(OkHttpUtil.POST, ApiUrls.LOCK_PASSWORD_URL, map, new HttpCallBack<String>() {
                        @Override
                        public void onSuccess(Object requestCode, int state, String object) {
                            // Skips hiding the dialog and opening the success screen if this
                            // activity is already finishing when the response arrives.
                            if (!isFinishing()) {
                                LoadingDialog.hideLoading();

                                Intent intent = new Intent(PasswordActivity.this, PasswordSuccActivity.class);
                                intent.putExtra("type", passwordType);//密码类型
                                intent.putExtra("pwd", randompassword + "");//密码数值
                                intent.putExtra("key", lockBean);//锁的实例
                                intent.putExtra("endtime", endDateText.getText() + "");//设置的密码的期限
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onFail(Object requestCode, int stateCode, String errInfo) {
                            // Hides the dialog and shows the toast on the UI thread, then stores
                            // the same form map as JSON with the saved login token, the URL and
                            // the POST method as a NoNetRequest.
                            PasswordActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.hideLoading();
                                    showToast(getStringRes(R.string.lock_nonet));
                                    NoNetRequest nonet = new NoNetRequest();
                                    String head = (String) LSSpUtil.get("login_token", "");
                                    nonet.setHead(head);
                                    String s = NetDataFormat.toJSONString(map).toString();
                                    nonet.setMap(s);
                                    nonet.setUrl(ApiUrls.LOCK_PASSWORD_URL);
                                    nonet.setRequesttype("POST");
                                    DbService_NoNet dbService = new DbService_NoNet(PasswordActivity.this);
                                    dbService.saveNoNetRequest(nonet);
                                }
                            });

                        }
                    });


                }

                //密码添加失败
                @Override
                public void addpasswordfail(final String message) {
                    // Hiding the dialog and showing the lock's message are posted to the UI
                    // thread; nothing is sent to the server in this case.
                    PasswordActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.hideLoading();
                            showToast(message);
                        }
                    });
                }
            });
        } else if (i == R.id.password_single) {
            // Acts only when switching away from time-limited, so tapping the already selected tab
            // does nothing; it highlights the single tab and underline and swaps the button and
            // hint text.
            if (passwordType == 1) {
                passwordType = 2;
                timeLimitText.setTextColor(getResources().getColor(R.color.black_999));
                singleText.setTextColor(getResources().getColor(R.color.btn_blue));
                timeLimitLine.setVisibility(View.INVISIBLE);
                singleLine.setVisibility(View.VISIBLE);
                submitButton.setText(getStringRes(R.string.putpwd_single));
                submitText.setText(getStringRes(R.string.putpwd_single1));
            }
        } else if (i == R.id.password_timelimit) {
            // Mirror of the single tab: switches back to type 1 only when type 2 is selected.
            if (passwordType == 2) {
                passwordType = 1;
                timeLimitText.setTextColor(getResources().getColor(R.color.btn_blue));
                singleText.setTextColor(getResources().getColor(R.color.black_999));
                timeLimitLine.setVisibility(View.VISIBLE);
                singleLine.setVisibility(View.INVISIBLE);
                submitButton.setText(getStringRes(R.string.putpwd_timelimit));
                submitText.setText(getStringRes(R.string.putpwd_timelimit1));
            }
        }
    }

    /**
     * 将日期转换成时间字符串
     */
    public static String formatTime(Calendar c) {
        // Formats to the minute with the device's default locale; seconds are dropped, so a
        // Calendar at 18:30:45 shows as 18:30.
        Date date = new Date(c.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()); //秒不显示
        return sdf.format(date);
    }
}
