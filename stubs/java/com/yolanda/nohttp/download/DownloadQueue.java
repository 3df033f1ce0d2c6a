/*
 * Stand-in for NoHttp (com.yolanda.nohttp.download): downloads on worker threads, written to a
 * temporary file and renamed when complete; progress and the outcome reach the listener on the
 * main thread. A file that is there already, and is not to be replaced, is finished at once.
 */
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each add runs on a fixed worker pool. The body streams into a sibling file ending in .nohttp,
 * which is renamed over the target only after the last byte. onStart, then onProgress on each
 * change of whole percent, then onFinish are posted to the main looper. If the length is unknown
 * (-1), progress stays 0. Any exception ends in onCancel for a cancelled request, else
 * onDownloadError.
 */
public class DownloadQueue {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.isCanceled()) listener.onCancel(what);
                            else listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        final File file = request.getFile();
        if (file.exists()) {
            if (!request.isDeleteOld()) {
                finish(what, file, listener);
                return;
            }
            file.delete();
        }
        file.getParentFile().mkdirs();
        HttpURLConnection conn = request.open();
        try {
            int code = conn.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + request.url());
            final Headers headers = new Headers(conn.getHeaderFields());
            final long total = conn.getContentLength();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, false, 0, headers, total);
                }
            });
            File temp = new File(file.getPath() + ".nohttp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long count = 0;
            int lastProgress = -1;
            try {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    final int progress = total > 0 ? (int) (count * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long fileCount = count;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, progress, fileCount);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) throw new IOException("cannot write " + file);
            finish(what, file, listener);
        } finally {
            conn.disconnect();
        }
    }

    private void finish(final int what, final File file, final DownloadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, file.getAbsolutePath());
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
