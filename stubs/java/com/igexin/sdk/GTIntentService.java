/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.GTIntentService), a push service that cannot be
 * had here: the base of the app's intent service. It turns the intents it is started with into the
 * callbacks below, on the main thread, and stays running (the app keeps a receiver registered for
 * the service's lifetime):
 * - EXTRA_CLIENT_ID (String) -> onReceiveClientId(this, cid); GTServiceManager sends it once.
 * - EXTRA_PAYLOAD (byte[]) -> onReceiveMessageData(this, new GTTransmitMessage(payload)); nothing
 *   here sends one, a test may.
 * An intent may carry both; the client id is delivered first.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.extra.CLIENT_ID";
    public static final String EXTRA_PAYLOAD   = "com.igexin.sdk.extra.PAYLOAD";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
            if (clientId != null) {
                onReceiveClientId(this, clientId);
            }
            byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload != null) {
                onReceiveMessageData(this, new GTTransmitMessage(payload));
            }
        }
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);
}
