/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTTransmitMessage), a push service that
 * cannot be had here: a pass-through message, holding its payload bytes.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
