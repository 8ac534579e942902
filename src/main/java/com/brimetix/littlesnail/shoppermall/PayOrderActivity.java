/*
 * Pays for one order with WeChat Pay or Alipay and shows a countdown of the time left to pay. The
 * intent supplies the order uid, amount, creation time, status and flags. initData binds the views
 * and picks the default method, and initListener then uses those views to fill texts, compute
 * remainingSeconds and start the timer. Submitting fetches payment data for the chosen method from
 * the server and hands it to that method's SDK. Alipay results return through payHandler and
 * WeChat results are handled as bus events; a success either closes the screen or, when
 * out_trade_no is set, first confirms the payment with the server.
 */
package com.brimetix.littlesnail.shoppermall;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.OrderDetailCancelDialog;
import com.brimetix.littlesnail.init.Application;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PayResult;
import com.brimetix.littlesnail.shoppermall.beans.WeChatPayBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付订单
 */

public class PayOrderActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView nameText, timeText, priceText, submitButton;
    private ImageView wechatCheck, alipayCheck;
    private RelativeLayout wechatLayout, alipayLayout;
    private String money, orderUid, orderStatus;
    private String createdAt, orderDesc, outTradeNo; // 账单时间
    /**
     * Computed once in initListener and lowered by one on each timer tick.
     */
    private long remainingSeconds; // 还有多少秒
    /**
     * From the order_type extra, default 0; only 1 selects the one-hour window and the order_desc
     * title.
     */
    private int orderType;

    private CountDownTimer countDownTimer;
    private int payType = 1; //1 微信 2 支付宝
    /**
     * Created with the application context; the app id is registered just before each payment
     * request.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(Application.getInstance(), null, true);
    /**
     * Overwritten by the openwxpay extra; only the exact value N hides WeChat, so a missing extra
     * (null) keeps it shown.
     */
    private String openWxPay = "Y";

    @Override
    public void initView() {
        setContentView(R.layout.activity_payorder);
        setTitleText(getString(R.string.order_pay));
        orderType = getIntent().getIntExtra("order_type", 0);
        orderUid = getIntent().getStringExtra("uid");
        outTradeNo = getIntent().getStringExtra("out_trade_no");
        orderDesc = getIntent().getStringExtra("order_desc");
        money = getIntent().getStringExtra("money");
        createdAt = getIntent().getStringExtra("created_at");
        orderStatus = getIntent().getStringExtra("status");
        // The order list passes uid, money, created_at, locktype, status and openwxpay but not
        // order_type, out_trade_no or order_desc, so on that path orderType is 0 and outTradeNo is
        // null.
        openWxPay = getIntent().getStringExtra("openwxpay");
    }

    @Override
    public void initData() {
        nameText = (TextView) findViewById(R.id.payorder_name);
        timeText = (TextView) findViewById(R.id.payorder_time);
        priceText = (TextView) findViewById(R.id.payorder_price);

        wechatCheck = (ImageView) findViewById(R.id.payorder_check_wechar);
        wechatLayout = (RelativeLayout) findViewById(R.id.payorder_relat_wechar);
        wechatLayout.setOnClickListener(this);

        alipayCheck = (ImageView) findViewById(R.id.payorder_check_zhifubao);
        alipayLayout = (RelativeLayout) findViewById(R.id.payorder_relat_zhifubao);
        alipayLayout.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.payorder_submit);
        submitButton.setOnClickListener(this);

        // 不开放微信支付时隐藏微信选项，默认选中支付宝
        if (TextUtils.equals(openWxPay,"N")) {
            // Hiding WeChat also moves the selection and icons to Alipay, the same state a tap on
            // the Alipay row produces.
            wechatLayout.setVisibility(View.GONE);
            payType = 2;
            wechatCheck.setBackgroundResource(R.drawable.xiasnze_02_icon);
            alipayCheck.setBackgroundResource(R.drawable.xiasnze_01_icon);
        }
    }

    @Override
    public void initListener() {
        // 显示金额
        priceText.setText("¥" + money);
        submitButton.setText(getStringRes(R.string.gotopay) + money);
        // Type 1 orders get one hour from created_at, or a full hour when it is empty. Example:
        // created_at 1000 and now 1600 leave 1000 + 3600 - 1600 = 3000 seconds.
        if (orderType == 1) {
            nameText.setText(orderDesc);
            if (TextUtils.isEmpty(createdAt)) {
                remainingSeconds = 60 * 60;
            } else {
                long currentTimeSecond = System.currentTimeMillis() / 1000;
                remainingSeconds = Long.parseLong(createdAt) + 60 * 60 - currentTimeSecond; //得到现在到失效还有多少秒
            }
        } else {
            String lockType = getIntent().getStringExtra("locktype");
            if (TextUtils.equals(lockType, "zhiwen")) {
                nameText.setText(getStringRes(R.string.ver_door_manager));
            } else {
                nameText.setText(getStringRes(R.string.ver_door_eye));
            }

            // 试用中和其他状态不得过期时间实现不同
            if (TextUtils.equals(orderStatus, "1")) {
                // 3天
                remainingSeconds = 60 * 60 * 24 * 3;
            } else {
                long currentTimeSecond = System.currentTimeMillis() / 1000;
                // Other statuses count three days from created_at, which must be numeric or
                // Long.parseLong throws. A deadline already past gives zero or a negative value,
                // and no timer starts.
                remainingSeconds = Long.parseLong(createdAt) + 60 * 60 * 24 * 3 - currentTimeSecond;
            }
        }

        startCountdown();
    }

    private void startCountdown() {
        // With zero or negative time left no timer is created, so the time text keeps its layout
        // value and countDownTimer stays null.
        if (remainingSeconds > 0) {
            // The timer runs for the time left, one tick per second. The display
            // counts from remainingSeconds, not from millisUntilFinished.
            countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 93,784 seconds gives 1 day; the 7,384 left give 2 hours; the 184
                    // left give minutes 03 and seconds 04, each padded to two digits.
                    int dayInt = (int) (remainingSeconds / 60 / 60 / 24);
                    int hourInt = (int) ((remainingSeconds - dayInt * 60 * 60 * 24) / 60 / 60);
                    int minuteInt = (int) ((remainingSeconds - dayInt * 60 * 60 * 24 - hourInt * 60 * 60) / 60);
                    String minuteIntStr = "" + minuteInt;
                    if (minuteIntStr.length() == 1) {
                        minuteIntStr = "0" + minuteIntStr;
                    }

                    int secondInt = (int) (remainingSeconds - dayInt * 60 * 60 * 24 - hourInt * 60 * 60 - minuteInt * 60);
                    String secondIntStr = secondInt + "";
                    if (secondIntStr.length() == 1) {
                        secondIntStr = "0" + secondIntStr;
                    }
                    // With no whole day left the day part is dropped and hours come first;
                    // otherwise days, hours, minutes and seconds are all shown.
                    if (dayInt <= 0) {
                        timeText.setText(getStringRes(R.string.paytherest) + "：" + hourInt + getStringRes(R.string.hours) + minuteIntStr + getStringRes(R.string.minutes) + secondIntStr + getStringRes(R.string.seconds));
                    } else if (dayInt <= 0 && hourInt <= 0) {
                        timeText.setText(getStringRes(R.string.paytherest) + "：" + minuteIntStr + getStringRes(R.string.minutes) + secondIntStr + getStringRes(R.string.seconds));
                    } else {
                        timeText.setText(getStringRes(R.string.paytherest) + "：" + dayInt + getStringRes(R.string.day) + hourInt + getStringRes(R.string.hours) + minuteIntStr + getStringRes(R.string.minutes) + secondIntStr + getStringRes(R.string.seconds));
                    }
                    remainingSeconds -= 1;
                }

                @Override
                public void onFinish() {

                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payorder_relat_wechar:
                payType = 1;
                wechatCheck.setBackgroundResource(R.drawable.xiasnze_01_icon);
                alipayCheck.setBackgroundResource(R.drawable.xiasnze_02_icon);
                break;
            case R.id.payorder_relat_zhifubao:
                payType = 2;
                wechatCheck.setBackgroundResource(R.drawable.xiasnze_02_icon);
                alipayCheck.setBackgroundResource(R.drawable.xiasnze_01_icon);
                break;
            case R.id.payorder_submit:
                // payType only ever holds 1 or 2, set at its declaration, in initData and in the
                // two row cases above.
                if (payType == 1) {
                    payWithWeChat();
                } else if (payType == 2) {
                    payWithAlipay();
                }
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay() {
        // Asks the server for the Alipay order string for this uid. On success it goes straight to
        // startAlipay, and on failure the server message is toasted.
        LoadingDialog.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("order_uid", orderUid);
        requestNetwork(OkHttpUtil.GET, ApiUrls.ALIPAY_ORDER_INFO, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(final Object tag, int id, final String t) {
                openAlipayOrder(tag, id, t);
            }


            public void openAlipayOrder(Object tag, int id, String t) {
                LoadingDialog.hideLoading();
                startAlipay(t);
            }

            @Override
            public void onFail(Object tag, int id, String data) {
                LoadingDialog.hideLoading();
                showToast("" + data);
            }
        });
    }

    private void payWithWeChat() {
        LoadingDialog.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("order_uid", orderUid);
        // Fetches the signed prepay fields. The payment outcome is not returned here;
        // onEventMainThread handles it through codes 15001 and 15002.
        requestNetwork(OkHttpUtil.GET, ApiUrls.WECHAT_PAY_PARAMS, params, new HttpCallBack<WeChatPayBean>() {
            @Override
            public void onSuccess(final Object tag, int id, final WeChatPayBean t) {
                sendWeChatPay(tag, id, t);
            }

            public void sendWeChatPay(Object tag, int id, WeChatPayBean t) {
                LoadingDialog.hideLoading();
                //发起微信支付
                PayReq request = new PayReq();
                request.appId = t.getAppid();
                request.nonceStr = t.getNonce_str();
                request.packageValue = "Sign=WXPay";
                request.partnerId = t.getMch_id();
                request.prepayId = t.getPrepay_id();
                request.timeStamp = t.getTimestamp();
                request.sign = t.getPaySign();
                // 先注册应用，再发起支付
                wxApi.registerApp(t.getAppid());
                wxApi.sendReq(request);
            }

            @Override
            public void onFail(Object tag, int id, String data) {
                LoadingDialog.hideLoading();
                showToast("" + data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no countdown was started; cancelling stops ticks from writing to the view
        // after the screen closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Created with the activity on the main thread, so results that the payment thread posts are
     * handled on the main thread, where the views and dialogs can be touched.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                PayResult payResult = new PayResult((Map) msg.obj);
                String result = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                LogUtil.e("alipay", result + "  " + resultStatus);
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast(getStringRes(R.string.paysucc));
                    // Posts 15001 with data ali. onEventMainThread here handles it and, when
                    // outTradeNo is set, sends ali as pay_type for the server check;
                    // OrderManageActivity reloads its list on the same code.
                    EventBus.getDefault().post(new EventBusBean<>(0, 15001, "ali"));
                } else {
                    // 9000-支付成功，其他为支付失败
                    showPayFailDialog();
                }
            }
        }
    };

    public void startAlipay(final String data) {
        final String orderInfo = data;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(PayOrderActivity.this);
                // Every double-quote character is stripped from the server string before it
                // reaches payV2.
                String cutString = orderInfo.replaceAll("\"", "");
                // payV2 blocks until payment ends, which is why this runs on a separate thread;
                // its result map reaches payHandler as message 101.
                Map<String, String> result = alipay.payV2(cutString,true);
                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        switch (event.getCode()) {
            case 15001: // 支付成功
                // With no out_trade_no the screen just closes; otherwise the event data, for
                // example ali, is sent as pay_type to confirm the payment first.
                if (TextUtils.isEmpty(outTradeNo)) {
                    finish();
                } else {
                    checkPayState((String) event.getData());
                }
                break;
            case 15002: // 支付失败
                showPayFailDialog();
                break;
        }
    }

    private void showPayFailDialog() {
        // Confirming retries with whichever method is selected at that moment, not necessarily the
        // one that failed.
        final OrderDetailCancelDialog dialog = new OrderDetailCancelDialog(PayOrderActivity.this);
        dialog.showOrderCancel();
        dialog.setContent(getStringRes(R.string.repay));
        dialog.setTitle(getStringRes(R.string.payfail));
        dialog.setCancelText(getStringRes(R.string.close));
        dialog.setConfirmText(getStringRes(R.string.repay2));
        dialog.applyTitleColor();
        dialog.setListener(new OrderDetailCancelDialog.OrderCancelListener() {
            @Override
            public void confirm() {
                if (payType == 1) {
                    payWithWeChat();
                } else if (payType == 2) {
                    payWithAlipay();
                }
            }
        });
    }

    /**
     * The String parameter shadows the int payType field, so here payType is the value taken from
     * the event, not the selected method.
     */
    private void checkPayState(String payType) {

        LogUtil.e("PayOrderActivity", "checkOrderPayState  支付类型： " + payType);
        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", outTradeNo); //交易号
        params.put("pay_type", payType);
        requestNetwork(OkHttpUtil.GET, ApiUrls.CHECK_PAY_STATE, params, new HttpCallBack<WeChatPayBean>() {
            @Override
            public void onSuccess(final Object tag, int id, WeChatPayBean t) {
                handleCheckSuccess(tag, id, t);
            }

            public void handleCheckSuccess(Object tag, int id, WeChatPayBean t) {
                // Success and failure both post 15005 and close the screen, so the check result
                // does not change what happens here.
                EventBus.getDefault().post(new EventBusBean<>(0, 15005, ""));

                LogUtil.e("PayOrderActivity", "checkOrderPayState  onSuccess");
                finish();
            }

            @Override
            public void onFail(Object tag, int id, String data) {
                LogUtil.e("PayOrderActivity", "checkOrderPayState  onFail");
                EventBus.getDefault().post(new EventBusBean<>(0, 15005, ""));
              finish();
            }
        });
    }
}
