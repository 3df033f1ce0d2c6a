/*
 * Hosts the Getui push SDK in an app-declared Android service. It forwards the bind, create,
 * start-command, destroy and low-memory callbacks to GTServiceManager's singleton, each after
 * logging it under the "getui" tag.
 */
package com.alritia.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.igexin.sdk.GTServiceManager;
import com.socks.library.KLog;

public class GeTuiPushService extends Service {

    private static final String TAG = "getui";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        KLog.d(TAG, "onBind");
        // The binder handed to clients comes entirely from the SDK manager.
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.d(TAG, "onCreate");
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        KLog.d(TAG, "onStartCommand");
        // The superclass result is discarded, so the SDK manager's return value alone decides how
        // Android handles the service if its process is killed.
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.d(TAG, "onDestroy");
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KLog.d(TAG, "onLowMemory");
        GTServiceManager.getInstance().onLowMemory();
    }
}
