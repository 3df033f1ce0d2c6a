/*
 * Turns OrientationEventListener angles into one of three screen orientations and applies them to
 * a single Activity held weakly. start replaces any earlier listener, and each reading goes
 * through handleOrientation. stop runs from start, or when the Activity is gone or finishing.
 * lastSensorOrientation is the shared state that lets a reading act only when the band changes.
 */
package com.alritia.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * 随手机转动切换横竖屏（视频、直播界面）。
 * 只在传感器的方向换了一档（竖屏 / 横屏 / 反向横屏）时才设置界面方向，
 * 所以界面上"全屏"按钮设的方向会保持到手机真的转动为止；系统关闭了自动旋转时不处理。
 * 同一时间只跟随一个界面：start 新界面会停掉旧的，界面结束后第一次转动时自动停止。
 */
public class ScreenOrientationUtil {

    private static final int NONE = -1;

    private static ScreenOrientationUtil instance;

    private OrientationEventListener listener;
    /**
     * Weak, so a listener left running does not keep a closed Activity in memory; once it is
     * cleared, following stops on the next reading.
     */
    private WeakReference<Activity> activityRef;
    /**
     * 上一次传感器所在的档位（ActivityInfo.SCREEN_ORIENTATION_*），NONE 表示还没有
     */
    private int lastSensorOrientation = NONE;

    private ScreenOrientationUtil() {
    }

    public static synchronized ScreenOrientationUtil getInstance() {
        if (instance == null) {
            instance = new ScreenOrientationUtil();
        }
        return instance;
    }

    /**
     * 开始跟随传感器旋转 activity
     */
    public void start(Activity activity) {
        // Disables any earlier listener first, so only one listener is enabled at a time.
        stop();
        activityRef = new WeakReference<>(activity);
        // Reset so that the first band seen on the new Activity is applied.
        lastSensorOrientation = NONE;
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
            }
        };
        // On a device without a usable sensor the listener is never enabled, and nothing rotates.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    private void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
        activityRef = null;
    }

    private void handleOrientation(int orientation) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            stop();
            return;
        }
        int sensorOrientation = toScreenOrientation(orientation);
        if (sensorOrientation == NONE || sensorOrientation == lastSensorOrientation) {
            return;
        }
        // The band is recorded before the auto-rotate check. Switching auto-rotate on therefore
        // does not apply the band the phone is already in; only the next change does.
        lastSensorOrientation = sensorOrientation;
        if (!isAutoRotateOn(activity)) {
            return;
        }
        if (activity.getRequestedOrientation() != sensorOrientation) {
            activity.setRequestedOrientation(sensorOrientation);
        }
    }

    /**
     * 传感器角度换成界面方向：0 度附近竖屏，270 度附近横屏，90 度附近反向横屏；
     * 两档之间、倒拿和平放（ORIENTATION_UNKNOWN）返回 NONE
     */
    private static int toScreenOrientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return NONE;
        }
        // For example, 15 degrees gives portrait, 270 gives landscape and 45 falls between bands,
        // giving NONE.
        if (orientation <= 30 || orientation >= 330) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (orientation >= 240 && orientation <= 300) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (orientation >= 60 && orientation <= 120) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        return NONE;
    }

    private static boolean isAutoRotateOn(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
