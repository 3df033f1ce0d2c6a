/*
 * Holds one article's detail as plain fields with a getter and setter each; no method derives or
 * checks a value.
 */
package com.alritia.entity;

/**
 * Article (clock-in) detail. isFavorite and isLike are "y"/"n" strings.
 */
public class ClockInData {

    /**
     * Comment count as sent, not counted here.
     */
    private int commentNum;
    private int id;
    private String introduction;
    private String isFavorite;
    private String isLike;
    /**
     * Like count as sent; kept separately from isLike and not updated when isLike changes.
     */
    private int likes;
    private String pic;
    /**
     * Address used when sharing the article.
     */
    private String shareUrl;
    private String title;

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
