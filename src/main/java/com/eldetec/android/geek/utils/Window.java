/*
 * Converts between dp, sp and pixel values and reads the screen size, all from the display metrics
 * of the application context. It also finds the Activity or Window behind a Context that may be
 * wrapped, by unwrapping base contexts recursively until it reaches an activity or runs out of
 * wrappers. isScreenChange reads the system auto-rotate setting.
 */
package com.eldetec.android.geek.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;

import com.eldetec.android.geek.GeekApplication;

/**
 * 窗口相关工具类
 */
public class Window {

    /**
     * dp转换为px
     *
     * @param value
     * @return
     */
    public static int toPx(float value) {
        final float scale = GeekApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11dp at
        // density 1.5 is 16.5, plus 0.5 is 17.0, so the result is 17.
        return (int) (value * scale + 0.5f);
    }

    /**
     * px转换为dp
     *
     * @param value
     * @return
     */
    public static int toDp(float value) {
        final float scale = GeekApplication.getContext().getResources().getDisplayMetrics().density;
        // Reverses toPx with the same rounding: 17px at density 1.5 is 11.33, plus 0.5 is 11.83,
        // so the result is 11.
        return (int) (value / scale + 0.5f);
    }

    /**
     * sp转换为px
     *
     * @param spValue
     * @return
     */
    public static int toSp(float spValue) {
        // Uses scaledDensity, which includes the user's font size setting, and returns pixels for
        // an sp value.
        final float fontScale = GeekApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public static int getWith() {
        return GeekApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public static int getHeight() {
        return GeekApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 获取Activity的窗口
     *
     * @param context
     * @return
     */
    public static android.view.Window getWindow(Context context) {
        // The context must lead to an activity. The AppCompat lookup is tried first, then the
        // general wrapper scan, and getWindow is called on whichever activity is found.
        if (getAppCompActivity(context) != null) {
            return getAppCompActivity(context).getWindow();
        } else {
            return scanForActivity(context).getWindow();
        }
    }


    /**
     * 根据上下文获取Activity -- AppCompatActivity
     *
     * @param cont
     * @return
     */
    public static AppCompatActivity getAppCompActivity(Context cont) {
        // Only support-library ContextThemeWrapper layers are unwrapped here; any other wrapper
        // ends the search with null.
        if (cont == null)
            return null;
        else if (cont instanceof AppCompatActivity)
            return (AppCompatActivity) cont;
        else if (cont instanceof ContextThemeWrapper)
            return getAppCompActivity(((ContextThemeWrapper) cont).getBaseContext());
        return null;
    }


    /**
     * 根据上下文获取Activity -- Activity
     *
     * @param cont
     * @return
     */
    public static Activity scanForActivity(Context cont) {
        // Unwraps any ContextWrapper recursively, so a theme wrapper around an activity returns
        // that activity. A chain that ends in a base context that is neither an activity nor a
        // wrapper returns null.
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }


    /**
     * 根据系统设置判断屏幕方向是否能改变
     *
     * @param context 上下文
     * @return 返回屏幕方向是否能改变
     */
    public static boolean isScreenChange(Context context) {
        // Starts at 0, so a failed read is treated as auto-rotate being off.
        int systemAutoRotate = 0;
        try {
            systemAutoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a stored value of 1, meaning auto-rotate is on, returns true.
        if (systemAutoRotate == 1) {
            return true;
        }
        return false;
    }
}
