/*
 * Startup screen that sets the authorization header from the stored token and then routes by
 * version and login state. A first install (no stored version) goes to WelcomeActivity after 1.5
 * s. An upgrade from an older stored version clears the login flag and, with ads off, opens
 * LoginActivity. Otherwise the user goes to MainActivity if logged in, or to LoginActivity. The
 * new version code is stored in onDestroy, and only after an upgrade.
 */
package com.brimetix.littlesnail.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.main.MainActivity;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;

    private ImageView adImage;
    private Button jumpButton;

    /**
     * Both flags are fixed here and steer the upgrade path in showBackButton.
     */
    private boolean adEnabled = false;

    private boolean resetLoginOnUpgrade = true;
    /**
     * 记录当前版本号
     */
    private int versionCode;
    /**
     * 保存登录状态的变量
     */
    private boolean isLoggedIn;
    /**
     * 保存是否是升级的变量
     */
    private boolean isUpgrade = false;

    @Override
    public void initView() {
        setContentView(R.layout.sign_activity_splash);
    }

    @Override
    public void initData() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_sign_main);
        adImage = (ImageView) findViewById(R.id.img_ad);
        jumpButton = (Button) findViewById(R.id.sp_jump_btn);

    }

    @Override
    public void initListener() {

        // With no stored token the header is just "Bearer", so requests always carry an
        // authorization value.
        String token = (String) LSSpUtil.get("login_token", "");
        if (!TextUtils.isEmpty(token)) {
            token = "Bearer " + token;
        } else {
            token = "Bearer";
        }

        OkHttpUtil.getInstance().setHeadAPP("authorization", token);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("-->onResume:", this.getClass().getSimpleName());
    }


    /**
     * 根据版本号和登录状态决定跳转的页面
     */
    private void showBackButton() {
        versionCode = AppUtils.getAppVersionCode();
        // A stored value of 0 means no version was ever saved, so 0 below a real version code
        // counts as a first install.
        int sp = (int) LSSpUtil.get("sp_version_code", 0);
        isLoggedIn = (boolean) LSSpUtil.get("sp_islogin", false);

        if (sp < versionCode) {
            isUpgrade = true;

            if (resetLoginOnUpgrade) {
                LSSpUtil.put("sp_islogin", false);
                isLoggedIn = false;
            }


            // With resetLoginOnUpgrade true this calls navigateNext(true, 1000), which opens
            // LoginActivity at once; the delay applies only on the MainActivity path.
            if (sp != 0) {
                if (adEnabled) {
                    goToWelcome();
                } else {
                    navigateNext(resetLoginOnUpgrade, 1000);
                }
            } else {
                goToWelcome();
            }
        } else {

            navigateNext(false, 0);

        }

    }

    /**
     * 跳转至登录页面或主页面
     * startIndex 跳转主页面前的延时（毫秒）
     */
    private void navigateNext(boolean isShowLogin, int startIndex) {
        // Login opens immediately; only the MainActivity route waits startIndex milliseconds on
        // the handler.
        if (isShowLogin || !isLoggedIn) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, startIndex);
        }
    }

    /**
     * 跳转至欢迎页面
     */
    private void goToWelcome() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writing the version here means each launch keeps counting as an upgrade until a launch
        // reaches onDestroy.
        if (isUpgrade) {
            LSSpUtil.put("sp_version_code", versionCode);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_jump_btn:
                // Routes without delay: MainActivity if logged in, otherwise LoginActivity.
                navigateNext(false, 0);
                break;
        }
    }
}
