/*
 * Shows a notice page in a WebView, loading a detail URL built from the notice_uid extra. When the
 * caller passes status 0, which is also the default if the extra is missing, it reports the notice
 * as read. initData looks up the WebView and initListener configures and loads it, so initListener
 * depends on initData having run first. finish is overridden so that every exit sets result code
 * 137 for the caller.
 */
package com.brimetix.littlesnail.uikeys;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlanor.core.http.EventBusBean;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import org.greenrobot.eventbus.EventBus;

/**
 * 通告详情
 */
public class NoticeActivity extends TitleBarActivity {
    private String url;
    private WebView webView;
    private WebSettings webSettings;

    private int status;


    @Override
    public void initListener() {
        String notice_uid = getIntent().getStringExtra("notice_uid");
        // If the notice_uid extra is missing, string concatenation puts the text "null" into the
        // query.
        url = ApiUrls.NOTICE_DETAIL +"?uid="+notice_uid;
        String notice_source = getIntent().getStringExtra("title");
        status = getIntent().getIntExtra("status",0);
        // The title extra replaces the default title from initView only when it is non-empty.
        if (!TextUtils.isEmpty(notice_source)){
            setTitleText(notice_source);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setBuiltInZoomControls(false); // 设置显示缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache path points at this app's own cache directory.
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true); // 设置是否开启 H5 (本地) 缓存功能
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes each visit fetch the page from the network, so an updated notice
        // shows when it is reopened.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容


        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }


        });
        webView.loadUrl(url);

        // Only a status of 0 triggers the read event, once per screen setup.
        if (status == 0){
            postReadEvent(notice_uid);
        }
    }

    private void postReadEvent(String uid){
        // Posts code 10010 with the notice uid as the payload.
        EventBus.getDefault().post(new EventBusBean<>(0, 10010, uid));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_notice_detail);
        setTitleText(getStringRes(R.string.property_management_office));
    }

    @Override
    public void initData() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
    }

    @Override
    public void finish() {
        // Back presses also go through finish, so result code 137 is set on every exit path.
        setResult(137);
        super.finish();
    }
}
