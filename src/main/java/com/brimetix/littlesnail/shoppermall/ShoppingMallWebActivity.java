/*
 * Hosts a shop web page in a WebView and gives it a JavaScript bridge named AppInterface. Through
 * the bridge the page can ask for the login token, phone number and default room address, set the
 * bar title, open order details or a WeChat mini program, upload a photo and start a payment. Each
 * bridge call arrives off the main thread and is posted to a main-thread handler, which runs it
 * only while the current page has the same host as the start URL. Most calls carry a JSON string
 * with a callback name, and the app answers by loading "javascript:callback(code, ...)", where
 * code 0 means success and 1 means failure or cancel. Photo uploads go from picker or camera,
 * through onActivityResult, to compression and upload, with the callback held in jsBean. Payments
 * keep their callback in callbackName until the Alipay result handler or an EventBus event reports
 * the outcome.
 */
package com.brimetix.littlesnail.shoppermall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.OrderDetailCancelDialog;
import com.brimetix.littlesnail.init.Application;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PayResult;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.shoppermall.beans.WeChatPayBean;
import com.brimetix.littlesnail.uikeys.beans.WebViewJSBean;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.zxy.tiny.Tiny;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back and close icons in its own layout.
 */
public class ShoppingMallWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    private WebSettings webSettings;

    private ImageView backButton;
    private ImageView finishButton;
    private TextView titleView;

    /**
     * Created with the application context, no app id and signature checking on; startPay
     * registers the server's app id on this same instance before sending a payment request.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(Application.getInstance(), null,true);
    /**
     * initData replaces this default with the intent's "url" extra, and the bridge handler
     * compares the current page's host with this field's host.
     */
    private String url = "http://m.dev.shop.example/trial/dist/#/";

    /**
     * Name of the page function that receives the payment result. Each startPay overwrites it, and
     * the Alipay handler and onEventMainThread read it when a result arrives.
     */
    private String callbackName;

    /**
     * Callback holder for the pending image upload. It is set in uploadImage and read by the
     * dialog cancel, the activity result and the upload callbacks.
     */
    private WebViewJSBean jsBean;
    /**
     * Target file for a camera capture; its path is saved with the instance state so that the
     * request 102 result can still find it after recreation.
     */
    private File photoFile;
    /**
     * Raw JSON of the last uploadImage call, kept so that jsBean can be rebuilt if the activity is
     * recreated while the picker or camera is open.
     */
    private String pendingImageData;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
        // Stored even when null; on restore, a null value means no upload is pending and jsBean is
        // left alone.
        outState.putString("pendingImageData", pendingImageData);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("photoFile");
        if (path != null) {
            photoFile = new File(path);
        }
        pendingImageData = savedInstanceState.getString("pendingImageData");
        // Rebuilds the callback holder so that a recreated activity can still answer the page when
        // the picker or camera returns.
        if (pendingImageData != null) {
            jsBean = NetDataFormat.parseObject(pendingImageData, WebViewJSBean.class);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_web_shoppingmall);
    }

    @Override
    public void initData() {
        webView = findViewById(R.id.user_agreement_webview);
        backButton = findViewById(R.id.img_back);
        finishButton = findViewById(R.id.img_finish);
        finishButton.setOnClickListener(this);
        titleView = findViewById(R.id.text_title);
        backButton.setOnClickListener(this);
        // initListener loads this address, and the bridge handler takes its host as the only host
        // allowed to call the bridge.
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initListener() {
        // Needs the WebView and url found in initData, so it must run after it.
        webSettings = webView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);// 是否可以缩放，默认true
        webSettings.setDomStorageEnabled(true);// 设置是否使用localstorage.默认false
        webSettings.setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());// 设置appcache路径
        webSettings.setAllowFileAccess(true);// 设置可以访问文件，默认true
        webSettings.setAppCacheEnabled(true);// 是否使用缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式

        // 设置js接口
        webView.addJavascriptInterface(new JavaScriptinterface(), "AppInterface");
        // 设置标题
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title that is contained in the current URL, for example a page still reporting
                // its own address text as its title, is skipped so the bar keeps a readable name.
                if (!TextUtils.isEmpty(title)) {
                    if (!view.getUrl().contains(title)) {
                        titleView.setText(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView rather than another app, so later pages
                // stay under the bridge host check and the back-button history.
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
    }

    private class JavaScriptinterface {

        /**
         * 只执行打开的网站自己的页面的调用，跳转到的其它网站的页面拿不到登录信息，也不能支付
         */
        private Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // Here url is the activity field, the start page, not a page argument. Work is run
                // only when both hosts match; otherwise the Runnable is dropped and the page's
                // callback is never called. The handler binds to the main looper because the
                // bridge object is created in initListener on the main thread.
                if (TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), Uri.parse(url).getHost())) {
                    super.dispatchMessage(msg);
                }
            }
        };

        @JavascriptInterface
        public void getAppToken(final String apptoken) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                    // Answers callback(0,'token') with the saved login token, or with an empty
                    // string when none is saved; the token is placed inside the single quotes as
                    // it is.
                    String token = (String) LSSpUtil.get("login_token", "");
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "("+0+",'"+token+"')");
                }
            });
        }

        @JavascriptInterface
        public void tokenOutOfDate(final String s) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only posts an app-wide event carrying the login-expired text and code 1006;
                    // the page gets no callback.
                    EventBus.getDefault().post(new EventBusBean<>(getResources().getString(R.string.login_expired), 1006, ""));
                }
            });
        }

        /**
         * 获取用户手机号
         * @param phone
         */
        @JavascriptInterface
        public void getUserPhone(final String phone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.parseObject(phone, WebViewJSBean.class);
                    // Same reply shape as getAppToken, using the saved phone number or an empty
                    // string.
                    String userPhone = (String) LSSpUtil.get("user_phone", "");
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "("+0+",'"+userPhone+"')");
                }
            });
        }

        @JavascriptInterface
        public void getUserAddress(final String useraddress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.parseObject(useraddress, WebViewJSBean.class);
                    RoomBean roomBean = NetDataFormat.parseObject((String) LSSpUtil.get("def_room", ""), RoomBean.class);
                    String roomBeanName = "";

                    // The address is the project, building and room names joined with no
                    // separator, so "P", "B" and "101" give "PB101". It stays empty unless the
                    // room was parsed and all three names are non-empty.
                    if (roomBean != null && !TextUtils.isEmpty(roomBean.project_name) && !TextUtils.isEmpty(roomBean.building_name) && !TextUtils.isEmpty(roomBean.room_name)) {
                        roomBeanName = roomBean.project_name + roomBean.building_name + roomBean.room_name;
                    }
                    // 地址文字转义后再放入js调用
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "("+0+","+JSONObject.quote(roomBeanName)+")");
                }
            });
        }

        @JavascriptInterface
        public void uploadImage(final String image) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Offers album (item 0) or camera (item 1). Backing out of the dialog answers
                    // callback(1), while picking an item dismisses it without that call.
                    new android.app.AlertDialog.Builder(ShoppingMallWebActivity.this).setTitle(getStringRes(R.string.photosource))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Reads the field jsBean, which is assigned right after show()
                                    // below; the cancel and click handlers run later on the main
                                    // thread, so they see the new value.
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");

                                }
                            })
                            .setItems(new String[]{getStringRes(R.string.photoalbum), getStringRes(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        // Lets the user pick a single image; the chosen path comes
                                        // back as request 101 in onActivityResult.
                                        MultiImageSelector.create()
                                                .showCamera(false) // show camera or not. true by default
                                                .count(1) // max select image size, 9 by default. used width #.multi()
                                                .multi() // multi mode, default mode;
                                                .start(ShoppingMallWebActivity.this, 101);
                                    } else if (which == 1) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        //生成随机图片文件名称
                                        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zghl/" + System.currentTimeMillis() + ".jpg");
                                        // Creates the folder so that the capture path can be
                                        // written; the file name is the current time in
                                        // milliseconds.
                                        photoFile.getParentFile().mkdirs();
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            //如果在Android7.0以上,使用FileProvider获取Uri
                                            uri = FileProvider.getUriForFile(ShoppingMallWebActivity.this, "com.xc.gxymj.fileprovider", photoFile);
                                        } else {
                                            //否则使用Uri.fromFile(file)方法获取Uri
                                            uri = Uri.fromFile(photoFile);
                                        }
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        // The camera writes into photoFile, and the result comes
                                        // back as request 102.
                                        startActivityForResult(intent, 102);
                                    }
                                }
                            }).show();
                    // Set after show() but before any choice can be handled, so the cancel and
                    // result paths have the callback; the raw string is kept for saved state.
                    jsBean = NetDataFormat.parseObject(image, WebViewJSBean.class);
                    pendingImageData = image;
                }
            });
        }

        @JavascriptInterface
        public void setNavigationBarTitle(final String str) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.parseObject(str, WebViewJSBean.class);
                    try {
                        // The data must be a JSON object with a "title" key. An empty title keeps
                        // the current bar text, and a missing key or bad JSON is only logged, with
                        // no callback to the page.
                        JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                        String title = jsonObject.getString("title");
                        if (!TextUtils.isEmpty(title)) {
                            titleView.setText(title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toPay(final String str) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Saved before parsing so that the repay dialog can restart the same order
                    // later.
                    pendingPayData = str;
                    WebViewJSBean jsBean = NetDataFormat.parseObject(str, WebViewJSBean.class);
                    try {
                        // The data carries order_uid and payway; if either is missing, the
                        // exception is logged and no payment starts.
                        JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                        String orderUid = jsonObject.getString("order_uid");
                        String payway = jsonObject.getString("payway");
                        startPay(orderUid,payway,jsBean.getCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 跳转到订单详情页
         * @param s
         */
        @JavascriptInterface
        public void redirect(final String s) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsBean = NetDataFormat.parseObject(s, WebViewJSBean.class);
                    try {
                        JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                        String key = jsonObject.getString("key");
                        // Only the orderInfo key is handled: it opens the order detail screen with
                        // the order uid and then answers callback(0). Any other key does nothing
                        // and sends no callback.
                        if (TextUtils.equals(key,"orderInfo")){
                            String orderUid = jsonObject.getString("order_uid");
                            Intent intent = new Intent(ShoppingMallWebActivity.this,OrderDetailActivity.class);
                            intent.putExtra("uid",orderUid);
                            startActivity(intent);
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "("+0+")");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 打开小程序
         * @param str
         */
        @JavascriptInterface
        public void openMP(final String str) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When WeChat is absent, only a toast is shown and the page gets no callback.
                    if (isWxAppInstalled(ShoppingMallWebActivity.this,"YOUR_WECHAT_APP_ID")){
                        WebViewJSBean jsBean = NetDataFormat.parseObject(str, WebViewJSBean.class);
                        try {
                            JSONObject jsonObject = new JSONObject(jsBean.getData().toString());
                            LogUtil.d("Mineweb",jsonObject.toString() + " YOUR_WECHAT_APP_ID");
                            // appid and type come from the page and go to WeChat through the
                            // shared wxApi.
                            String appid = jsonObject.getString("appid");
                            int type = jsonObject.getInt("type");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = appid; // 填小程序原始id
                            req.miniprogramType = type;//正式版:0，测试版:1，体验版:2
                            wxApi.sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        showToast(getStringRes(R.string.installeChat));
                    }

                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            // The picker returns its choice under select_result. No data answers callback(1),
            // while data with an empty list sends nothing to the page.
            if (data != null) {
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    LoadingDialog.showLoading(ShoppingMallWebActivity.this);
                    uploadPicture(path.get(0));
                }
            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }
        } else if (requestCode == 102) {
            //拍照界面返回
            if (photoFile.exists()) {
                // For request 102 the result code is not read: the photo counts as taken only if
                // something was written to photoFile, and a missing file answers callback(1).
                LoadingDialog.showLoading(ShoppingMallWebActivity.this);
                uploadPicture(photoFile.getPath());
            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }

        }
    }

    /**
     * Compresses the chosen image and uploads the output. The pending image callback is answered
     * with 0 and the uploaded URL, or with 1; the success, failure and compression-error paths
     * each hide the loading dialog the caller showed.
     */
    public void uploadPicture(String path) {
        Tiny.FileCompressOptions option = new Tiny.FileCompressOptions();
        // RGB_565 drops alpha and stores two bytes per pixel, and quality 50 trades detail for a
        // smaller upload.
        option.config = Bitmap.Config.RGB_565;
        option.quality = 50;

        Tiny.getInstance().source(path)
                .asFile()
                .withOptions(option)
                .compress(new com.zxy.tiny.callback.FileCallback() {
                    @Override
                    public void callback(boolean success, String outfile, Throwable t) {
                        // A compression failure ends the flow with callback(1) and a toast.
                        if (!success) {
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                            LoadingDialog.hideLoading();
                            showToast(getStringRes(R.string.photofail));
                            return;
                        }
                        // Both literals are the same, so channel is 2.
                        int channel = TextUtils.equals("gxymj", "gxymj") ? 2 : 1;
                        // Uploads a one-element list holding the compressed file.
                        QiNiuUploader.getInstance().uploadFiles(channel, Arrays.asList(outfile),
                                new QiNiuUploader.TokenListCallback() {
                                    @Override
                                    public void getTokenFail(int code, String msg) {
                                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.commit_fail));
                                    }

                                    @Override
                                    public void uploadFail(String msg) {
                                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.commit_fail));
                                    }

                                    @Override
                                    public void uploadSuccess(String url) {
                                        LoadingDialog.hideLoading();
                                        // Answers callback(0,'url') with the uploaded address.
                                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'"+url+"')");

                                    }

                                    @Override
                                    public void getTokenSuccess(List<QiNiuToken> photoTokenList) {

                                    }
                                });
                    }
                });
    }

    /**
     * Fetches the server's payment parameters for the order and hands them to the WeChat or Alipay
     * SDK. A payWay other than wxpay or alipay does nothing, so the page gets no callback. The
     * callback name is stored first so that the later result can reach the page.
     */
    private void startPay(String orderId,String payWay, String callBackName) {
        this.callbackName = callBackName;
        if (TextUtils.equals(payWay,"wxpay")){
            LoadingDialog.showLoading(ShoppingMallWebActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("order_uid",orderId);
            // GET with order_uid. On failure only the server message is shown, and the page is not
            // called back.
            requestNetwork(OkHttpUtil.GET, ApiUrls.WECHAT_PAY, params, new HttpCallBack<WeChatPayBean>() {
                @Override
                public void onSuccess(Object tag, int totalPage, WeChatPayBean bean) {
                    LoadingDialog.hideLoading();
                    PayReq request = new PayReq();
                    request.appId = bean.getAppid();
                    request.nonceStr = bean.getNonce_str();
                    // Fixed package value used in WeChat app payment requests; the other fields
                    // come from the server's prepay response, including its signature.
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = bean.getMch_id();
                    request.prepayId = bean.getPrepay_id();
                    request.timeStamp = bean.getTimestamp();
                    request.sign = bean.getPaySign();
                    // The server's app id is registered just before sending because wxApi was
                    // created without one; onEventMainThread maps the result codes 15001 and 15002
                    // to the page callback.
                    wxApi.registerApp(bean.getAppid());
                    wxApi.sendReq(request);
                }

                @Override
                public void onFail(Object tag, int code, String msg) {
                    LoadingDialog.hideLoading();
                    showToast(""+msg);
                }
            });
        }else if (TextUtils.equals(payWay,"alipay")){
            LoadingDialog.showLoading(ShoppingMallWebActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("order_uid",orderId);
            requestNetwork(OkHttpUtil.GET, ApiUrls.ALIPAY, params, new HttpCallBack<String>() {
                @Override
                public void onSuccess(Object tag, int totalPage, String bean) {
                    LoadingDialog.hideLoading();
                    // The response body is the Alipay order string, passed on unchanged to
                    // startAlipay.
                    startAlipay(bean);
                }

                @Override
                public void onFail(Object tag, int code, String msg) {
                    LoadingDialog.hideLoading();
                    showToast(""+msg);
                }
            });
        }
    }

    /**
     * Runs the Alipay payment on a new thread because payV2 blocks until the user finishes, then
     * passes the result map to messageHandler.
     */
    public void startAlipay(final String data){

        // Every double quote is removed from the order string first, so a body received as a
        // quoted string such as "a=1&b=2" becomes a=1&b=2.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造支付任务对象
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(ShoppingMallWebActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(data.replaceAll("\"", ""), true);

                // Message 101 carries the result map back to messageHandler, so the WebView is
                // touched only on the main thread.
                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created when the activity is built on the main thread, so handleMessage runs there.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 101) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();// 同步返回需要验证的信息
                // Only resultStatus decides the outcome; the value of getResult() is not used.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast(getStringRes(R.string.paysucc));
                    webView.loadUrl("javascript:"+callbackName+"("+0+")");
                } else {
                    // Any status other than 9000 offers the repay dialog and answers callback(1).
                    showRepayDialog();
                    webView.loadUrl("javascript:"+callbackName+"("+1+")");
                }
            }
        };
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean messageEvent) {
        // Payment results posted over EventBus: 15001 answers callback(0), 15002 shows the repay
        // dialog and answers callback(1), and any other code is ignored.
        switch (messageEvent.getCode()) {
            case 15001:
                //支付成功
                webView.loadUrl("javascript:"+callbackName+"("+0+")");
                break;
            case 15002:
                //支付失败
                showRepayDialog();
                webView.loadUrl("javascript:"+callbackName+"("+1+")");
                break;
        }
    }

    /**
     * Builds the pay-failed dialog. Its confirm re-reads pendingPayData from the last toPay call
     * and restarts startPay with the same order, pay way and callback.
     */
    private void showRepayDialog() {
        OrderDetailCancelDialog repayDialog = new OrderDetailCancelDialog(this);
        repayDialog.showOrderCancel();
        repayDialog.setContent(getStringRes(R.string.repay));
        repayDialog.setTitle(getStringRes(R.string.payfail));
        repayDialog.setCancelText(getStringRes(R.string.close));
        repayDialog.setConfirmText(getStringRes(R.string.repay2));
        repayDialog.applyTitleColor();
        repayDialog.setListener(new OrderDetailCancelDialog.OrderCancelListener() {
            @Override
            public void confirm() {
                //重新支付
                WebViewJSBean bean = NetDataFormat.parseObject(pendingPayData, WebViewJSBean.class);
                try {
                    JSONObject jsonObject = new JSONObject(bean.getData().toString());
                    String orderUid = jsonObject.getString("order_uid");
                    String payway = jsonObject.getString("payway");
                    ShoppingMallWebActivity.this.startPay(orderUid,payway,bean.getCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Raw JSON of the last toPay call; it is the only source for a repeat payment.
     */
    private String pendingPayData;

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back icon walks the page history, while the close icon leaves at once.
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_finish:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back in the page history unless there is none or the current page is about:blank;
        // in those cases it closes the activity.
        if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers, layout and parsing for every WebView in the
        // process, so onResume must resume them.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * 判断是否安装了微信客户端
     *
     * @param context
     * @param appId
     * @return
     */
    public static boolean isWxAppInstalled(Context context,String appId) {
        // Builds a separate API object for each check and registers the given app id before asking
        // whether WeChat is installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(appId);
        boolean installed = msgApi.isWXAppInstalled();
        return installed;
    }
}
