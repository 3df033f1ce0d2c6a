/*
 * Stand-in for the Aliyun VOD player SDK's AliyunErrorCode (com.aliyun.vodplayer.media), a video
 * player that is not served by any registry: the error codes the app compares, with numbers of the
 * stand-in's own choosing.
 */
package com.aliyun.vodplayer.media;

public enum AliyunErrorCode {
    ALIVC_ERR_INVALID_INPUTFILE(4001),
    ALIVC_ERROR_LOADING_TIMEOUT(4002),
    ALIVC_ERR_NO_NETWORK(4003);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
