/*
 * Wraps fastjson serialization and parsing in static helpers that catch parse exceptions, print
 * the stack trace and return a fallback instead of throwing. Callers must check the results:
 * getObj and getMapStr can return null, while getListObj returns an empty list for empty input or
 * a failed parse.
 */
package com.eldetec.android.geek.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONUtil {


    /**
     * 返回JSON字符串
     *
     * @param obj
     * @return
     */
    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Json转指定class对象
     *
     * @param json
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> T getObj(String json, Class<T> classOfT) {
        // Stays null if parsing throws, so a malformed string gives null rather than an exception.
        Object obj = null;
        try {
            obj = JSON.parseObject(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) obj;
    }

    /**
     * Json转指定集合
     *
     * @param json
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> List<T> getListObj(String json, Class<T> classOfT) {
        List<T> list = new ArrayList<>();
        // Null or empty input returns the new empty list without calling the parser.
        if (TextUtils.isEmpty(json)) return list;
        try {
            // If parseArray throws, this assignment never happens and the empty list from above is
            // returned.
            list = JSON.parseArray(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Json转Map
     *
     * @param json
     * @return
     */
    public static Map<String, String> getMapStr(String json) {
        Map<String, String> data = null;
        // Unlike getListObj, empty input gives null here, not an empty map.
        if (TextUtils.isEmpty(json)) return data;
        try {
            // The anonymous TypeReference subclass keeps the generic Map<String, String> type at
            // runtime, which a plain Class argument cannot carry.
            data = JSON.parseObject(json, new TypeReference<Map<String, String>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
