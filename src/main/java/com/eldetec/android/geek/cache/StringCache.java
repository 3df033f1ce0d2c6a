/*
 * Removes entries from a private SharedPreferences file used as a persistent string cache.
 */
package com.eldetec.android.geek.cache;

import android.content.Context;

import com.eldetec.android.geek.GeekApplication;

/**
 * 持久化的字符串缓存
 */
public class StringCache {

    /**
     * Name of the SharedPreferences file that holds the cache.
     */
    private static final String NAME = "string_cache";

    public static void remove(String key) {
        // apply() saves the change to disk in the background and returns at once.
        GeekApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
