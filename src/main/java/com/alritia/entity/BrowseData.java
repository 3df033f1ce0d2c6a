/*
 * Holds three int ids, each 0 until set.
 */
package com.alritia.entity;

public class BrowseData {
    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getToolId() {
        return toolId;
    }

    public void setToolId(int toolId) {
        this.toolId = toolId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    private int articleId;
    private int toolId;
    private int videoId;

    /**
     * Builds a new array on each call, ordered video, article, tool, which differs from the field
     * order.
     */
    public int[] getList(){
        return new int[]{videoId, articleId, toolId};
    }
}
