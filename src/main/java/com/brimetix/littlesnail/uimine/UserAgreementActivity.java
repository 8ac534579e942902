/*
 * Shows a user agreement web page in a WebView under a title bar, and closes itself when an event
 * bus message with code 10007 arrives. initView sets the layout and title, initData looks up the
 * WebView, and initListener configures it, installs a client and loads the page, so initData must
 * run before initListener. The page URL comes from a chain of string checks whose first argument
 * is the fixed literal "gxymj", so only the final branch matches.
 */
package com.brimetix.littlesnail.uimine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlanor.core.http.EventBusBean;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserAgreementActivity extends TitleBarActivity implements View.OnClickListener{

    private WebView webView;
    private WebSettings webSettings;

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_agreement);
        String title = getString(R.string.user_agreement);
        setTitleText(title);
    }

    @Override
    public void initData() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
    }

    @Override
    public void initListener() {
        // webView must already be assigned by initData; otherwise this call throws a
        // NullPointerException.
        webSettings = webView.getSettings();
        /** 设置支持javascript脚本 */
        webSettings.setJavaScriptEnabled(true);
        /** 不显示缩放控件 */
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache lives under the app's own cache directory, but with LOAD_NO_CACHE set
        // below, page loads go to the network instead of reading cached copies.
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /** 设置缓存模式*/
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each clicked link loads in this same WebView, and returning true keeps the URL
                // from being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        if (TextUtils.equals("gxymj","smartLife")) {
            webView.loadUrl(ApiUrls.USER_AGREEMENT_SMART_LIFE);

        } else if (TextUtils.equals("gxymj","persimmon")) {
            webView.loadUrl(ApiUrls.USER_AGREEMENT_PERSIMMON);
        }else if (TextUtils.equals("gxymj","XiaoWo")) {
            webView.loadUrl(ApiUrls.USER_AGREEMENT_XIAOWO);
        }else if (TextUtils.equals("gxymj","wistate")) {
            webView.loadUrl(ApiUrls.USER_AGREEMENT_WISTATE);
        }else if (TextUtils.equals("gxymj","fangzhuzhu")) {
            webView.loadUrl(ApiUrls.USER_AGREEMENT_FANGZHUZHU);
        }else if (TextUtils.equals("gxymj","gxymj")) {
            // This is the only comparison that is true, because both arguments are "gxymj", so
            // ApiUrls.USER_AGREEMENT_GXYMJ is the page that loads.
            webView.loadUrl(ApiUrls.USER_AGREEMENT_GXYMJ);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        switch (event.getCode()) {
            // Code 10007 closes this screen; every other code falls to default and does nothing.
            case 10007:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
}
