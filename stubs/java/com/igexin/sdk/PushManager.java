/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager), a push service that cannot be had
 * here: the two calls that start it. initialize starts the app's push service (which forwards to
 * GTServiceManager); registerPushIntentService names the service GTServiceManager delivers to.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        GTServiceManager.getInstance().setIntentServiceClass(intentServiceClass);
    }
}
