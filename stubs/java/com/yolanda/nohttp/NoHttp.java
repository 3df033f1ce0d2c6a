/*
 * Stand-in for NoHttp (com.yolanda.nohttp), an HTTP client that is not served by any registry:
 * string requests run on a queue of worker threads, downloads are written to a file, and every
 * callback arrives on the main thread.
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

public class NoHttp {

    private static final int THREAD_POOL_SIZE = 3;

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(THREAD_POOL_SIZE);
    }

    /** isRange (resuming a partial download) is not supported by this stand-in: it starts over. */
    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder,
                                                       String filename, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, filename, isDeleteOld);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(THREAD_POOL_SIZE);
    }
}
