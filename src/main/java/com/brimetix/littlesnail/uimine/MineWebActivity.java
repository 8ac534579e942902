/*
 * Hosts a web page in a WebView and gives it a bridge object named AppInterface. Through the
 * bridge the page asks the app for the login token, phone number and default address, and asks it
 * to upload images, pay, change the title, open pages or launch mini programs. Each bridge call
 * arrives off the main thread and is posted to a Handler. That Handler runs the call only while
 * the current page has the same host as the launch URL. Answers go back through a javascript: URL
 * that calls the page's named callback with 0 plus a value on success, or with 1 on failure. Image
 * results come back through onActivityResult and are compressed and uploaded; Alipay results come
 * back through payHandler and WeChat results through EventBus, and both can open a retry dialog
 * that replays pendingPayData.
 */
package com.brimetix.littlesnail.uimine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

import com.alipay.sdk.app.PayTask;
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
import com.brimetix.littlesnail.shoppermall.OrderDetailActivity;
import com.brimetix.littlesnail.shoppermall.beans.WeChatPayBean;
import com.brimetix.littlesnail.uikeys.beans.WebViewJSBean;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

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
 * Screen whose hooks initView, initData and initListener must run in that order, because
 * initListener configures the WebView that initData looks up.
 */
public class MineWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private WebSettings webSettings;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * Closes the whole screen, unlike backButton, which first walks back through the web history
     * via onBackPressed.
     */
    private ImageView finishButton;

    /**
     * 页面标题
     */
    private TextView titleView;

    /**
     * URL
     */
    private String url = "http://m.dev.example/trial/dist/#/";

    /**
     * js回传的数据
     */
    private WebViewJSBean jsBean;

    /**
     * js回传的后续支付的数据
     */
    private String pendingPayData;
    /**
     * Name of the JavaScript function that receives the outcome of the current payment. startPay
     * sets it and payHandler and onEventMainThread read it, so a second payment replaces the first
     * one's callback.
     */
    private String payCallback;
    /**
     * Target file for a camera capture. uploadImage creates it and onActivityResult checks it for
     * request 102.
     */
    private File photoFile;
    /**
     * Shared by WeChat payment and the mini-program launch; startPay registers it again before
     * each payment, using the app id returned by the server.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(Application.getInstance(), "YOUR_WECHAT_APP_ID");
    @Override
    public void initView() {
        setContentView(R.layout.activity_web_shoppingmall);
    }

    @Override
    public void initData() {
        // The views are looked up here, not in initView, so anything that touches webView must run
        // after initData.
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        backButton = (ImageView) findViewById(R.id.img_back);
        finishButton = (ImageView) findViewById(R.id.img_finish);
        finishButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.text_title);
        backButton.setOnClickListener(this);
        // Replaces the default URL with the "url" extra of the launch intent; this is the page
        // initListener loads and the host the bridge handler compares against.
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initListener() {
        // Besides setting listeners, this configures the WebView and loads the page, so it needs
        // webView from initData.
        webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);//不显示缩放按钮
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setDefaultFontSize(14);//设置默认字体大小
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        //缓存地址
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages are always fetched from the network, even though an app cache path is set above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes the bridge to page scripts as window.AppInterface; WebView invokes its annotated
        // methods on its own thread, not on the main thread.
        webView.addJavascriptInterface(new JavaScriptinterface(), "AppInterface");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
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
                // Every link, including links to other hosts, opens inside this WebView; the
                // bridge handler then ignores calls made from pages on a different host.
                view.loadUrl(url);//在当前的webview中跳转到新的url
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

        webView.loadUrl(url);

    }

    /**
     * Finishes an image request started by uploadImage: request 101 is the album picker and 102 is
     * the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // jsBean is set only by uploadImage, so when it is null there is no page callback to
        // answer.
        if (jsBean == null) {
            //页面已重建，无待回调的请求
            return;
        }
        if (requestCode == 101) {
            //多张图片回调
            if (data != null) {
                // The picker was limited to one image, so only the first path is used.
                ArrayList<String> callbacks = data.getStringArrayListExtra("select_result");
                if (callbacks != null && callbacks.size() > 0) {
                    // The loading dialog shown here is hidden by whichever callback of
                    // compressAndUpload ends the request.
                    LoadingDialog.showLoading(this);
                    compressAndUpload(callbacks.get(0));
                }
            } else {
                //失败
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }


        } else if (requestCode == 102) {
            //拍照回调
            if (photoFile.exists()) {
                // The camera writes straight into photoFile, so its existence tells a taken shot
                // from a cancelled one.
                LoadingDialog.showLoading(this);
                compressAndUpload(photoFile.getPath());
            } else {
                //失败
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }


        }

    }

    /**
     * Compresses the image to a new file in RGB_565 at quality 50, then uploads that file. It
     * reports to jsBean's callback with (0,'url') on success, or with (1) plus a toast when
     * compression, the token request or the upload fails.
     */
    public void compressAndUpload(final String path) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.quality = 50;
        Tiny.getInstance().source(path)
                .asFile()
                .withOptions(options)
                .compress(new FileCallback() {
                    @Override
                    public void callback(boolean success, final String outfile, Throwable t) {
                        if (!success) {
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                            LoadingDialog.hideLoading();
                            showToast(getStringRes(R.string.photofail));
                            return;
                        }

                        int areaCode;
                        if (TextUtils.equals("gxymj", "gxymj")) {
                            areaCode = 2;
                        } else {
                            areaCode = 1;
                        }

                        // Only the compressed output file is uploaded, wrapped in a one-element
                        // list.
                        QiNiuUploader.getInstance().uploadFiles(areaCode, Arrays.asList(outfile), new QiNiuUploader.TokenListCallback() {
                            @Override
                            public void getTokenSuccess(List<QiNiuToken> tokenList) {

                            }

                            @Override
                            public void getTokenFail(int errorNo, String tokenMsg) {
                                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.commit_fail));
                            }

                            @Override
                            public void uploadSuccess(String imgurl) {
                                LoadingDialog.hideLoading();
                                // The uploaded image URL is wrapped in single quotes as the second
                                // argument of the JavaScript call.
                                webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'" + imgurl + "')");
                            }

                            @Override
                            public void uploadFail(String tokenMsg) {
                                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.commit_fail));
                            }
                        });

                    }
                });

    }

    /**
     * 支付
     */
    private void startPay(String orderuid, String paywatm, String callback) {
        // The callback is stored before any request, so the asynchronous result paths can reach
        // it. A payway other than wxpay or alipay starts nothing.
        payCallback = callback;
        if (TextUtils.equals(paywatm, "wxpay")) {
            LoadingDialog.showLoading(this);
            Map<String, String> paramsWechat = new HashMap<>();
            paramsWechat.put("order_uid", orderuid);
            // Fetches signed prepay parameters for the order and copies them into the WeChat
            // request; the payment outcome arrives later as an EventBus event.
            requestNetwork(OkHttpUtil.GET, ApiUrls.WECHAT_PAY_PARAMS, paramsWechat, new HttpCallBack<WeChatPayBean>() {
                @Override
                public void onSuccess(Object tag, int code, WeChatPayBean result) {
                    LoadingDialog.hideLoading();
                    PayReq request = new PayReq();
                    request.appId = result.getAppid();
                    request.nonceStr = result.getNonce_str();
                    // Constant package value that WeChat's app payment request carries.
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = result.getMch_id();
                    request.prepayId = result.getPrepay_id();
                    request.timeStamp = result.getTimestamp();
                    request.sign = result.getPaySign();
                    wxApi.registerApp(result.getAppid());
                    wxApi.sendReq(request);
                }

                @Override
                public void onFail(Object tag, int error, String errorMsg) {
                    LoadingDialog.hideLoading();
                    showToast(errorMsg + "");
                }
            });
        } else if (TextUtils.equals(paywatm, "alipay")) {
            //支付宝支付
            LoadingDialog.showLoading(this);
            Map<String, String> paramsAlipay = new HashMap<>();
            paramsAlipay.put("order_uid", orderuid);
            // The server returns the signed Alipay order string, which startAlipay passes to the
            // SDK.
            requestNetwork(OkHttpUtil.GET, ApiUrls.ALIPAY_ORDER_INFO, paramsAlipay, new HttpCallBack<String>() {
                @Override
                public void onSuccess(Object tag, int code, String result) {
                    LoadingDialog.hideLoading();
                    startAlipay(result);
                }

                @Override
                public void onFail(Object tag, int error, String errorMsg) {
                    LoadingDialog.hideLoading();
                    showToast(errorMsg + "");
                }
            });
        }
    }

    /**
     * Built as a field, and so on the main thread, so results posted from the Alipay worker thread
     * are handled where the WebView can be touched.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Only status 9000 counts as success and sends (0); every other status shows the
                // retry dialog and sends (1).
                if (TextUtils.equals(resultStatus, "9000")) {
                    //成功
                    showToast(getStringRes(R.string.paysucc));
                    webView.loadUrl("javascript:" + payCallback + "(0)");
                } else {
                    //失败
                    showPayFailDialog();
                    webView.loadUrl("javascript:" + payCallback + "(1)");
                }
            }
        }
    };

    /**
     * payV2 blocks until the user leaves the Alipay screen, so it runs on a new thread and hands
     * its result map to payHandler as message 101.
     */
    public void startAlipay(final String info) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MineWebActivity.this);
                // Every double-quote character is removed from the order string first; true asks
                // the SDK to show its own loading indicator.
                Map<String, String> result = alipay.payV2(info.replaceAll("\"", ""), true);
                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Receives WeChat payment outcomes on the main thread: 15001 sends (0), and 15002 shows the
     * retry dialog and sends (1). Any other code, such as the 1006 posted by tokenOutOfDate, is
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean message) {
        switch (message.getCode()) {
            case 15001:
                //成功
                webView.loadUrl("javascript:" + payCallback + "(0)");
                break;
            case 15002:
                //失败
                showPayFailDialog();
                webView.loadUrl("javascript:" + payCallback + "(1)");
                break;
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * 支付失败提示框
     */
    private void showPayFailDialog() {
        OrderDetailCancelDialog payDailog = new OrderDetailCancelDialog(this);
        payDailog.showOrderCancel();
        payDailog.setContent(getStringRes(R.string.repay));
        payDailog.setTitle(getStringRes(R.string.payfail));
        payDailog.setCancelText(getStringRes(R.string.close));
        payDailog.setConfirmText(getStringRes(R.string.repay2));
        payDailog.applyTitleColor();
        // Retry parses pendingPayData, the raw JSON of the last toPay call, again and calls
        // startPay with the same order, pay method and callback.
        payDailog.setListener(new OrderDetailCancelDialog.OrderCancelListener() {
            @Override
            public void confirm() {
                //再付一次款
                WebViewJSBean reObject = NetDataFormat.parseObject(pendingPayData, WebViewJSBean.class);
                try {
                    JSONObject obj = new JSONObject(reObject.getData().toString());
                    String order_uid = obj.getString("order_uid");
                    String payway = obj.getString("payway");
                    startPay(order_uid, payway, reObject.getCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_finish:
                finish();
                break;
        }
    }


    /**
     * Every bridge method follows one pattern: it parses the argument as a WebViewJSBean, reads
     * its callback name and optional data object, and does the work inside handler.post so it runs
     * on the main thread behind the host check.
     */
    private class JavaScriptinterface {

        /**
         * 只执行打开的网站自己的页面的调用，跳转到的其它网站的页面拿不到登录信息，也不能支付
         */
        private Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // Posted work runs only when the host of the page now shown equals the host of
                // url. For example, after the page moves from m.dev.example to another host, calls
                // are dropped and their callbacks never fire.
                if (TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), Uri.parse(url).getHost())) {
                    super.dispatchMessage(msg);
                }
            }
        };

        /**
         * 获取token
         */
        @JavascriptInterface
        public void getAppToken(final String apptoken) {
            // Reads the stored login token, with an empty string as the default, and passes it as
            // the second callback argument.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsbean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                    String tokenid = (String) LSSpUtil.get("login_token", "");
                    webView.loadUrl("javascript:" + jsbean.getCallback() + "(0,'" + tokenid + "')");
                }
            });

        }

        /**
         * 登录过期
         */
        @JavascriptInterface
        public void tokenOutOfDate(String data) {
            // Tells the rest of the app about the expired login through EventBus, with code 1006
            // and the expired-login message; the page gets no callback.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    //过期
                    EventBus.getDefault().post(new EventBusBean(getResources().getString(R.string.login_expired), 1006, ""));

                }
            });

        }

        /**
         * 获取手机号码
         */
        @JavascriptInterface
        public void getUserPhone(final String apptoken) {
            // Same flow as getAppToken, but with the stored phone number.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsbean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                    String phone = (String) LSSpUtil.get("user_phone", "");
                    webView.loadUrl("javascript:" + jsbean.getCallback() + "(0,'" + phone + "')");
                }
            });

        }

        /**
         * 获取地址，取当前默认房屋
         */
        @JavascriptInterface
        public void getUserAddress(final String apptoken) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsbean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                    RoomBean roombean = NetDataFormat.parseObject((String) LSSpUtil.get("def_room", ""), RoomBean.class);

                    String address = "";
                    // Any missing name gives an empty address. Otherwise the three names are
                    // joined without separators; for example, project A, building 3 and room 101
                    // give A3101.
                    if (roombean == null ||
                            TextUtils.isEmpty(roombean.project_name) ||
                            TextUtils.isEmpty(roombean.building_name) ||
                            TextUtils.isEmpty(roombean.room_name)) {
                        address = "";
                    } else {
                        address = roombean.project_name + roombean.building_name + roombean.room_name;
                    }
                    webView.loadUrl("javascript:" + jsbean.getCallback() + "(0,'" + address + "')");
                }
            });

        }

        /**
         * 上传图片
         */
        @JavascriptInterface
        public void uploadImage(final String apptoken) {
            // Offers the album or the camera. Cancelling the dialog sends (1), and either choice
            // is answered later in onActivityResult.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //选择上传页面
                    new AlertDialog.Builder(MineWebActivity.this)
                            .setTitle(getStringRes(R.string.photosource))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    //失败
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                }
                            })
                            .setItems(new String[]{getStringRes(R.string.photoalbum), getStringRes(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Album pick with a single image and no camera tile, answered
                                    // as request 101.
                                    if (which == 0) {
                                        //从相册选
                                        MultiImageSelector.create()
                                                .showCamera(false)
                                                .count(1)
                                                .multi()
                                                .start(MineWebActivity.this, 101);
                                    } else if (which == 1) {
                                        //拍照选择
                                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Names the shot after the current time in milliseconds,
                                        // in a zghl folder on external storage, and creates the
                                        // folder if needed.
                                        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zghl/" + System.currentTimeMillis() + ".jpg");
                                        photoFile.getParentFile().mkdirs();
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(MineWebActivity.this, "com.xc.gxymj.fileprovider", photoFile);
                                        } else {
                                            uri = Uri.fromFile(photoFile);
                                        }
                                        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intentFromCapture, 102);
                                    }
                                }
                            })
                            .show();
                    // Set after show(), but still before any dialog click or cancel can run, since
                    // those callbacks come later on this thread. onActivityResult and
                    // compressAndUpload read this field.
                    jsBean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                }
            });

        }

        /**
         * 修改标题
         */
        @JavascriptInterface
        public void setNavigationBarTitle(final String apptoken) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsbean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                    try {
                        // Only a non-empty title replaces the bar text; a missing title key throws
                        // JSONException, which is printed and the call ends with no callback.
                        JSONObject obj = new JSONObject(jsbean.getData().toString());
                        String title = obj.getString("title");
                        if (!TextUtils.isEmpty(title)) {
                            titleView.setText(title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * 支付
         */
        @JavascriptInterface
        public void toPay(final String topay) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Keeps the raw argument so the retry dialog can replay this exact payment.
                    pendingPayData = topay;
                    WebViewJSBean jsbean = NetDataFormat.parseObject(topay, WebViewJSBean.class);
                    try {
                        // The data object must carry order_uid and payway; if either is missing,
                        // nothing is started and no callback is sent.
                        JSONObject obj = new JSONObject(jsbean.getData().toString());
                        String order_uid = obj.getString("order_uid");
                        String payway = obj.getString("payway");
                        startPay(order_uid, payway, jsbean.getCallback());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * 跳转页面
         */
        @JavascriptInterface
        public void redirect(final String redirect) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean jsbean = NetDataFormat.parseObject(redirect, WebViewJSBean.class);
                    try {

                        JSONObject obj = new JSONObject(jsbean.getData().toString());
                        String key = obj.getString("key");
                        // Only the orderInfo key is handled: it opens OrderDetailActivity for the
                        // order and then answers (0). Other keys get no callback.
                        if (TextUtils.equals(key, "orderInfo")) {
                            String order_uid = obj.getString("order_uid");
                            Intent intent = new Intent(MineWebActivity.this, OrderDetailActivity.class);
                            intent.putExtra("uid", order_uid);
                            startActivity(intent);
                            webView.loadUrl("javascript:" + jsbean.getCallback() + "(0)");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * 打开小程序
         */
        @JavascriptInterface
        public void openMP(final String redirect) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // WeChat must be installed; if it is not, only a toast is shown and no
                    // callback is sent.
                    if (isWeChatInstalled(MineWebActivity.this , "YOUR_WECHAT_APP_ID")) {
                        WebViewJSBean jsbean = NetDataFormat.parseObject(redirect, WebViewJSBean.class);
                        try {
                            JSONObject obj = new JSONObject(jsbean.getData().toString());
                            LogUtil.d("Mineweb" , obj.toString() + " "  + "YOUR_WECHAT_APP_ID");
                            String appid = obj.getString("appid");
                            // appid is the mini program's original id, and type is passed straight
                            // through as its miniprogramType.
                            int type = obj.getInt("type");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = appid; // 填小程序原始id
                            req.miniprogramType = type;
                            wxApi.sendReq(req);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getStringRes(R.string.installeChat));
                    }
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history, unless there is no history or the page is
        // about:blank; then the screen closes.
        if (webView.canGoBack() && !("about:blank").equals(webView.getUrl())) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers stops JavaScript timers for every WebView in the process, which is why
        // onResume resumes them.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
    /**
     * 是否安装了微信
     */
    public static boolean isWeChatInstalled(Context context, String wechatAppID) {
        // Builds a separate API instance with a null app id and registers the given id before
        // asking whether WeChat is installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(wechatAppID);
        boolean installed = msgApi.isWXAppInstalled();
        return installed;
    }
}
