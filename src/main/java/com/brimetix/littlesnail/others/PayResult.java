/*
 * Copies the two values it needs out of the raw result map once, in the constructor. A key missing
 * from the map leaves its field null, and there are no setters.
 */
package com.brimetix.littlesnail.others;

import java.util.Map;

/**
 * 支付宝支付结果：PayTask.payV2 返回的 Map 中的 resultStatus 与 result。
 * resultStatus "9000" 表示支付成功。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
