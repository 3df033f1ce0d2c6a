/*
 * Turns a push broadcast into an on-screen dialog: it reads a GeTuiData from the "data" extra,
 * shows its content in a GeTuiDialog over the current activity, and, when the dialog's click
 * listener fires, dismisses the dialog and opens the screen matching the data's type, usually
 * passing the link id. Web pages get URLs from HttpUrl.getH5Url, built from one parameter map that
 * starts with the user's access token and gains entries as a case runs. Some cases start two
 * screens in a row, so the second opens above the first, as the order detail above the order list.
 */
package com.alritia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eldetec.android.geek.manager.ActivityManager;
import com.alritia.MainActivity;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.main.ClockInDetailsActivity;
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.control.main.LiveNoticeActivity;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.control.my.SceneAppointmentActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.GeTuiData;
import com.alritia.getui.GeTuiDialog;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class DialogReceiver extends BroadcastReceiver {

    /**
     * Kept in a field because the click listener must dismiss the dialog, and the listener is
     * created inside the very expression that builds the dialog, before a local variable could be
     * assigned.
     */
    private GeTuiDialog geTuiDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The foreground activity hosts the dialog and starts every screen; it must be a
        // BaseActivity or the cast fails.
        final BaseActivity mActivity = (BaseActivity) ActivityManager.getActivity().get();
        final GeTuiData data = (GeTuiData) intent.getSerializableExtra("data");
        final String linkId = data.getLinkId();
        geTuiDialog = new GeTuiDialog(mActivity, data.getContent(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geTuiDialog.dismiss();
                // Built fresh on each click; entries added for one URL stay in the map for any URL
                // built later in the same case.
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                switch (data.getType()) {
                    case "live"://直播
                        LiveDetailActivity.startActivity(mActivity, linkId);
                        break;
                    case "replyArticle"://文章评论
                        map.put("id", linkId);
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        // The article URL gets accessToken, id and h5Version; then id is swapped
                        // for articleId, so the comment-list URL gets accessToken, h5Version and
                        // articleId.
                        ClockInDetailsActivity.startIntent(mActivity, linkId, HttpUrl.getH5Url("https://api.app-server.example/article/detail.htm", map));
                        map.remove("id");
                        map.put("articleId", linkId);
                        WebActivity.startIntent(mActivity, "全部评论", HttpUrl.getH5Url("https://api.app-server.example/comment/article/list.htm", map));
                        break;
                    case "replyVideo"://视屏评论
                        VodDetailActivity.startActivity(mActivity, linkId);
                        // This comment-list URL gets only accessToken and videoId, with no
                        // h5Version.
                        map.put("videoId", linkId);
                        WebActivity.startIntent(mActivity, "全部评论", HttpUrl.getH5Url("https://api.app-server.example/comment/video/list.htm", map));
                        break;
                    case "taskOperate"://悬赏
                    case "bestAnswer"://悬赏
                    case "taskEnd"://悬赏
                        RewardDetailsActivity.startIntent(mActivity, linkId);
                        break;
                    case "orderSend"://订单
                        // The order list URL is built from the access token alone; orderId and
                        // h5Version are added only afterwards, for the detail URL, which opens
                        // above the list with an extra label and the order id.
                        WebActivity.startIntent(mActivity, "订单", HttpUrl.getH5Url("https://api.app-server.example/order/list.htm", map));
                        map.put("orderId", linkId);
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        WebActivity.startIntent(mActivity, "订单详情", "申请发票", HttpUrl.getH5Url("https://api.app-server.example/order/detail.htm", map), linkId);
                        break;
                    // memberEnd and buyMember open the same page; buyMember also sends
                    // source=normal.
                    case "memberEnd"://会员
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        WebActivity.startIntent(mActivity, "购买会员", HttpUrl.getH5Url("https://api.app-server.example/my/buy_member.htm", map));
                        break;
                    case "bookingSuccess":
                        SceneAppointmentActivity.startActivity(mActivity);
                        break;
                    case "noticeDetail":
                        LiveNoticeActivity.startActivity(mActivity, linkId);
                        break;
                    case "liveDetail":
                        LiveDetailActivity.startActivity(mActivity, linkId);
                        break;
                    case "myWealth"://财富
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        WebActivity.startIntent(mActivity, "财富", HttpUrl.getH5Url("https://api.app-server.example/my/wealth.htm", map));
                        break;
                    case "buyMember"://会员
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        map.put("source", "normal");
                        WebActivity.startIntent(mActivity, "购买会员", HttpUrl.getH5Url("https://api.app-server.example/my/buy_member.htm", map));
                        break;
                    case "taskDetail"://悬赏
                        RewardDetailsActivity.startIntent(mActivity, linkId);
                        break;
                    // Same steps as orderSend.
                    case "orderDetail"://订单
                        WebActivity.startIntent(mActivity, "订单", HttpUrl.getH5Url("https://api.app-server.example/order/list.htm", map));
                        map.put("orderId", linkId);
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        WebActivity.startIntent(mActivity, "订单详情", "申请发票", HttpUrl.getH5Url("https://api.app-server.example/order/detail.htm", map), linkId);
                        break;
                    // These types are passed to MainActivity.startIntent unchanged, as the type
                    // string itself.
                    case "articleList":
                    case "courseList":
                    case "goodsList":
                    case "my":
                    case "taskList":
                    case "toolList":
                        MainActivity.startIntent(mActivity,data.getType());
                        break;
                    // Unknown types only dismiss the dialog.
                    default:
                        break;
                }
            }
        });
        // The dialog appears as soon as the broadcast arrives; nothing opens until its listener
        // runs.
        geTuiDialog.show();
    }
}
