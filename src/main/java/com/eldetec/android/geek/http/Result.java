/*
 * Holds one server reply. parse reads retCode, retMsg, data and two paging counts from the JSON.
 * failed builds a local failure with retCode FAILED. Callers check isSuccess, then read data,
 * which is kept as raw JSON text and converted on demand by getObj or getListObj.
 */
package com.eldetec.android.geek.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.PrintUtil;

import java.util.List;

/**
 * 服务器返回的数据：{"retCode": "10000", "retMsg": "...", "data": ..., "totalPage": n, "totalCount": n}，
 * retCode 为 10000 时成功
 */
public class Result {

    public static final String SUCCESS = "10000";
    /** 网络或解析失败时的 retCode */
    public static final String FAILED = "-1";

    private String retCode;
    private String retMsg;
    /**
     * Kept as JSON text; getString turns an object or array value into its JSON form.
     */
    private String data;
    private int totalPage;
    private int totalCount;

    /**
     * 解析服务器返回的文本，无法解析时为失败
     */
    public static Result parse(String json) {
        Result result = new Result();
        try {
            JSONObject obj = JSON.parseObject(json);
            result.retCode = obj.getString("retCode");
            result.retMsg = obj.getString("retMsg");
            result.data = obj.getString("data");
            // getIntValue gives 0 when a count is missing.
            result.totalPage = obj.getIntValue("totalPage");
            result.totalCount = obj.getIntValue("totalCount");
        } catch (Exception e) {
            // Malformed text throws here. A null or empty body gives a null object whose use
            // throws, and that is caught too.
            return failed("数据解析失败");
        }
        // Valid JSON without a retCode also counts as a parse failure.
        if (result.retCode == null) return failed("数据解析失败");
        return result;
    }

    public static Result failed(String retMsg) {
        Result result = new Result();
        // A failed Result has null data and zero page counts.
        result.retCode = FAILED;
        result.retMsg = retMsg;
        return result;
    }

    public boolean isSuccess() {
        // A numeric 10000 in the JSON also matches, since getString returns it as "10000".
        return SUCCESS.equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getData() {
        return data;
    }

    public <T> T getObj(Class<T> cls) {
        return JSONUtil.getObj(data, cls);
    }

    public <T> List<T> getListObj(Class<T> cls) {
        return JSONUtil.getListObj(data, cls);
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 提示错误信息
     */
    public void printErrorMsg() {
        // Shows retMsg, which for local failures is the message passed to failed.
        PrintUtil.toastMakeText(retMsg);
    }
}
