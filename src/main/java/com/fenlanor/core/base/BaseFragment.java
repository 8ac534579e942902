/*
 * Base fragment that builds its view through createView, then initView and initData, and runs
 * lazyLoad once per instance the first time the fragment is both resumed and visible to the user.
 * It optionally registers with EventBus from attach to destroy, and on destroy hides the shared
 * loading and toast dialogs and cancels HTTP requests tagged with this fragment. requestHttp sets
 * the authorization header from the stored login token before each request and shows a network
 * error message on failure.
 */
package com.fenlanor.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlanor.core.R;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.HttpCallBackForFail;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.widget.CustomToast;
import com.fenlanor.core.widget.LoadingDialog;
import com.fenlanor.core.widget.ToastDialogHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Cleared by whichever of setUserVisibleHint or onResume triggers lazyLoad first, so lazyLoad
     * runs at most once.
     */
    private boolean firstLoad = true;   //是否第一次加载
    protected Activity activity;    //所处于的Activity
    private Handler handler;

    /**
     * 初始化控件
     */
    public abstract void initView(View mView);
    /**
     * 初始化数据
     */
    public abstract void initData();
    /**
     * 创建视图
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    /**
     * 懒加载数据
     */
    public abstract void lazyLoad();
    /**
     * 是否使用EventBus
     */
    public boolean useEventBus()
    {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here and again in onCreate; getContext and getResString read this field instead
        // of the framework's context.
        activity        = getActivity();

        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * 信息提示
     */
    public void showToast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取string文件下的字段值
     */
    public String getResString(int id)
    {
        return activity.getResources().getString(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //只有朝Fragment转身或屏幕转向Fragment的方向时，第一次加载数据
        //放入懒加载方法，防止重叠加载
        if (isResumed() && isVisibleToUser && firstLoad) {
            firstLoad = false;
            lazyLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Created in onCreate so that onDestroy can remove messages with what 0 from it.
        handler = new Handler();
        LogUtil.e("onCreate:", this.getClass().getSimpleName());
        LogUtil.e("mylifecycle", "onCreate:" + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            lazyLoad();
        }
        LogUtil.e("mylifecycle", "onResume:" + this.getClass().getSimpleName() + "  " + isResumed());

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("mylifecycle", "onPause:" + this.getClass().getSimpleName() + "  " + isResumed());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView gets the view from createView before initData runs.
        View view = createView(inflater, container, savedInstanceState);
        initView(view);
        initData();
        LogUtil.e("mylifecycle", "onCreateView:" + this.getClass().getSimpleName());
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Both helpers hold static dialogs, so this hides any loading or toast dialog currently
        // shown, even one opened by another screen.
        ToastDialogHelper.dismissDialog();
        LoadingDialog.hideLoading();
        handler.removeMessages(0);
        // requestHttp passes this fragment as the request tag, so its pending requests are
        // cancelled here.
        OkHttpUtil.getInstance().cancelTag(this);
        LogUtil.e("mylifecycle", "onDestroy:" + this.getClass().getSimpleName());
    }

    /**
     * 跳转activity
     */
    public void openActivity(Class<?> target) {
        Intent intent = new Intent(getActivity(), target);
        startActivity(intent);
    }

    /**
     * 跳转activity
     */
    public void openActivityWithExtra(Class<?> target, String name, String value) {
        Intent intent = new Intent(getActivity(), target);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /**
     * 网络请求
     *
     * @param method   请求方式
     * @param url      请求地址
     * @param params   输入参数
     * @param response 回调方法
     */
    public <T> void requestHttp(int method, String url, Map<String, String> params, HttpCallBack<T> response) {
        // The header value is the token with a Bearer prefix when one is stored, for example abc
        // gives Bearer abc; with no stored token the value is empty.
        String login_token = (String) LSSpUtil.get("login_token", "");
        String suffix = "";
        if (!TextUtils.isEmpty(login_token)) {
            suffix = "Bearer ";
        }
        suffix += login_token;
        // The header is set on the shared OkHttpUtil instance before the request is sent.
        OkHttpUtil.getInstance().setHeadAPP("authorization", "" + suffix);
        OkHttpUtil.getInstance().request(BaseFragment.this, method, url, params, response, new HttpCallBackForFail() {
            @Override
            public void onFail(Object tag, int requestType, String errorString, int statusCode) {
                try {
                    // A status code of -1 shows the connection check message, any other code the
                    // busy message; exceptions while showing it are ignored.
                    if (statusCode == -1) {
                        CustomToast.showCustom(getActivity(), getString(R.string.net_error_check_plesae));
                    } else {
                        CustomToast.showCustom(getActivity(), getString(R.string.net_busy_latter));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
