/*
 * Carries one person's profile fields and that person's list of dynamics, each dynamic a nested
 * bean with content, time, source and title. Every accessor reads or writes its field directly,
 * with no checks, so values come out exactly as they were set.
 */
package com.alritia.entity;

import java.util.List;

/**
 * A person's home page (profile and dynamic list); CodeActivity reads the discount code from it.
 */
public class MyData {

    private String avatarUrl;
    /**
     * Kept as text next to discountFee; the two are set independently and nothing here ties one to
     * the other.
     */
    private String discountCode;
    private String discountFee;
    /**
     * Null until set; the setter keeps the given list itself, so the getter returns that same list
     * and edits to it are shared.
     */
    private List<DynamicListBean> dynamicList;
    /**
     * Defaults to 0 when never set.
     */
    private int id;
    private String introduction;
    private String nickname;
    /**
     * Held as text, so any check on it compares strings with equals.
     */
    private String role;
    private String sex;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(String discountFee) {
        this.discountFee = discountFee;
    }

    public List<DynamicListBean> getDynamicList() {
        return dynamicList;
    }

    public void setDynamicList(List<DynamicListBean> dynamicList) {
        this.dynamicList = dynamicList;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * One dynamic of the person; source names the action ("rewardArticle", "publishTask", ...).
     */
    public static class DynamicListBean {

        private String content;
        /**
         * Kept as the raw text given; no date parsing or formatting happens here.
         */
        private String createTime;
        /**
         * Compared as plain text; a value outside the known actions is stored as is.
         */
        private String source;
        private String title;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
