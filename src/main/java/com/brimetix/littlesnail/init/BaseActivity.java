/*
 * Gives every screen the same setup and teardown plus shared helpers. onCreate keeps the activity
 * and a Handler for the init hooks to use. onDestroy unregisters from EventBus, closes the shared
 * toast and loading dialogs, drops pending Handler posts and cancels this activity's requests.
 * requestNetwork sets the authorization header from the saved login token before each request, and
 * turns failures into a toast.
 */
package com.brimetix.littlesnail.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.brimetix.littlesnail.dialog.AdDialog;
import com.fenlanor.core.R;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.HttpCallBackForFail;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.widget.CustomToast;
import com.fenlanor.core.widget.LoadingDialog;
import com.fenlanor.core.widget.ToastDialogHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Base of every screen: onCreate runs initContentView, initView, initData and initListener in this
 * order; EventBus registration follows usesEventBus, and a registered screen is unregistered on
 * destroy; requests are tagged with the activity and cancelled on destroy.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Activity activity;
    protected Handler handler;
    /**
     * True between onResume and onPause.
     */
    protected boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Created on the main thread, so anything posted to it runs there. onDestroy removes every
        // pending post.
        handler = new Handler();
        initContentView();
        initView();
        initData();
        initListener();
        // A screen may already have registered itself while setting up.
        if (usesEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 设置布局和窗口，默认无
     */
    public void initContentView() {
    }

    /**
     * 初始化控件
     */
    public void initView() {
    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 设置监听
     */
    public void initListener() {
    }

    /**
     * 是否使用EventBus
     */
    public boolean usesEventBus() {
        return false;
    }

    /**
     * True when the screen sets up its own window in initContentView.
     */
    public boolean isCustomWindow() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks the actual registration rather than usesEventBus, so a screen that registered
        // itself elsewhere is still unregistered, and unregister is never called on a screen that
        // isn't registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Both calls take no argument, so they close whatever the shared helpers hold at that
        // moment.
        ToastDialogHelper.dismissDialog();
        LoadingDialog.hideLoading();
        // A null token removes every pending callback and message, including the delayed close
        // that showLoading posts.
        handler.removeCallbacksAndMessages(null);
        // requestNetwork passes this activity as the request tag, so this cancels all of its
        // requests that are still running.
        OkHttpUtil.getInstance().cancelTag(this);
    }

    /**
     * 获取string文件下的字段值
     */
    public String getStringRes(int id) {
        return getResources().getString(id);
    }

    /**
     * 信息提示
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 带图标的提示，一秒半后关闭
     */
    public void showLoading(String msg, int iconRes) {
        // Shows the shared toast dialog and closes it 1500 ms later through the Handler. If the
        // activity is destroyed first, onDestroy removes that post and closes the dialog itself.
        ToastDialogHelper.showDialog(this, msg, iconRes, this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastDialogHelper.dismissDialog();
            }
        }, 1500);
    }

    /**
     * After a door opened: the popup ad, as the Keys tab shows it.
     */
    public void onActionFinished() {
        new AdDialog(this).showAd();
    }

    /**
     * 跳转activity
     */
    public void startTargetActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    /**
     * 跳转activity
     */
    public void startTargetActivityWithExtra(Class<?> target, String name, String value) {
        Intent intent = new Intent(this, target);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /**
     * 网络请求: method 0 GET, 1 POST, 2 PUT, 3 DELETE
     */
    @SuppressWarnings("unchecked")
    public <T> void requestNetwork(int method, String url, Map<String, ?> params, HttpCallBack<T> response) {
        // Read on every request, so a newly saved token takes effect at once. An empty default
        // means no token.
        String loginToken = (String) LSSpUtil.get("login_token", "");
        String suffix = "";
        // With a token the header is "Bearer " plus the token; with none the header value is the
        // empty string.
        if (!TextUtils.isEmpty(loginToken)) {
            suffix = "Bearer ";
        }
        suffix += loginToken;
        OkHttpUtil.getInstance().setHeadAPP("authorization", suffix);
        // The unchecked cast only changes the static type; the map's values are passed on
        // unconverted. this is the request tag that onDestroy cancels by.
        OkHttpUtil.getInstance().request(this, method, url, (Map<String, String>) params, response, new HttpCallBackForFail() {
            @Override
            public void onFail(Object tag, int requestType, String errorString, int statusCode) {
                try {
                    // A status of -1 gets the check-your-network text; any other failure status
                    // gets the busy text.
                    if (statusCode == -1) {
                        CustomToast.showCustom(BaseActivity.this, getString(R.string.net_error_check_plesae));
                    } else {
                        CustomToast.showCustom(BaseActivity.this, getString(R.string.net_busy_latter));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
