// Stand-in for the Alipay SDK's payment task (com.alipay.sdk:alipaysdk-android PayTask): the served
// SDK, with no Alipay app on the device, pays through Alipay's own servers (mobilegw.alipay.com), which
// can't be had here. This plain stand-in is a cashier that is never paid: every payment answers
// resultStatus 6001 (cancelled), so an order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /**
     * The activity is ignored; the SDK uses it to open its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** Pays the order described by orderInfo; answers resultStatus, result and memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "The payment was cancelled: the order is unpaid");
        return result;
    }
}
