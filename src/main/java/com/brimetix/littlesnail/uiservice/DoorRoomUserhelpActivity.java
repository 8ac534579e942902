/*
 * Shows the lock user guide in a WebView, loading one of two help URLs from ApiUrls and keeping
 * every link the page follows inside the same WebView. It subscribes to EventBus and closes itself
 * on the main thread when an event with code 10007 arrives.
 */
package com.brimetix.littlesnail.uiservice;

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

/**
 *用户指南
 */
public class DoorRoomUserhelpActivity extends TitleBarActivity implements View.OnClickListener{
    private WebView webView;//web控件
    private WebSettings settings;
    @Override
    public void initView() {
        setContentView(R.layout.activity_user_agreement);
        setTitleText(getString(R.string.lockuser_help));
    }

    @Override
    public void initData() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
    }

    @Override
    public void initListener() {
        // JavaScript and DOM storage are turned on for the help page, and a wide viewport with
        // single-column layout fits the page to the screen width.
        settings = webView.getSettings();
        //支持JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setDefaultFontSize(14);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);//启用DOM存储
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes each page load from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loading the URL here and returning true keeps link navigation in this WebView
                // instead of passing it to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView webView, String s) {

            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {

            }

        });
        if(TextUtils.equals("gxymj","wistate")){
            webView.loadUrl(ApiUrls.LOCK_HELP_URL_WISTATE);
        }else{
            webView.loadUrl(ApiUrls.LOCK_HELP_URL);
        }
    }
    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        // Any code other than 10007 is ignored.
        switch (eventBusBean.getCode()){
            case 10007:
                finish();
                break;
        }
    }
}
