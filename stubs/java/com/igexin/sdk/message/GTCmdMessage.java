/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTCmdMessage), a push service that cannot
 * be had here: the type of a command result; the stand-in never reports one.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
