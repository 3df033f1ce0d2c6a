/*
 * A WebView from the X5 library that turns on JavaScript and DOM storage in both constructors.
 * Only the code-built one also installs a WebViewClient.
 */
package com.eldetec.android.x5weblib;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 腾讯 X5 内核的 WebView：打开 JavaScript 与 DOM 存储
 */
public class X5WebView extends WebView {

    /**
     * 代码中创建，使用给定的 WebViewClient
     */
    public X5WebView(Context context, WebViewClient client) {
        super(context);
        initSettings();
        setWebViewClient(client);
    }

    /**
     * 布局中使用，WebViewClient 由使用者自己设置
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Called by both constructors before anything is loaded, so every page this view shows runs
     * with these settings.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets pages keep data in localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
    }
}
