/*
 * Stand-in for NoHttp (com.yolanda.nohttp): runs requests on a few worker threads and reports
 * each one to its listener on the main thread. A cancelled request reports nothing more.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each add runs on a fixed pool of threadPoolSize workers and posts onStart, then onSucceed or
 * onFailed, then onFinish to the main looper, in that order. A request stays in running until its
 * onFinish so that cancelAll can reach it. start makes a new pool only when there is none or the
 * old one was shut down.
 */
public class RequestQueue {

    private final int threadPoolSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> running = Collections.synchronizedSet(new HashSet<Request<?>>());
    private ExecutorService executor;

    public RequestQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
        start();
    }

    public synchronized void start() {
        if (executor == null || executor.isShutdown())
            executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public synchronized <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        running.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                final long begin = System.currentTimeMillis();
                try {
                    final Response<T> response = request.execute();
                    deliver(request, new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceed(what, response);
                        }
                    });
                } catch (final Exception e) {
                    deliver(request, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(what, request.url(), null, e, -1, System.currentTimeMillis() - begin);
                        }
                    });
                }
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        running.remove(request);
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /** Cancels every request that has not finished: none of them reports again. */
    public void cancelAll() {
        synchronized (running) {
            for (Request<?> request : running) request.cancel();
            running.clear();
        }
    }

    private void deliver(final Request<?> request, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) callback.run();
            }
        });
    }
}
