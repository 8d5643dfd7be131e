/*
 * Copies the resultStatus and result entries from the raw result map; a null map or a missing key
 * leaves the matching field null.
 */
package com.mj.payment.pojo;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回的结果
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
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
