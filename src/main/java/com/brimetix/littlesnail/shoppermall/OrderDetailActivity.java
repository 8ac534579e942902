/*
 * Shows one shop order, fetched by the uid passed in the launching intent, and lets the user pay,
 * request an invoice, enter lock measurements, cancel the order or phone customer service.
 * initData sends the detail request; its success callback stores the order and its status code,
 * then switches panels, labels and buttons on or off according to that code before filling the
 * fields common to every order. onClick acts on the stored order, so most actions stay inert until
 * a detail request has succeeded. resultCode is shared between the click handlers and the EventBus
 * subscriber: it decides whether a 15001 event reloads this screen or closes it.
 */
package com.brimetix.littlesnail.shoppermall;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.dialog.OrderDetailCancelDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.shoppermall.beans.OrderDetailBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Created on the first contact-service or refund click and reused afterwards; only its
     * listener is replaced on each click.
     */
    private NameConfirmDialog serviceDialog;
    /**
     * Read once from the intent and reused by both the detail query and the cancel request body.
     */
    private String orderUid;
    /**
     * Null until the detail request succeeds; onClick checks it before any handler that
     * dereferences it.
     */
    private OrderDetailBean order;
    /**
     * Status code string from the server; it selects the visibility branch in initData and the
     * dialog text in the cancel handler.
     */
    private String orderStatus;
    private ImageView goodsImage, oldMesImage;
    private TextView statusView, goodsTryView, contactServiceView, refundView, orderNoView, createDateView, addressView, payDateView,
            dateView, nameView, colorView, priceView, payView, originalPriceView, submitView, cancelView, invoiceView, goodsTryDayView,
            oldMesText1, oldMesText2, oldMesText3,inputDataNoView;
    private LinearLayout emptyLayout, goodsTryLayout;
    private RelativeLayout payLayout, bottomLayout, oldMesLayout;
    private Button inputDataButton;
    /**
     * Set to 2 only after a successful cancel, so the 15001 event this screen posts itself closes
     * it instead of refetching the cancelled order.
     */
    private int resultCode = 1;//1是正常进入这个页面，2是点击了取消订单按钮


    @Override
    public void initContentView() {
        setContentView(R.layout.activity_orderdetail);
        setTitleText(getString(R.string.order_management));
        // initData relies on this value, so it must be read before the detail request is sent.
        orderUid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initView() {
        emptyLayout = (LinearLayout) findViewById(R.id.empty_ordermanage);
        // The empty placeholder stays visible until a detail response arrives; onFail never hides
        // it.
        emptyLayout.setVisibility(View.VISIBLE);
        statusView = (TextView) findViewById(R.id.orderdet_tv_type);
        goodsTryView = (TextView) findViewById(R.id.orderdet_tv_goodstry);
        contactServiceView = (TextView) findViewById(R.id.orderdet_tv_contactservice);
        contactServiceView.setOnClickListener(this);
        refundView = (TextView) findViewById(R.id.orderdet_tv_refund);
        refundView.setOnClickListener(this);
        orderNoView = (TextView) findViewById(R.id.orderdet_tv_orderno);
        createDateView = (TextView) findViewById(R.id.orderdet_tv_createdate);
        addressView = (TextView) findViewById(R.id.orderdet_tv_address);
        payDateView = (TextView) findViewById(R.id.orderdet_tv_paydate);
        dateView = (TextView) findViewById(R.id.orderdet_tv_date);
        goodsImage = (ImageView) findViewById(R.id.item_ordermanag_img);
        nameView = (TextView) findViewById(R.id.item_ordermanag_name);
        colorView = (TextView) findViewById(R.id.item_ordermanag_color);
        priceView = (TextView) findViewById(R.id.item_ordermanag_price);
        originalPriceView = (TextView) findViewById(R.id.item_ordermanag_originalprice);
        // Paint.setFlags replaces the whole flag set with just strike-through rather than adding
        // to it.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        payView = (TextView) findViewById(R.id.item_ordermanag_pay);
        submitView = (TextView) findViewById(R.id.orderdetail_submit);
        submitView.setOnClickListener(this);
        invoiceView = (TextView) findViewById(R.id.orderdetail_invoice);
        invoiceView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.orderdetail_cancle);
        // The same flag replacement, here leaving only the underline flag.
        cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelView.setOnClickListener(this);
        goodsTryLayout = (LinearLayout) findViewById(R.id.orderdet_lin_goodstry);
        goodsTryDayView = (TextView) findViewById(R.id.orderdet_lin_goodstry_day);
        oldMesLayout = (RelativeLayout) findViewById(R.id.orderdet_lin_oldmes);
        oldMesImage = (ImageView) findViewById(R.id.orderdet_img_oldmes);
        oldMesText1 = (TextView) findViewById(R.id.orderdet_tv1_oldmes);
        oldMesText2 = (TextView) findViewById(R.id.orderdet_tv2_oldmes);
        oldMesText3 = (TextView) findViewById(R.id.orderdet_tv3_oldmes);
        inputDataButton = (Button)findViewById(R.id.item_ordermanag_inputdata);
        inputDataButton.setOnClickListener(this);
        inputDataNoView = (TextView)findViewById(R.id.item_ordermanag_inputdata_no);
        payLayout = (RelativeLayout) findViewById(R.id.all_lin_pay);
        bottomLayout = (RelativeLayout) findViewById(R.id.orderdetail_bottom);
    }

    @Override
    public void initData() {
        // The dialog stays up until either onSuccess or onFail hides it.
        LoadingDialog.showLoadingWithMessage(this, "");
        // Left empty because the order uid travels in the query string of this GET.
        Map<String, String> m = new HashMap<>();
        requestNetwork(OkHttpUtil.GET, ApiUrls.ORDER_DETAIL + "?order_uid=" + orderUid, m, new HttpCallBack<OrderDetailBean>() {
            @Override
            public void onSuccess(Object code, int flag, OrderDetailBean detailBean) {
                LoadingDialog.hideLoading();
                order = detailBean;
                emptyLayout.setVisibility(View.GONE);
                orderStatus = detailBean.getOrder_status();
                statusView.setText(ShopLockHelper.getLockStateText(OrderDetailActivity.this, detailBean.getOrder_status()));
                String limage = detailBean.getGoods_lock_image();
                // True when the order has no lock image URL. Each status branch uses it to choose
                // between the entry button or "no data" label and the panel with the recorded
                // image and sizes.
                boolean limage_empty = true;
                if (!TextUtils.isEmpty(limage)) {
                    limage_empty = false;
                } else {
                    limage_empty = true;
                }
                // Each branch changes only some views; the rest keep their layout defaults. A
                // status code outside "0" to "10" changes none of them here.
                if (TextUtils.equals("0", orderStatus)) {
                    goodsTryView.setText(getStringRes(R.string.goods_try));
                    inputDataNoView.setVisibility(View.GONE);
                    if (limage_empty){
                        inputDataButton.setVisibility(View.VISIBLE);
                        oldMesLayout.setVisibility(View.GONE);
                    }else {

                        inputDataButton.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals("1", orderStatus)) {
                    // Current time in whole seconds, matching the unit the updated_at timestamp is
                    // parsed in.
                    String now = (System.currentTimeMillis() / 1000) + "";
                    //加15天，单位是s
                    long all = Long.parseLong(detailBean.getUpdated_at()) + 15 * 24 * 60 * 60;
                    // Integer division truncates to whole days. For example, updated_at 1000000
                    // and now 1259300 (3 days and 100 s later) give all = 2296000 and (2296000 -
                    // 1259300) / 86400 = 11.
                    long day = (all - Long.parseLong(now)) / 60 / 60 / 24;
                    // Once the 15-day window has passed the difference is negative, so it is
                    // clamped to show 0 days.
                    if (day < 0) {
                        day = 0;
                    }
                    goodsTryDayView.setText((int) day + "");
                    goodsTryLayout.setVisibility(View.VISIBLE);
                    inputDataNoView.setVisibility(View.GONE);
                    inputDataButton.setVisibility(View.GONE);
                    if (limage_empty){
                        oldMesLayout.setVisibility(View.GONE);
                    }else {

                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals("2", orderStatus) || TextUtils.equals("3", orderStatus) || TextUtils.equals("7", orderStatus) || TextUtils.equals("8", orderStatus) || TextUtils.equals("10", orderStatus)) {
                    inputDataButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (limage_empty){
                        inputDataNoView.setVisibility(View.VISIBLE);
                        oldMesLayout.setVisibility(View.GONE);
                    }else {

                        inputDataNoView.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals("4", orderStatus)) {
                    goodsTryLayout.setVisibility(View.GONE);
                    submitView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    if (detailBean.getIs_invoice()) {
                        invoiceView.setText(getStringRes(R.string.haveinvoice));
                    } else {
                        invoiceView.setText(getStringRes(R.string.getinvoice));
                        invoiceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    }
                    payDateView.setVisibility(View.VISIBLE);
                    // The refund link appears only when is_refund is exactly "Y"; any other value,
                    // including null, hides it.
                    if (TextUtils.equals("Y", detailBean.getIs_refund())) {
                        refundView.setVisibility(View.VISIBLE);
                    } else {
                        refundView.setVisibility(View.GONE);
                    }
                    String topay = detailBean.getOrder_pay_time();
                    // An empty or missing pay time clears the label instead of passing the value
                    // to stampToDate.
                    if (TextUtils.isEmpty(topay)) {
                        payDateView.setText("");
                    } else {
                        payDateView.setText(getStringRes(R.string.paydate) + Utils.stampToDate(topay));
                    }
                    if (limage_empty){
                        inputDataNoView.setVisibility(View.VISIBLE);
                        inputDataButton.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.GONE);
                    }else {

                        inputDataNoView.setVisibility(View.GONE);
                        inputDataButton.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals("5", orderStatus)) {
                    inputDataButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (limage_empty){
                        inputDataNoView.setVisibility(View.VISIBLE);
                        oldMesLayout.setVisibility(View.GONE);
                    }else {
                        inputDataNoView.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals("6", orderStatus)) {
                    payDateView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("Y", detailBean.getIs_refund())) {
                        refundView.setVisibility(View.VISIBLE);
                    } else {
                        refundView.setVisibility(View.GONE);
                    }
                    String topay = detailBean.getOrder_pay_time();
                    if (TextUtils.isEmpty(topay)) {
                        payDateView.setText("");
                    } else {
                        payDateView.setText(getStringRes(R.string.paydate) + Utils.stampToDate(topay));
                    }
                    goodsTryView.setText("");
                    inputDataNoView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (limage_empty){
                        inputDataButton.setVisibility(View.VISIBLE);
                        oldMesLayout.setVisibility(View.GONE);
                    }else {

                        inputDataButton.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals("9", orderStatus)) {
                    if (limage_empty){
                        inputDataButton.setVisibility(View.VISIBLE);
                        oldMesLayout.setVisibility(View.GONE);
                    }else {

                        inputDataButton.setVisibility(View.GONE);
                        oldMesLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The fields from here down are filled the same way for every status.
                orderNoView.setText(getStringRes(R.string.orderno) + detailBean.getOrder_no());
                createDateView.setText(getStringRes(R.string.creat_time) + Utils.stampToDate(detailBean.getCreated_at()));
                addressView.setText(getStringRes(R.string.installationaddress) + detailBean.getAddress());
                dateView.setText(Utils.stampToDate_notime(detailBean.getUpdated_at()));
                goodsImage.setBackgroundResource(ShopLockHelper.getLockImageRes(detailBean.getGoods_lock_type(), detailBean.getGoods_colour()));
                nameView.setText(detailBean.getGoods_name());
                String colorname = ShopLockHelper.getGoodsImageUrl(detailBean.getGoods_colour(), detailBean.getGoods_image());
                // When the helper returns an empty name, the color label keeps whatever text it
                // already had.
                if (!TextUtils.isEmpty(colorname)) {
                    colorView.setText(colorname);
                }
                priceView.setText("¥" + detailBean.getOrder_price());
                payView.setText("¥" + detailBean.getOrder_sum());
                // The pay button shows the order sum after the pay label, while payView prefixes
                // it with the yuan sign.
                submitView.setText(getStringRes(R.string.gopay) + detailBean.getOrder_sum());
                // Loaded at 120 by 120 whatever the status; the branches above only decide whether
                // its panel is visible.
                GlideLoader.load(detailBean.getGoods_lock_image(),120,120,oldMesImage);
                oldMesText1.setText(detailBean.getGoods_height() + "mm");
                oldMesText2.setText(detailBean.getGoods_width() + "mm");
                oldMesText3.setText(detailBean.getGoods_thick() + "mm");
            }

            @Override
            public void onFail(Object code, int flag, String errorMsg) {
                // order keeps its previous value, so on the first load it stays null and the
                // guarded click handlers remain inactive.
                LoadingDialog.hideLoading();
                showToast(errorMsg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Cancel is exempt because its handler uses only orderUid and orderStatus, so a cancel can
        // be sent even when the detail request failed.
        if (order == null && v.getId() != R.id.orderdetail_cancle) {
            return;
        }
        switch (v.getId()) {
            // order is assigned only in onSuccess. Until the detail request succeeds, clicks on
            // handlers that read order are ignored by the check above.
            case R.id.orderdetail_submit: {
                // The payment screen gets everything it needs as extras, so it does not have to
                // load the order again.
                Intent intent = new Intent(OrderDetailActivity.this, PayOrderActivity.class);
                intent.putExtra("uid", order.getUid());
                intent.putExtra("money", order.getOrder_sum());
                intent.putExtra("created_at", order.getCreated_at());
                intent.putExtra("locktype", order.getGoods_lock_type());
                intent.putExtra("status", order.getOrder_status());
                intent.putExtra("openwxpay", order.getOpen_wxpay());
                startActivity(intent);
                // Kept at 1 so that a 15001 event arriving later reloads these details rather than
                // closing the screen.
                resultCode = 1;
            }
            break;
            case R.id.orderdetail_invoice: {
                // The check is against the displayed text. Once it reads haveinvoice, either from
                // is_invoice or from a 15003 event, the click does nothing.
                String s = invoiceView.getText().toString();
                if (TextUtils.equals(s, getStringRes(R.string.getinvoice))) {
                    startTargetActivityWithExtra(OrderInvoiceActivity.class, "uid", order.getUid());
                }
            }
            break;
            case R.id.item_ordermanag_inputdata:{
                // Same reason as in the pay handler: later refresh events should reload this
                // screen.
                resultCode = 1;
                Intent intent = new Intent(this, OrderInputAllActivity.class);
                intent.putExtra("uid",order.getUid());
                intent.putExtra("locktype",order.getGoods_lock_type());
                startActivity(intent);
            }
            break;
            case R.id.orderdetail_cancle: {
                // A new dialog is built on every click and never kept in a field.
                final OrderDetailCancelDialog cancelDialog = new OrderDetailCancelDialog(OrderDetailActivity.this);
                // showOrderCancel runs before the text setters. For status 1 the content and confirm text
                // are replaced while the dialog is already showing; other statuses keep the
                // dialog's default text.
                cancelDialog.showOrderCancel();
                if (TextUtils.equals("1",orderStatus)){
                    cancelDialog.setContent(getStringRes(R.string.splitlock));
                    cancelDialog.setConfirmText(getStringRes(R.string.determine));
                }
                // The listener is attached after the dialog is shown; the request is sent only
                // when the user confirms.
                cancelDialog.setListener(new OrderDetailCancelDialog.OrderCancelListener() {
                    @Override
                    public void confirm() {
                        LoadingDialog.showLoading(OrderDetailActivity.this);
                        Map<String, String> m = new HashMap<>();
                        // The cancel body carries the uid taken from the intent, not one from the
                        // loaded order.
                        m.put("order_uid", orderUid);
                        //取消订单操作
                        requestNetwork(OkHttpUtil.PUT, ApiUrls.ORDER_CANCEL, m, new HttpCallBack<OrderDetailBean>() {
                            @Override
                            public void onSuccess(Object code, int flag, OrderDetailBean orderListBean) {
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.ordercancel_succ));
                                // Must be set before posting, because this activity also receives
                                // 15001 and checks resultCode.
                                resultCode = 2;
                                // 15001 tells other subscribers that the order list changed; this
                                // screen's own handler then finishes because resultCode is 2.
                                EventBus.getDefault().post(new EventBusBean<String>(0, 15001, ""));
                                OrderDetailActivity.this.finish();
                            }

                            @Override
                            public void onFail(Object code, int flag, String errorMsg) {
                                // On failure the order stays open and resultCode keeps its
                                // previous value.
                                LoadingDialog.hideLoading();
                                showToast(errorMsg);
                            }
                        });
                    }
                });
            }
            break;
            case R.id.orderdet_tv_contactservice:
            case R.id.orderdet_tv_refund:{
                // Contact and refund share one handler, so both open the same dialog and confirm
                // text.
                if (serviceDialog==null){
                    serviceDialog = new NameConfirmDialog(OrderDetailActivity.this);
                }
                serviceDialog.showWithName(getStringRes(R.string.callcustomerservice));
                serviceDialog.setConfirmText(getStringRes(R.string.callcustomer));
                serviceDialog.setListener(new NameConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        serviceDialog.dismissDialog();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // order is non-null here thanks to the guard at the top of onClick; the
                        // dialer opens with the number filled in, and nothing is dialed
                        // automatically.
                        intent.setData(Uri.parse("tel:" + order.getCustomer_tel()));
                        startActivity(intent);
                    }
                });
            }
            break;
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * MAIN delivers events on the UI thread, so the handler can touch views and call initData
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean code) {
        switch (code.getCode()) {
            // order list refresh
            case 15001:
                // A 15001 posted elsewhere while resultCode is 1 triggers a full reload, which
                // shows the loading dialog again.
                if (resultCode==2){
                    OrderDetailActivity.this.finish();
                }else {
                    initData();
                }
                break;
            // invoice received
            case 15003:
                // Marks the invoice as received. From now on the text check in onClick ignores
                // invoice clicks.
                invoiceView.setText(getStringRes(R.string.haveinvoice));
                // Flags set to 0 remove the underline added when the label read getinvoice, along
                // with every other paint flag.
                invoiceView.getPaint().setFlags(0);
                break;
        }
    }
}
