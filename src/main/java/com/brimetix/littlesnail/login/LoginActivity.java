/*
 * Handles phone number login with an SMS verification code. The phone watcher reformats input into
 * space-separated groups. Both watchers enable the login button only when the code and phone
 * lengths fit. Getting a code runs a 60 second countdown and a GET request. Logging in POSTs
 * phone, code and device details; on success the returned account, token, MQTT and SIP data go
 * into LSSpUtil, the authorization header is set, and MainActivity opens. EventBus events set the
 * country code shown or close the page.
 */
package com.brimetix.littlesnail.login;

import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.OSUtils;
import com.fenlanor.core.utils.ZghlUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.login.beans.LoginInfo;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uimine.UserAgreementActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView loginButton;
    private TextView loginErrorText;
    private TextView phoneErrorText;
    private TextView agreementText;
    private TextView getCodeText;
    private LinearLayout phoneBackground;
    private LinearLayout codeBackground;

    private CountDownTimer countDownTimer;
    /**
     * Holds the phone text as last read; doLogin rewrites it with spaces removed.
     */
    private String phoneNumber;
    private TextView tagText;
    private TextView countryCodeText;
    private View countryCodeLine;

    private ImageView testImage;

    /**
     * Sent as the "package" parameter with both the send-code and the login requests.
     */
    private String packageName = "";

    @Override
    public void initView() {
        setContentView(R.layout.sign_activity_login);

        testImage = (ImageView) findViewById(R.id.img_test);
    }

    @Override
    public void initData() {
        tagText = (TextView) findViewById(R.id.tv_tag);
        phoneBackground = (LinearLayout) findViewById(R.id.layout_phone_bg);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryCodeLine = findViewById(R.id.tv_country_code_line);
        //登录界面编辑框控件
        phoneEdit = (EditText) findViewById(R.id.ed_login_phone);
        phoneErrorText = (TextView) findViewById(R.id.text_login_phone_error);
        pwdEdit = (EditText) findViewById(R.id.ed_login_pwd);
        getCodeText = (TextView) findViewById(R.id.text_login_get_code);
        loginErrorText = (TextView) findViewById(R.id.text_login_error);
        loginButton = (TextView) findViewById(R.id.btn_login);
        agreementText = (TextView) findViewById(R.id.text_user_agreement);
        codeBackground = (LinearLayout) findViewById(R.id.layout_code_bg);
        //不可点击
        loginButton.setEnabled(false);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field returns here, so the error hint and the button state are left
                // unchanged.
                if (s == null || s.length() == 0) {
                    return;
                }
                phoneErrorText.setVisibility(View.INVISIBLE);
                phoneBackground.setBackground(getResources()
                        .getDrawable(R.drawable.shape_rect_gray));

                // Drops spaces except at indexes 3 and 8 and inserts a space once the result
                // reaches 4 or 9 chars. For example, typing "1381": the fourth char makes length 4
                // ending in '1', so a space goes before it, giving "138 1"; an 11-digit number
                // becomes "138 1234 5678".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8
                            || s.charAt(i) != ' ') {
                        builder.append(s.charAt(i));
                        if ((builder.length() == 4 || builder.length() == 9)
                                && builder.charAt(builder.length() - 1) != ' ') {
                            builder.insert(builder.length() - 1, ' ');
                        }
                    }

                }

                // setText fires this watcher again, but on that pass the rebuilt text equals s, so
                // it stops. Cursor example: typing the fourth digit gives start 3, before 0, index
                // 4; builder char 3 is a space, so index becomes 5, after "138 1". Deleting a
                // plain char (before 1) moves the cursor back to start. Math.min keeps the
                // selection inside the text.
                if (!builder.toString().equals(s.toString())) {
                    int index = start + 1;
                    if (start < builder.length() && builder.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }

                    phoneEdit.setText(builder.toString());
                    phoneEdit.setSelection(Math.min(index, builder.length()));
                }

                // In the branch that runs, the button is enabled only for a 4-char code and a
                // 13-char phone starting with "1", that is 11 digits plus the two inserted spaces.
                String pwd = pwdEdit.getText().toString();
                if (TextUtils.equals("gxymj",
                        "wistate")) {//wistate版本的手机号码不一样
                    if (builder.length() >= 8 && pwd != null && pwd.length() == 4) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    //当验证码为4位数并且电话号码格式为xxx xxxx xxxx且首位为1时
                    if (pwd.length() == 4 && pwd != null && builder.length() == 13 && builder.toString().startsWith("1")) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //设置密码输入框的监听器
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone text still holds its spaces here, which is why 13 is the valid length,
                // matching the phone watcher.
                String phone = phoneEdit.getText().toString();
                loginErrorText.setVisibility(View.INVISIBLE);
                codeBackground.setBackground(getResources()
                        .getDrawable(R.drawable.shape_rect_gray));
                //当验证码为4位数并且电话号码为13位时
                if (TextUtils.equals("gxymj",
                        "wistate")) {//wistate版本的手机号码不一样
                    if (s.length() == 4 && phone != null && phone.length() >= 8) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    if (s.length() == 4 && phone != null && phone.length() == 13 && phone.startsWith("1")) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All four views share onClick below, which dispatches on view id.
        getCodeText.setOnClickListener(LoginActivity.this);
        loginButton.setOnClickListener(LoginActivity.this);
        agreementText.setOnClickListener(LoginActivity.this);
        countryCodeText.setOnClickListener(LoginActivity.this);

        tagText.setVisibility(View.GONE);

    }

    @Override
    public void initListener() {
        if (TextUtils.equals("gxymj", "smartLife")) {
            packageName = "smartlife";
        } else if (TextUtils.equals("gxymj", "persimmon")) {
            packageName = "persimmon";
        } else if (TextUtils.equals("gxymj", "XiaoWo")) {
            packageName = "littlesnail";
        } else if (TextUtils.equals("gxymj", "wistate")) {
            packageName = "wistate";
        } else if (TextUtils.equals("gxymj", "fangzhuzhu")) {
            packageName = "fangzhuzhu";
        } else {
            packageName = "gxymj";
        }

        if (TextUtils.equals("gxymj",
                "wistate")) {//wistate版本的手机号码不一样
            countryCodeText.setText("+60");
            LSSpUtil.put("sp_language", "en");
        } else {
            countryCodeText.setVisibility(View.GONE);
            countryCodeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_login_get_code:
                checkPhoneAndSendCode();
                break;
            case R.id.btn_login:
                checkCodeAndLogin();
                break;
            case R.id.text_user_agreement:
                startTargetActivity(UserAgreementActivity.class);
                break;
            case R.id.tv_country_code:
                startTargetActivity(CountryCodeActivity.class);
                break;
        }
    }

    /**
     * 校验手机号码并发送验证码
     */
    private void checkPhoneAndSendCode() {
        // Disabled first so repeat taps cannot send more requests. It is turned back on for
        // invalid input, when the countdown ends or after a failed send.
        getCodeText.setEnabled(false);
        phoneNumber = phoneEdit.getText().toString();
        // Length counts the formatting spaces, so "138 1" (5 chars) fails while "138 1234" passes.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 8) {
            phoneErrorText.setVisibility(View.VISIBLE);
            phoneBackground.setBackground(getResources()
                    .getDrawable(R.drawable.shape_rect_gray_red));
            getCodeText.setEnabled(true);
            return;
        }
        phoneErrorText.setVisibility(View.INVISIBLE);
        phoneBackground.setBackground(getResources()
                .getDrawable(R.drawable.shape_rect_gray));
        // The server receives digits only; the formatting spaces are removed.
        sendVerifyCode(phoneNumber.replaceAll(" ", ""));
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String phoneNumber) {
        //验证码获取成功后获取验证码为灰色
        getCodeText.setTextColor(getResources().getColor(R.color.gray_ae));
        // Starts before the request so the button shows the countdown at once; onFinish restores
        // the label, colour and enabled state after 60 s.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds: 59000 ms left shows "59" followed by the
                // resend string.
                getCodeText.setText(millisUntilFinished / 1000L
                        + LoginActivity.this.getString(R.string.resend));
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(getResources().getColor(R.color.btn_blue));
                getCodeText.setText(getResources().getString(R.string.login_code_get));
            }
        };

        countDownTimer.start();


        // The "+" shown in the country code view is stripped, so "+60" is sent as "60".
        String countryCode = countryCodeText.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("package", packageName);
        params.put("country_code", countryCode.replaceAll("\\+", ""));
        requestNetwork(OkHttpUtil.GET, ApiUrls.URL_SEND_CODE,
                params, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object tag, int code, String retObject) {
                        LogUtil.e("onSuccess", retObject);
                        showLoading(getStringRes(R.string.vcode_send_succ),
                                R.drawable.log_in_ok_icon);
                    }

                    @Override
                    public void onFail(Object tag, int code, String errorMessage) {
                        LogUtil.e("onFail");
                        showLoading(errorMessage, R.drawable.log_in_no_icon);
                        //失败后恢复获取验证码按钮
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getCodeText != null) {
                                    getCodeText.setEnabled(true);
                                    getCodeText.setTextColor(getResources().getColor(R.color.btn_blue));
                                    getCodeText.setText(getResources().getString(R.string.login_code_get));
                                }
                            }
                        }, 1000L);
                    }
                });
    }

    /**
     * 校验验证码格式并发送登录请求
     */
    private void checkCodeAndLogin() {
        // Disabled while the request runs and turned back on for an invalid code or a failed
        // login.
        loginButton.setEnabled(false);
        String pwd = pwdEdit.getText().toString();
        // The code must be exactly 4 chars, the same length the watchers require.
        if (TextUtils.isEmpty(pwd) || pwd.length() != 4) {
            loginErrorText.setVisibility(View.VISIBLE);
            codeBackground.setBackground(getResources()
                    .getDrawable(R.drawable.shape_rect_gray_red));
            loginButton.setEnabled(true);
            return;
        }
        loginErrorText.setVisibility(View.INVISIBLE);
        codeBackground.setBackground(getResources()
                .getDrawable(R.drawable.shape_rect_gray));
        doLogin(pwd);
    }

    /**
     * 发起登录请求
     */
    private void doLogin(String pwd) {
        LoadingDialog.showLoadingWithMessage(this, "");
        // Re-read from the field so the login uses the current number, even if it was edited after
        // the code was sent.
        phoneNumber = phoneEdit.getText().toString();
        phoneNumber = phoneNumber.replaceAll(" ", "");

        String countryCode = countryCodeText.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("code", pwd);
        params.put("country_code", countryCode.replaceAll("\\+", ""));
        // Build.SERIAL is the device serial number, sent as the client identifier.
        params.put("client_guid", Build.SERIAL);
        params.put("client_app_version", AppUtils.getAppVersionCode() + "");
        params.put("client_platform", "ANDROID");
        params.put("package", packageName);
        params.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());
        LogUtil.d("test", "URL_LOGIN:" + ApiUrls.URL_LOGIN);
        requestNetwork(OkHttpUtil.POST, ApiUrls.URL_LOGIN,
                params, new HttpCallBack<LoginInfo>() {
                    @Override
                    public void onSuccess(Object tag, int code, LoginInfo retObject) {

                        // This compare must come before saveLoginInfo, which overwrites
                        // "user_phone". Logging in with a different number than the stored one
                        // clears "key_normal_blue".
                        String saveUserPhone = (String) LSSpUtil.get("user_phone", "");
                        if (!TextUtils.equals(saveUserPhone, retObject.getUser().getUser_phone())) {
                            //保存的手机号码不一致就清空key（保存不同手机号码的登录）
                            LSSpUtil.put("key_normal_blue", "");

                        }


                        LSSpUtil.put("sp_islogin", true);
                        //读取用户token，设置到请求的头里
                        LogUtil.e("onSuccess", retObject.toString());
                        saveLoginInfo(retObject);
                        // Read back after saveLoginInfo stored it. A non-empty token becomes
                        // "Bearer <token>" for later requests; an empty one is sent as an empty
                        // header value.
                        String token = (String) LSSpUtil.get("login_token", "");

                        if (!TextUtils.isEmpty(token)) {
                            token = "Bearer " + token;
                        }
                        OkHttpUtil.getInstance().setHeadAPP("authorization", token);
                        LoadingDialog.hideLoading();
                        startTargetActivity(MainActivity.class);
                        OSUtils.getRomType();
                        finish();

                    }

                    @Override
                    public void onFail(Object tag, int code, String errorMessage) {
                        LogUtil.e("onFail");
                        LoadingDialog.hideLoading();
                        showLoading(errorMessage, R.drawable.log_in_no_icon);
                        loginButton.setEnabled(true);
                    }
                });
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(LoginInfo loginInfo) {
        //用户账户信息
        LSSpUtil.put("uid", loginInfo.getUser().getUid());
        // Each nested getter is dereferenced without a null check, so the response must carry
        // user, mqtt and sip objects. The user_phone stored here is what the next login compares
        // against.
        LSSpUtil.put("user_phone", loginInfo.getUser().getUser_phone());
        LSSpUtil.put("user_realname", loginInfo.getUser().getUser_realname());
        LSSpUtil.put("user_nickname", loginInfo.getUser().getUser_nickname());
        //登录返回token
        LSSpUtil.put("login_token", loginInfo.getToken());
        LSSpUtil.put("ad_token", loginInfo.getAdToken());
        //tcp服务器信息
        LSSpUtil.put("mqtt_ip", loginInfo.getMqtt().getIp());
        LSSpUtil.put("mqtt_port", loginInfo.getMqtt().getPort());
        LSSpUtil.put("mqtt_username", loginInfo.getMqtt().getUsername());
        LSSpUtil.put("mqtt_password", loginInfo.getMqtt().getPassword());

        LSSpUtil.put("sip_ip", loginInfo.getSip().getIp());
        LSSpUtil.put("sip_port", loginInfo.getSip().getPort());
        LSSpUtil.put("sip_password", loginInfo.getSip().getPassword());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 国家选择的界面发送过来的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        // 10011 comes from CountryCodeActivity with the chosen code as data, which is cast to int
        // and shown with a "+" prefix. 10007 closes this page. Other codes are ignored.
        switch (eventBusBean.getCode()) {
            case 10011:
                int code = (int) eventBusBean.getData();
                countryCodeText.setText("+" + code);
                break;
            case 10007:
                finish();
                break;
        }

    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
}
