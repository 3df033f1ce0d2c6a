/*
 * Centered dialog offering to buy a consult report either singly or as a pack, with prices and
 * total count taken from the ConsultReportPayBean given to the constructor. Each purchase button
 * builds a query map holding the user's access token, the chosen report ID and type, the device
 * type and the H5 version. It then opens the order page in WebActivity and finishes the host
 * activity.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.entity.ConsultReportPayBean;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买报告对话框
 */
public class CheckReportDialog extends GeekDialog {

    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;
    @FindViewById(id = R.id.tv_self)
    private TextView selfTv;
    @FindViewById(id = R.id.tv_pack)
    private TextView packTv;
    @FindViewById(id = R.id.tv_singlePrice)
    private TextView mTvSinglePrice;
    @FindViewById(id = R.id.tv_totalCount)
    private TextView mTvTotalCount;
    @FindViewById(id = R.id.tv_packPrice)
    private TextView mTvPackPrice;

    /**
     * The two purchase branches differ only in the report ID and the type string single or pack; a
     * null bean makes them do nothing, while cancel still works.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.tv_self:
                    if (mReportPayBean == null) return;
                    Map<String, String> map1 = new HashMap<>();
                    // UserCache.getUser and InitCache.getInit are used without checks, so a
                    // logged-in user and loaded init data are required here.
                    map1.put("accessToken", UserCache.getUser().getAccessToken());
                    map1.put("reportId", mReportPayBean.getSingleReportId());
                    map1.put("reportType", "single");
                    map1.put("deviceType", "android");
                    map1.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "购买报告", HttpUrl.getH5Url("https://api.shop.example/buy_consult_report/create_order.htm", map1), mReportPayBean.getSingleReportId());
                    // The host activity is finished right after the order page is launched, so
                    // leaving that page does not return to it.
                    mActivity.finish();
                    break;
                case R.id.tv_pack:
                    if (mReportPayBean == null) return;
                    Map<String, String> map2 = new HashMap<>();
                    map2.put("accessToken", UserCache.getUser().getAccessToken());
                    map2.put("reportId", mReportPayBean.getPackReportId());
                    map2.put("reportType", "pack");
                    map2.put("deviceType", "android");
                    map2.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "购买报告", HttpUrl.getH5Url("https://api.shop.example/buy_consult_report/create_order.htm", map2), mReportPayBean.getPackReportId());
                    mActivity.finish();
                    break;
            }
        }
    };

    private ConsultReportPayBean mReportPayBean;

    public CheckReportDialog(GeekActivity activity,ConsultReportPayBean reportPayBean) {
        super(activity);
        mReportPayBean = reportPayBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The height is fixed rather than wrapping the content: 216 is passed through Window.toPx.
        setContentView(R.layout.dialog_check_report, FrameLayout.LayoutParams.WRAP_CONTENT, Window.toPx(216));
        setGravity(Gravity.CENTER);

        cancelTV.setOnClickListener(listener);
        selfTv.setOnClickListener(listener);
        packTv.setOnClickListener(listener);

        // Prices get the ¥ sign in front; with a null bean the price and count views keep their
        // layout text.
        if (mReportPayBean != null) {
            mTvSinglePrice.setText("\u00a5"+ mReportPayBean.getSinglePrice());
            mTvTotalCount.setText(String.valueOf(mReportPayBean.getTotalCount()));
            mTvPackPrice.setText("\u00a5"+ mReportPayBean.getPackPrice());
        }
    }

}
