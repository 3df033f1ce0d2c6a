/*
 * Stand-in for RongCloud IMLib 2.x (io.rong.imlib.IRongCallback), part of a chat service that
 * cannot be had here: the send callback of io.rong.imkit.RongIM.sendMessage.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {

        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
