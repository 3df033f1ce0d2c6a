package com.alritia.entity;

/**
 * Favourite state of a consult report; also built locally by WebActivity. isFavorite is "y"/"n".
 */
public class ConsultReportFavorite {

    /**
     * Only set (by WebActivity, to the report id it was opened with); nothing reads it back.
     */
    private String id;
    private String isFavorite;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
