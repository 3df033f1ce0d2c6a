/*
 * Intercepts each URL the web view tries to load and parses parameters from the URL's last path
 * segment. The native parameter decides what happens: login opens the login screen and finishes
 * the other activities, 10000 goes back, and see opens the report page. The last two run only when
 * a network is connected. Other URLs go to the subclass's onShouldOverrideUrlLoading. A load error
 * retries the URL once while online, then shows a bundled offline page.
 */
package com.alritia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.eldetec.android.geek.manager.ActivityManager;
import com.socks.library.KLog;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.login.LoginActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * WebViewClient，处理 H5 页面中带 native 参数的跳转，
 * 其余链接交给 onShouldOverrideUrlLoading 处理
 */
public abstract class KgWebViewClient extends WebViewClient {

    private Activity mActivity;

    private static final String TAG = "h5url";

    private String mLastFailedUrl;

    public KgWebViewClient() {
        // Captures the activity ActivityManager reports at construction time. Navigation and the
        // network check later use it, so create the client while the hosting activity is the one
        // returned.
        mActivity = ActivityManager.getActivity().get();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        KLog.d(TAG, "url = " + url);

        Map<String, String> params = new HashMap<>();

        //1. 先切割出来url最后一段的参数字符串
        String [] array = url.split("/");
        // The last '/'-separated segment is treated as the whole parameter string. For example,
        // .../native=see&reportId=12 yields {native=see, reportId=12}.
        String paramString = array[array.length-1];


        //2. 切割出来一个个的参数变量，并添加到map中
        String param[] =  paramString.split("&");
        // Pieces without '=', or ending in '=', are skipped. For a=b=c only b is kept, and a
        // repeated key keeps its last value.
        for (String s : param) {
            if (s.contains("=") &&
                    !s.substring(s.length() - 1).equals("=") &&
                                        !TextUtils.isEmpty(s.split("=")[1]))
                params.put(s.split("=")[0], s.split("=")[1]);
        }



        //3. 跳转到登录页面
        if (!TextUtils.isEmpty(params.get("native")) && "login".equals(params.get("native"))) {
            LoginActivity.startActivity(mActivity);
            // The login screen is started first, then every tracked activity is finished.
            ActivityManager.getActivity().finishAll();
            return true;
        }

        //4. 有网络时返回上一页
        if (!TextUtils.isEmpty(params.get("native")) &&
                "10000".equals(params.get("native")) &&
                                                isNetworkAvailable()) {
            webView.goBack();
            return true;
        }

        //5. 查看专家报告 传递参数：accessToken，reportId，h5Version
        if (!TextUtils.isEmpty(params.get("native")) && "see".equals(params.get("native")) && isNetworkAvailable()) {
            Map<String, String> paramsCache = new HashMap<>();
            paramsCache.put("accessToken", UserCache.getUser().getAccessToken());
            paramsCache.put("reportId", params.get("reportId"));
            paramsCache.put("h5Version", InitCache.getInit().getH5Version());
            WebActivity.startIntent(mActivity, "", HttpUrl.getH5Url(HttpUrl.H5_CONSULT_REPORT_SEE, paramsCache), paramsCache.get("reportId"));
            return true;
        }

        // This is reached for any other or absent native value, and for 10000 or see while
        // offline. Returning true stops the web view from loading the URL itself.
        onShouldOverrideUrlLoading(webView, url, params);
        return true;
    }

    public abstract void onShouldOverrideUrlLoading(WebView view, String url, Map<String, String> params);

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (isNetworkAvailable() && !TextUtils.equals(failingUrl, mLastFailedUrl)) {
            // While connected, a failing URL is reloaded once; if it fails again the offline page
            // is shown.
            mLastFailedUrl = failingUrl;
            view.loadUrl(failingUrl);
        } else {
            // Clearing the field lets the next failure of any URL get its own retry.
            mLastFailedUrl = null;
            view.loadUrl("file:///android_asset/index.html");
        }
    }

    /**
     * 检查网络状态
     */
    private boolean isNetworkAvailable() {
        Context context = mActivity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true once any reported network is CONNECTED. No networks, or no
                    // connectivity service, gives false.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
