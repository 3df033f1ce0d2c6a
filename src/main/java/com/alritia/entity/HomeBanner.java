/*
 * Describes one banner entry: what to show (pic, title, description, videoUrl, sizeType) and where
 * a tap leads (type plus targetId), with category, price and access fields. Most setters return
 * this for chaining, while setPic, setTargetId and setType return void. Only getTitle and
 * getDescription replace null or empty text with ""; every other getter can return null.
 */
package com.alritia.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class HomeBanner implements Serializable {

    /**
     * description :
     * firstCategory : 会员讲座
     * targetId : 16755
     * title :
     * type : courseVideo
     */

    private String description;
    private String firstCategory;
    private String pic;
    /**
     * Defaults to 0 when absent; the sample pairs 16755 with type courseVideo, so the id is read
     * according to type.
     */
    private int targetId;
    private String title;

    /**
     * Free text, not checked against BannerType, so an unknown value is stored as is.
     */
    private String type;
    private String secondCategory;
    private String isPay;
    private String price;
    /**
     * Null until set; the getter returns the same list reference that was stored.
     */
    private List<String> accessRole;
    private String videoUrl;
    private String sizeType;

    public String getSizeType() {
        return sizeType;
    }

    public HomeBanner setSizeType(String sizeType) {
        this.sizeType = sizeType;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public HomeBanner setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    /**
     * Returns "" for null or empty text so callers can use the result without a null check;
     * getTitle does the same.
     */
    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public HomeBanner setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public HomeBanner setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getFirstCategory() {
        return firstCategory;
    }

    public HomeBanner setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
        return this;
    }

    public String getSecondCategory() {
        return secondCategory;
    }

    public HomeBanner setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
        return this;
    }

    public String getIsPay() {
        return isPay;
    }

    public HomeBanner setIsPay(String isPay) {
        this.isPay = isPay;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public HomeBanner setPrice(String price) {
        this.price = price;
        return this;
    }

    public List<String> getAccessRole() {
        return accessRole;
    }

    public HomeBanner setAccessRole(List<String> accessRole) {
        this.accessRole = accessRole;
        return this;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
