/*
 * Receives the payment result, turns it into an EventBus event and closes. onCreate and
 * onNewIntent both pass their intent to IWXAPI.handleIntent with this activity as the handler, so
 * a result arrives through onResp whether the activity is new or reused.
 */
package com.brimetix.littlesnail.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.core.http.EventBusBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信回调此页面，支付成功发 15001（数据为支付类型 "wx"），其他结果发 15002，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when the activity is reused for a later result.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every non-zero errCode posts the same event with empty data, so receivers cannot tell
        // one failure from another.
        if (resp.errCode == 0) {
            EventBus.getDefault().post(new EventBusBean<>(0, 15001, "wx"));
        } else {
            EventBus.getDefault().post(new EventBusBean<>(0, 15002, ""));
        }
        finish();
    }
}
