/*
 * Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Message), part of a chat service that
 * cannot be had here: a message for one conversation, holding its body.
 */
package io.rong.imlib.model;

public class Message {

    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;

    private Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public MessageContent getContent() {
        return content;
    }
}
