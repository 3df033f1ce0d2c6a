/*
 * Fetches one page of tools filtered by a first and a second category, posting both with the
 * cached user's token through GeekHttp.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class UtilBo {
    /**
     * 工具列表
     *
     * @param back
     */
    public static void toolList(String firstCategory, String secondCategory, String pageNum, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/tool/list.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        // Both categories are sent as given, and this method does not drop empty ones.
        params.put("firstCategory", firstCategory);
        params.put("secondCategory", secondCategory);
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

}
