/*
 * Holds one search result of any kind in a single flat bean, so each type fills only the fields it
 * uses and the rest stay null or 0. The type field decides which other fields mean anything, and
 * nothing here checks that combination. Apart from plain accessors, getPicThumbnail builds a
 * display URL on each call by appending a size suffix read from InitCache.
 */
package com.alritia.entity;

import com.alritia.cache.InitCache;

import java.util.List;

/**
 * Search result item of any kind; type is "task", "video", "article", "tool", "consultReport"
 * or "audio". On the overview page one item per type carries totalCount.
 */
public class SearchData {

    /**
     * Stored by reference; the getter hands back the same list the setter was given.
     */
    private List<String> accessRole;
    private String avatarUrl;
    /**
     * Plain counts (browses, likes and the task counts) default to 0 for types that do not carry
     * them, so 0 cannot tell absent from zero.
     */
    private int browses;
    private String content;
    private String createTime;
    private int id;
    /**
     * Text flags; compare with equals, as they are Strings and may be null.
     */
    private String isPay;
    private String isSubScribe;
    private int likes;
    private String pic;
    /**
     * Text price; parse before any arithmetic.
     */
    private String price;
    private String secondCategoryDescription;
    /**
     * Category name and description are separate strings with no link enforced.
     */
    private String secondCategoryName;
    /**
     * Count paired with taskOperateName; the two are set separately.
     */
    private int taskOperateCount;
    private String taskOperateName;
    private int taskPeekCount;
    private String title;
    /**
     * Stays 0 on every other item, so reading it from an item that does not carry it gives 0, not
     * the type's count.
     */
    private int totalCount;
    /**
     * Compared as text against the type names; an unknown value is stored as is.
     */
    private String type;
    private String userName;

    public List<String> getAccessRole() {
        return accessRole;
    }

    public void setAccessRole(List<String> accessRole) {
        this.accessRole = accessRole;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getBrowses() {
        return browses;
    }

    public void setBrowses(int browses) {
        this.browses = browses;
    }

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getIsSubScribe() {
        return isSubScribe;
    }

    public void setIsSubScribe(String isSubScribe) {
        this.isSubScribe = isSubScribe;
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

    public String getSecondCategoryDescription() {
        return secondCategoryDescription;
    }

    public void setSecondCategoryDescription(String secondCategoryDescription) {
        this.secondCategoryDescription = secondCategoryDescription;
    }

    public String getSecondCategoryName() {
        return secondCategoryName;
    }

    public void setSecondCategoryName(String secondCategoryName) {
        this.secondCategoryName = secondCategoryName;
    }

    public int getTaskOperateCount() {
        return taskOperateCount;
    }

    public void setTaskOperateCount(int taskOperateCount) {
        this.taskOperateCount = taskOperateCount;
    }

    public String getTaskOperateName() {
        return taskOperateName;
    }

    public void setTaskOperateName(String taskOperateName) {
        this.taskOperateName = taskOperateName;
    }

    public int getTaskPeekCount() {
        return taskPeekCount;
    }

    public void setTaskPeekCount(int taskPeekCount) {
        this.taskPeekCount = taskPeekCount;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Not a server field: pic with the search-tool thumbnail suffix from InitCache
     * appended, built on each call. Needs InitCache.getInit().getThumbSize() to be set.
     */
    public String getPicThumbnail() {
        // String concatenation: a pic of "p" and a suffix of "s" give "ps"; a null pic yields the
        // text "null" followed by the suffix.
        return pic + InitCache.getInit().getThumbSize().getSearchTool();
    }
}
