/*
 * Stand-in for KLog (com.socks.library), a logging library that is not served by any registry:
 * the two calls the code makes, written to android.util.Log.
 */
package com.socks.library;

import android.util.Log;

public class KLog {

    private static final String TAG = "KLog";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
