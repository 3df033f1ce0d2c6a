/*
 * Pulls three strings from an Alipay auth result map, leaving each field null when its source is
 * missing; memo and other keys are ignored.
 */
package com.alritia.ali;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：解析 AuthTask.authV2 返回的 Map（resultStatus、result、memo），
 * 再从 result 串（key=value 以 & 分隔）中取出 result_code 与 auth_code
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 为 true 时去掉取出的值两端的双引号（如 auth_code="xxx"）
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        String result = null;
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // Each pair splits at its first '=', so a value may itself contain '='; pairs with no
            // '=' or with an empty name are skipped.
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String name = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            // For example result_code="200" with removeBrackets true stores 200; a name that
            // appears twice keeps its last value.
            if (name.equals("result_code")) {
                resultCode = value;
            } else if (name.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    private static String removeBrackets(String value) {
        // Strips at most one quote from each end and returns a value with no quotes unchanged.
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * 结果码，"9000" 表示请求处理成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 业务结果码，"200" 表示授权成功
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * 授权码，授权失败时可能为空
     */
    public String getAuthCode() {
        return authCode;
    }
}
