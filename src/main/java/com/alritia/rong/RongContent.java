/*
 * A chat-list message held as three plain strings with get/set. Nothing checks them, so the id,
 * name or content may each be null.
 */
package com.alritia.rong;

/**
 * 聊天列表中的一条消息：发送者 id（"1" 为自己）、昵称、内容
 */
public class RongContent {

    private String id;
    private String name;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
