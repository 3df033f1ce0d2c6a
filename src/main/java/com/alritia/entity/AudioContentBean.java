/*
 * Holds one audio album as plain fields with getters and setters; its tracks are AudioBean items
 * in contentList.
 */
package com.alritia.entity;

import java.util.List;

/**
 * Audio album detail with its list of tracks.
 */
public class AudioContentBean {

    /**
     * Tracks of the album; null when the field is absent.
     */
    private List<AudioBean> contentList;
    private String introduction;
    private String pic;
    private String title;
    /**
     * Count as sent; it is not derived from contentList, so the two can differ.
     */
    private int totalCount;

    public List<AudioBean> getContentList() {
        return contentList;
    }

    public void setContentList(List<AudioBean> contentList) {
        this.contentList = contentList;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
