/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.GTServiceManager), a push service that cannot be
 * had here: the lifecycle the app's push service forwards to it. On the first start it makes a
 * client id (32 random hex digits, kept for the process) and, on the first start after each
 * creation of the push service (each start of the program), sends it to the intent service
 * registered with PushManager.registerPushIntentService, as GTIntentService.EXTRA_CLIENT_ID.
 * Nothing is sent anywhere, and no message ever arrives from outside.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.security.SecureRandom;

public class GTServiceManager {

    private static final GTServiceManager INSTANCE = new GTServiceManager();

    private Context mContext;
    private Class<?> mIntentServiceClass;
    private String mClientId;
    private boolean mClientIdDelivered;

    private GTServiceManager() {
    }

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    /** Set by PushManager.registerPushIntentService. */
    void setIntentServiceClass(Class<?> intentServiceClass) {
        mIntentServiceClass = intentServiceClass;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate(Service service) {
        mContext = service;
        mClientIdDelivered = false;
    }

    /**
     * Delivers the client id if it has not been delivered yet and an intent service is registered
     * by now.
     */
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        if (mClientId == null) {
            mClientId = newClientId();
        }
        if (!mClientIdDelivered && mIntentServiceClass != null) {
            service.startService(new Intent(service, mIntentServiceClass)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId));
            mClientIdDelivered = true;
        }
        return Service.START_STICKY;
    }

    public void onDestroy() {
        mContext = null;
    }

    public void onLowMemory() {
    }

    private static String newClientId() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
