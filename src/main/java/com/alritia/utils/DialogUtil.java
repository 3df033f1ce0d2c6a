/*
 * Shows blocking hint dialogs in two cases: when the user's role may not open some content, and
 * when a request failed for lack of currency. Each dialog is a HintDialog whose button can open a
 * web page in WebActivity. The page URL carries the cached access token and H5 version as
 * parameters. The dialog is kept in a field so the button's listener can dismiss it.
 */
package com.alritia.utils;

import android.view.View;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.http.Result;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.dialog.HintDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:弹框
 */
public class DialogUtil {

    /**
     * This single instance is created lazily; newInstance is synchronized so concurrent first
     * calls share one object.
     */
    private static DialogUtil util;
    /**
     * Each show call replaces the previous dialog, and a listener dismisses whichever dialog the
     * field holds when it is clicked.
     */
    private HintDialog noPermissionDialog;
    private HintDialog baoZiBuyDialog;

    public static synchronized DialogUtil newInstance(){
        if(util == null){
            util = new DialogUtil();
        }
        return util;
    }

    /**
     * 显示无权限弹框
     */
    public boolean showNoPermissionDialog(final GeekActivity mActivity, List<String> roles){
        // Returns true (the content may be viewed) when no roles are required or the cached user's
        // role is in the list. Otherwise it shows a dialog and returns false.
        if(roles == null || roles.size() == 0){
            return true;
        }
        if(roles.contains(UserCache.getUser().getRole())){
            return true;
        }else{
            String msg = "";
            String method = "";
            // "ordinary" is checked first, so a list holding both "ordinary" and "pontil" gets the
            // membership prompt. Any other list only offers a confirm button.
            if(roles.contains("ordinary")){
                msg = "该内容仅限会员查看，是否前往购买会员？";
                method = "前往购买";
            }else if(roles.contains("pontil")){
                msg = "该内容仅限铁杆粉丝查看，是否前往购买铁杆粉丝？";
                method = "前往购买";
            }else{
                msg = "您当前权限无法查看该内容";
                method = "确认";
            }
            // The confirm variant just closes the dialog, while the purchase variant also opens
            // the membership page with the user's token.
            if(method.equals("确认")){
                noPermissionDialog = new HintDialog(mActivity, "提示", msg, method, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noPermissionDialog.dismiss();
                    }
                });
            }else{
                noPermissionDialog = new HintDialog(mActivity, "提示", msg, method, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noPermissionDialog.dismiss();
                        Map<String, String> params = new HashMap<>();
                        params.put("accessToken", UserCache.getUser().getAccessToken());
                        params.put("h5Version", InitCache.getInit().getH5Version());
                        WebActivity.startIntent(mActivity, "购买会员", HttpUrl.getH5Url("https://api.app.example/my/buy_member.htm", params));
                    }
                });
            }
            noPermissionDialog.show();
            return false;
        }
    }

    public void showBaoZiBuyDialog(final GeekActivity mActivity, Result result){
        if(result.getRetCode().equals("40011")){//小笼包不足
            baoZiBuyDialog = new HintDialog(mActivity, "包子不足", "您当前的包子数量不足，是否前往充值？", "前往充值", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baoZiBuyDialog.dismiss();
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", UserCache.getUser().getAccessToken());
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "充值", HttpUrl.getH5Url("https://api.app.example/recharge/create_record.htm", params));
                }
            });
            baoZiBuyDialog.show();
        }else {
            // Any other failure code only shows the result's own error message.
            result.printErrorMsg();
        }
    }
}
