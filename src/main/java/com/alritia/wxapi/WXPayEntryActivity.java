/*
 * Receives the intent that WeChat sends back after a payment and passes it to the SDK's
 * handleIntent, which calls onReq or onResp. A pay response becomes a local broadcast carrying a
 * success flag, and the activity then finishes. An intent the SDK does not accept also finishes
 * the activity at once.
 */
package com.alritia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调（微信按包名打开 .wxapi.WXPayEntryActivity，清单中须 exported）。
 * 支付结果以本地广播 ACTION_PAYMENT_RESULT 发给 WebActivity，布尔值 WX_PAY_ENTRY 为
 * 是否支付成功（errCode 为 ERR_OK），随后关闭本界面。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Action and boolean extra that a receiver must register and read.
     */
    public static final String ACTION_PAYMENT_RESULT = "ACTION_PAYMENT_RESULT";
    public static final String WX_PAY_ENTRY = "WX_PAY_ENTRY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 微信 AppID 只在每笔订单的 PayData 中由服务器下发，这里没有；
        // handleIntent 只校验微信带来的数据，不用 AppID，所以传 null
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            // 不是微信发来的
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are not broadcast, but the activity still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(ACTION_PAYMENT_RESULT);
            // Any errCode other than ERR_OK, including a user cancel, is sent as false.
            intent.putExtra(WX_PAY_ENTRY, resp.errCode == BaseResp.ErrCode.ERR_OK);
            // A local broadcast reaches only receivers registered in this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
