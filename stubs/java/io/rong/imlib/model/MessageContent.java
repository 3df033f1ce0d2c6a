/*
 * Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.MessageContent), part of a chat service
 * that cannot be had here: the base of every message body (TextMessage, the app's ChatMessage).
 * It asks nothing of a subclass.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
