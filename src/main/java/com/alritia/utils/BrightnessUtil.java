/*
 * Reads the system screen brightness and sets a brightness for a single window, both on a 0–255
 * scale.
 */
package com.alritia.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度，取值 0~255
 */
public class BrightnessUtil {

    private static final int MAX_BRIGHTNESS = 255;

    /**
     * 系统设置中的屏幕亮度（0~255），读取失败时返回最大亮度
     */
    public static int getScreenBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return MAX_BRIGHTNESS;
        }
    }

    /**
     * 只设置当前窗口的亮度（0~255），不改系统设置，离开界面即恢复
     */
    public static void setCurWindowBrightness(Activity activity, int brightness) {
        // Values outside the range are clamped first, so -10 becomes 0 and 300 becomes 255.
        if (brightness < 0) {
            brightness = 0;
        } else if (brightness > MAX_BRIGHTNESS) {
            brightness = MAX_BRIGHTNESS;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window expects a float from 0 to 1: a brightness of 128 gives 128 / 255, which is
        // about 0.502.
        lp.screenBrightness = brightness / (float) MAX_BRIGHTNESS;
        activity.getWindow().setAttributes(lp);
    }
}
