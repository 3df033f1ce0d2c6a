/*
 * Wraps one private SharedPreferences file used by every cache class, so keys from all callers
 * share a single namespace.
 */
package com.alritia.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences）
 */
public class Storage {

    private static final String NAME = "alritia";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key) {
        // A missing key reads as false here and as null in getStringValue.
        return preferences(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    /**
     * value 为 null 时删除该项
     */
    public static void setStringValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
