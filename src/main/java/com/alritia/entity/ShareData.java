/*
 * Holds three text values for sharing a page as a plain bean with no logic; each is null until
 * set.
 */
package com.alritia.entity;

/**
 * Share title, description and picture of a web page.
 */
public class ShareData {

    private String description;
    /**
     * Stored as given; nothing here checks that it is a URL.
     */
    private String pic;
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
