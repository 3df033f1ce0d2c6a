/*
 * Shows short toasts and writes debug logs through KLog. The one-argument toast looks up the
 * current activity through ActivityManager, so callers need not pass a context.
 */
package com.eldetec.android.geek.utils;

import android.app.Activity;
import android.widget.Toast;

import com.eldetec.android.geek.manager.ActivityManager;
import com.socks.library.KLog;

public class PrintUtil {

    /**
     * <p/>
     * Toast弹出类
     *
     * @param msg
     */
    public static void toastMakeText(String msg) {
        // If get() returns null, the toast is skipped without any error.
        Activity activity = ActivityManager.getActivity().get();
        if (activity != null) {
            toastMakeText(activity, msg);
        }
    }

    /**
     * <p/>
     * Toast弹出类
     *
     * @param msg
     */
    public static void toastMakeText(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * <p/>
     * 控制台输出内容
     *
     * @param msg
     */
    public static void log(Object msg) {
        // String.valueOf lets any object, including null, be logged as text.
        KLog.d(String.valueOf(msg));
    }

    /**
     * <p/>
     * 控制台输出内容
     *
     * @param tag
     * @param msg
     */
    public static void log(String tag, String msg) {
        KLog.d(tag, msg);
    }
}
