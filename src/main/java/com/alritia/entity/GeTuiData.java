package com.alritia.entity;

import java.io.Serializable;

/**
 * Push payload. Serializable: GeTuiIntentService puts it in a broadcast Intent and DialogReceiver
 * reads it back. type names the target ("live", "replyArticle", ...) and linkId its id.
 */
public class GeTuiData implements Serializable {

    private String content;
    private String linkId;
    private String type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
