/*
 * Receives Getui push SDK callbacks and logs each one under the "getui" tag. It stores the client
 * id through Storage under "client_id". Each transmitted message payload is parsed as JSON into a
 * GeTuiData object and broadcast with action com.alritia.getui under the extra "data". On create
 * it registers a DialogReceiver for that same action and unregisters it on destroy, so its
 * receiver gets those broadcasts while the service exists.
 */
package com.alritia.getui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.eldetec.android.geek.utils.JSONUtil;
import com.socks.library.KLog;
import com.alritia.cache.Storage;
import com.alritia.entity.GeTuiData;
import com.alritia.receiver.DialogReceiver;

import java.io.Serializable;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG             = "getui";
    /**
     * This one constant serves as both the receiver's filter action and the outgoing broadcast
     * action, so the two always match.
     */
    private static final String SERVICE_RECEIVER = "com.alritia.getui";

    private DialogReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        mReceiver = new DialogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SERVICE_RECEIVER);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {
        KLog.d(TAG, "onReceiveServicePid   i = " + i);
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        KLog.d(TAG, "onReceiveClientId   s = " + s);

        // Uses the application context and overwrites any previously stored id each time the SDK
        // reports one.
        Storage.setStringValue(getApplicationContext(), "client_id", s);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        KLog.d(TAG, "onReceiveMessageData   gtTransmitMessage = " + gtTransmitMessage);
        // new String(byte[]) decodes the payload with the platform default charset, both here and
        // in the parse below.
        KLog.d(TAG, "onReceiveMessageData   getPayload = " + new String(gtTransmitMessage.getPayload()));

        Intent intent = new Intent(SERVICE_RECEIVER);
        // The parsed object is cast to Serializable so it can travel as an Intent extra, which
        // requires GeTuiData to implement Serializable.
        intent.putExtra("data", (Serializable) JSONUtil.getObj(new String(gtTransmitMessage.getPayload()),
                GeTuiData.class));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        KLog.d(TAG, "onReceiveOnlineState   b = " + b);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        KLog.d(TAG, "onReceiveCommandResult   gtCmdMessage = " + gtCmdMessage);
    }

}
