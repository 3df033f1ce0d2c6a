/*
 * Stand-in for the Aliyun VOD player SDK's IAliyunVodPlayer (com.aliyun.vodplayer.media), a video
 * player that is not served by any registry: the player's listener interfaces, scaling modes and
 * states.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT
    }

    /**
     * Replay is never entered by the stand-in; it exists for the callers' comparisons.
     */
    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped, Completed, Replay, Error
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnErrorListener {
        void onError(int code, int extra, String msg);
    }
}
