/*
 * Stand-in for RongCloud IMLib 2.x (io.rong.imlib.RongIMClient), part of a chat service that
 * cannot be had here: only the callback types the code uses with io.rong.imkit.RongIM.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    private RongIMClient() {
    }

    public static abstract class ConnectCallback {

        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {

        boolean onReceived(Message message, int left);
    }

    /**
     * The stand-in never fails, so no code is ever reported; UNKNOWN is here so the type has a
     * value.
     */
    public enum ErrorCode {
        UNKNOWN("unknown");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
