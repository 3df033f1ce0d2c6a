/*
 * A chat-room message type with no fields of its own and only an empty constructor.
 */
package com.alritia.rong;

import io.rong.imlib.model.MessageContent;

/**
 * 聊天室自定义消息体，由 ChatItemProvider 显示；ChatItemProvider 不读取任何成员
 */
public class ChatMessage extends MessageContent {

    public ChatMessage() {
    }
}
