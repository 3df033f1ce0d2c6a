/*
 * Hosts an X5 web page whose URL and title come from the fragment arguments, and shows its load
 * progress in a bar. Every URL the page tries to open is caught instead of loaded: its last path
 * segment is split into key=value pairs, and the title picks a handler that may open a native
 * reward-detail screen from the "native" and "id" values. A new web view is built and added to
 * mainLL in each onCreateView and removed and destroyed in onDestroyView.
 */
package com.alritia.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.x5weblib.X5WebView;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.control.reward.RewardDetailsActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WebFragment extends BaseFragment {

    @FindViewById(id = R.id.mainLayout)
    private LinearLayout mainLL;
    @FindViewById(id = R.id.progress)
    private ProgressBar progressPb;

    private static final String URL = "url";
    private static final String TITLE = "title";
    //发榜
    public static final String PUBLISH = "发榜";
    //揭榜
    public static final String OPERATE = "揭榜";
    private X5WebView x5WV;

    /**
     * The title stored here later decides which handler h5Listener calls for caught URLs.
     */
    public static WebFragment newInstance(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(TITLE, title);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = setContentView(inflater, R.layout.fragment_web, container);

        initX5WebView();

        return convertView;
    }

    @Override
    public void onDestroyView() {
        // Removed from the layout before being destroyed; the null check and reset make a second
        // call do nothing.
        if (x5WV != null) {
            mainLL.removeView(x5WV);
            x5WV.destroy();
            x5WV = null;
        }
        super.onDestroyView();
    }



    private void initX5WebView() {
        x5WV = new X5WebView(mActivity, new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    KLog.d("h5url", "url = " + url);
                    // Example: for ".../native=1&id=7" the last segment "native=1&id=7" splits
                    // into "native=1" and "id=7", giving the map native→1, id→7.
                    String[] paramTemp = url.split("/")[url.split("/").length - 1].split("&");
                    Map<String, String> paramsMap = new HashMap<>();
                    for (int i = 0; i < paramTemp.length; i++) {
                        // 只保留形如 key=value 且值非空的参数
                        if(paramTemp[i].contains("=")
                                && !paramTemp[i].substring(paramTemp[i].length() - 1).equals("=")
                                && !TextUtils.isEmpty(paramTemp[i].split("=")[1])){
                            paramsMap.put(paramTemp[i].split("=")[0], paramTemp[i].split("=")[1]);
                        }
                    }

                    h5Listener(view, url, paramsMap);
                    // Returning true stops the web view from loading the URL itself, so a caught
                    // link only acts through h5Listener.
                    return true;
                }
            });

        mainLL.addView(x5WV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //设置进度条
        x5WV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown again on any progress report, so a new load after the last one
                // finished brings it back.
                if(!progressPb.isShown()){
                    progressPb.setVisibility(View.VISIBLE);
                }
                progressPb.setProgress(newProgress);
                if (newProgress >= 100) {
                    // Half a second after loading completes the bar is reset to 0 and hidden;
                    // INVISIBLE keeps its space in the layout.
                    progressPb.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressPb.setProgress(0);
                            if(progressPb.isShown()){
                                progressPb.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 500);// 0.5秒消失
                }
            }
        });

        x5WV.loadUrl(getArguments().getString(URL));
    }

    private void h5Listener(WebView webView, String url, Map<String, String> paramsMap) {
        // A missing title, or one other than PUBLISH or OPERATE, ignores every caught URL.
        if(!TextUtils.isEmpty(getArguments().getString(TITLE))){
            switch (getArguments().getString(TITLE)){
                case PUBLISH:
                    publishH5(paramsMap);
                    break;
                case OPERATE:
                    operateH5(paramsMap);
                    break;
            }
        }
    }

    /**
     * 发榜
     */
    private void publishH5(Map<String, String> paramsMap) {
        // Only native "1" is handled; the id passed on is whatever the map holds, which is null
        // when the URL had no usable id pair.
        if(!TextUtils.isEmpty(paramsMap.get("native"))){
            switch (paramsMap.get("native")){
                case "1": //悬赏详情
                    RewardDetailsActivity.startIntent(mActivity, paramsMap.get("id"));
                    break;
            }
        }
    }

    /**
     * 揭榜
     */
    private void operateH5(Map<String, String> paramsMap) {
        // Handled the same way as publishH5: native "1" opens reward details for the given id.
        if(!TextUtils.isEmpty(paramsMap.get("native"))){
            switch (paramsMap.get("native")){
                case "1": //悬赏详情
                    RewardDetailsActivity.startIntent(mActivity, paramsMap.get("id"));
                    break;
            }
        }
    }



}
