/*
 * Checks every reply for the server code 10002 before passing it on. On that code it clears the
 * cached user and the stored "_id", closes all activities and opens the login screen. In both
 * cases the result then reaches the subclass through onResultSuccess, so subclasses also see the
 * 10002 reply.
 */
package com.alritia.bo;

import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.login.LoginActivity;

public abstract class NewResultCallBack extends ResultCallBack {
    @Override
    public void onSuccess(int flag, Result result) {
        // 报错10002
        if ("10002".equals(result.getRetCode())) {
            PrintUtil.toastMakeText("账户已过期，请重新登录");
            // 账户过期
            UserCache.clean();// 清空个人信息
            StringCache.remove("_id");
            // The current activity is read before finishAll, so a context is still in hand to
            // start the login screen from.
            BaseActivity baseActivity = (BaseActivity) ActivityManager.getActivity().get();
            ActivityManager.getActivity().finishAll();
            // 返回登录页
            LoginActivity.startActivity(baseActivity);
        }
        onResultSuccess(flag, result);
    }

    public abstract void onResultSuccess(int flag, Result result);
}
