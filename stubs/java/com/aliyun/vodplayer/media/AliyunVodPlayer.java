/*
 * Stand-in for the Aliyun VOD player SDK's AliyunVodPlayer (com.aliyun.vodplayer.media), a video
 * player that is not served by any registry. There is no media: prepareAsync reports onPrepared
 * (or onError for an empty source) on the main looper, every prepared source lasts DURATION_MS,
 * and the position runs with SystemClock.uptimeMillis while Started, reporting onCompletion at the
 * end. Display, scaling and native log calls are accepted and change nothing.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    /** Length of every prepared source, as there is no media to read it from. */
    private static final long DURATION_MS = 10 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnLoadingListener onLoadingListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;

    private PlayerState state = PlayerState.Idle;
    private long duration;
    /** Position at startTime; while Started the position is this plus the uptime since. */
    private long position;
    private long startTime;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = PlayerState.Completed;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    public void enableNativeLog() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Kept only: with no media there is no loading to report.
     */
    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    /**
     * Kept only: with no media there is no buffering to report.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void prepareAsync(AliyunLocalSource source) {
        prepare(source != null && !TextUtils.isEmpty(source.source),
                "invalid input file: empty source url");
    }

    public void prepareAsync(AliyunPlayAuth playAuth) {
        prepare(playAuth != null && !TextUtils.isEmpty(playAuth.vid) && !TextUtils.isEmpty(playAuth.playAuth),
                "invalid input file: empty vid or playAuth");
    }

    private void prepare(final boolean valid, final String errorMessage) {
        handler.removeCallbacksAndMessages(null);
        state = PlayerState.Idle;
        duration = 0;
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    state = PlayerState.Prepared;
                    duration = DURATION_MS;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }
                } else {
                    state = PlayerState.Error;
                    if (onErrorListener != null) {
                        onErrorListener.onError(AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode(), 0, errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Plays from Prepared or Paused, and from the beginning again after Completed.
     */
    public void start() {
        if (state == PlayerState.Completed) {
            position = 0;
        } else if (state != PlayerState.Prepared && state != PlayerState.Paused) {
            return;
        }
        run();
    }

    public void pause() {
        if (state == PlayerState.Started) {
            hold(PlayerState.Paused);
        }
    }

    public void resume() {
        if (state == PlayerState.Paused) {
            run();
        }
    }

    public void stop() {
        if (state == PlayerState.Started) {
            hold(PlayerState.Stopped);
        } else if (state != PlayerState.Idle && state != PlayerState.Error) {
            state = PlayerState.Stopped;
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = PlayerState.Idle;
        duration = 0;
        position = 0;
        onPreparedListener = null;
        onCompletionListener = null;
        onLoadingListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
    }

    /**
     * Moves the position, kept within the source's length.
     */
    public void seekTo(int msec) {
        if (state == PlayerState.Idle || state == PlayerState.Error) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        if (state == PlayerState.Started) {
            run();
        }
    }

    public long getCurrentPosition() {
        if (state == PlayerState.Started) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - startTime);
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    /** Enters Started from the current position and schedules the completion. */
    private void run() {
        state = PlayerState.Started;
        startTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - position);
    }

    /** Leaves Started for the given state, keeping the position reached. */
    private void hold(PlayerState newState) {
        position = getCurrentPosition();
        handler.removeCallbacks(completion);
        state = newState;
    }
}
