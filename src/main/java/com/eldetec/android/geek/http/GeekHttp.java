/*
 * Singleton over one NoHttp request queue. post and get build a string request, copy in the
 * HttpParams and enqueue it with the caller's what code. On success the response body goes through
 * Result.parse; on failure a Result.failed is built; both go to the callback's onSuccess.
 * Downloads use a separate static queue, created on first use.
 */
package com.eldetec.android.geek.http;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;

import java.util.Map;

/**
 * 基于 NoHttp 的请求：回答解析为 Result，在主线程交给 ResultCallBack；请求失败时交给它一个失败的 Result
 */
public class GeekHttp {

    /**
     * Created on first call of the synchronized getHttp.
     */
    private static GeekHttp geekHttp;
    private static DownloadQueue downloadQueue;

    private final RequestQueue queue = NoHttp.newRequestQueue();

    public static synchronized GeekHttp getHttp() {
        if (geekHttp == null) geekHttp = new GeekHttp();
        return geekHttp;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public void post(int what, String url, HttpParams params, ResultCallBack back) {
        request(what, url, RequestMethod.POST, params, back);
    }

    public void get(int what, String url, HttpParams params, ResultCallBack back) {
        request(what, url, RequestMethod.GET, params, back);
    }

    public void get(int what, String url, ResultCallBack back) {
        request(what, url, RequestMethod.GET, null, back);
    }

    private void request(int what, String url, RequestMethod method, HttpParams params, final ResultCallBack back) {
        Request<String> request = NoHttp.createStringRequest(url, method);
        if (params != null) {
            // Parameters are added in the order they were first put into HttpParams.
            for (Map.Entry<String, String> param : params.getParams().entrySet()) {
                request.add(param.getKey(), param.getValue());
            }
        }
        // what comes back unchanged, so one callback can tell several requests apart.
        queue.add(what, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Parse problems become a failed Result, so the callback always gets a Result
                // object.
                back.onSuccess(what, Result.parse(response.get()));
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // The exception and response code are dropped; callers only see the message and
                // must check isSuccess.
                back.onSuccess(what, Result.failed("网络请求失败，请检查网络"));
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 下载文件到 folder/fileName，文件已存在时直接完成
     */
    public static synchronized void downFile(String url, String folder, String fileName, DownloadListener listener) {
        if (downloadQueue == null) downloadQueue = NoHttp.newDownloadQueue();
        // Each download uses what 0, so a shared listener cannot tell downloads apart by that
        // code.
        downloadQueue.add(0, NoHttp.createDownloadRequest(url, RequestMethod.GET, folder, fileName, true, false), listener);
    }
}
