/*
 * Holds one article list row as plain fields with a getter and setter each, plus getPicThumbnail,
 * which derives a thumbnail address from pic at call time.
 */
package com.alritia.entity;

import com.alritia.cache.InitCache;

import java.util.List;

/**
 * Article (clock-in) list item. isLike and isPay are "y"/"n" strings, price is the coin price as
 * text ("0" means free).
 */
public class ArticleListData {

    /**
     * Role strings allowed to view the article; kept as sent, with no check here.
     */
    private List<String> accessRole;
    /**
     * View count as sent.
     */
    private int browses;
    private String createTime;
    private int id;
    private String introduction;
    /**
     * Compare as text: "y" and "n" are strings, not booleans.
     */
    private String isLike;
    private String isPay;
    /**
     * Like count as sent; kept separately from isLike and not recomputed when isLike changes.
     */
    private int likes;
    private String pic;
    /**
     * Text, so compare with "0" as a string; "0.0" would not match "0".
     */
    private String price;
    private String title;
    private String userName;

    public List<String> getAccessRole() {
        return accessRole;
    }

    public void setAccessRole(List<String> accessRole) {
        this.accessRole = accessRole;
    }

    public int getBrowses() {
        return browses;
    }

    public void setBrowses(int browses) {
        this.browses = browses;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Not a server field: pic with the article thumbnail suffix from InitCache
     * appended, built on each call. Needs InitCache.getInit().getThumbSize() to be set.
     */
    public String getPicThumbnail() {
        // Plain string concatenation: pic "a.jpg" with suffix "_s" gives "a.jpg_s", and a null pic
        // gives "null_s"; a null init or thumb size throws a NullPointerException.
        return pic + InitCache.getInit().getThumbSize().getArticle();
    }
}
