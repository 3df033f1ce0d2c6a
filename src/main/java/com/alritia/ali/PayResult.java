/*
 * Copies the resultStatus, result and memo entries of an Alipay pay result map into fields; other
 * keys are ignored, and a null map or a missing key leaves the field null.
 */
package com.alritia.ali;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果：解析 PayTask.payV2 返回的 Map（resultStatus、result、memo）
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Each key sets only its own field, so the order in which the map yields its keys does not
        // matter.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    /**
     * 结果码，"9000" 表示支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 支付宝返回的结果串
     */
    public String getResult() {
        return result;
    }

    /**
     * 结果说明
     */
    public String getMemo() {
        return memo;
    }
}
