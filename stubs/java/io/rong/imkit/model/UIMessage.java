/*
 * Stand-in for RongCloud IMKit 2.x (io.rong.imkit.model.UIMessage), part of a chat service that
 * cannot be had here: the type a message provider is handed; the code reads nothing from it.
 */
package io.rong.imkit.model;

public class UIMessage {
}
