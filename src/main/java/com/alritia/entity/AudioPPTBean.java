/*
 * Holds one audio's details and its slide pictures as plain fields with a getter and setter each.
 */
package com.alritia.entity;

import java.util.List;

/**
 * Slides (PPT pictures) of one audio.
 */
public class AudioPPTBean {

    /**
     * Duration kept as the text sent, not parsed.
     */
    private String duration;
    private String introduction;
    private String pic;
    /**
     * Slide picture addresses, in list order; null when absent.
     */
    private List<String> pptPicUrls;
    private String title;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public List<String> getPptPicUrls() {
        return pptPicUrls;
    }

    public void setPptPicUrls(List<String> pptPicUrls) {
        this.pptPicUrls = pptPicUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
