/*
 * Holds the data of one course page as plain get/set fields: the course list, the announced lives,
 * a page count and the current live or video. getPicThumbnail in VideoLiveBean is the only method
 * that does more than get or set. It joins pic with a suffix read from InitCache, so that cache
 * must be filled before it is called. CourseList implements Serializable, so a course can travel
 * in an Intent or Bundle; neither VideoListData nor VideoLiveBean declares it.
 */
package com.alritia.entity;

import com.alritia.cache.InitCache;

import java.io.Serializable;
import java.util.List;

/**
 * Course page data: the current live (videoLive), announced lives and the course list.
 */
public class VideoListData {

    /**
     * Stored and returned as set; it stays null until setCourseList is called, so callers check it
     * before use.
     */
    private List<CourseList> courseList;
    /**
     * Callers only test it for null and size; the element type is taken to be the announced-live
     * item of NoticeData.
     */
    private List<NoticeData.HeraldListBean> heraldList;
    /**
     * A plain int: it is 0 until set, and nothing here compares it with the size of courseList.
     */
    private int totalPage;
    /**
     * May be null when no live has been set; the getter hands back the same object it was given.
     */
    private VideoLiveBean videoLive;

    public List<CourseList> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseList> courseList) {
        this.courseList = courseList;
    }

    public List<NoticeData.HeraldListBean> getHeraldList() {
        return heraldList;
    }

    public void setHeraldList(List<NoticeData.HeraldListBean> heraldList) {
        this.heraldList = heraldList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public VideoLiveBean getVideoLive() {
        return videoLive;
    }

    public void setVideoLive(VideoLiveBean videoLive) {
        this.videoLive = videoLive;
    }

    /**
     * One course; SecondCourseActivity.actionStart opens its sections.
     */
    public static class CourseList implements Serializable {

        /**
         * Defaults to 0, as an int field does, when the data never sets it.
         */
        private int id;
        private String name;
        private String pic;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    /**
     * A live or a video of a course section. isSubScribe is "y"/"n", price the coin price as text.
     */
    public static class VideoLiveBean {

        /**
         * Stored as given and possibly null; nothing here checks its entries.
         */
        private List<String> accessRole;
        private String avatarUrl;
        private String createTime;
        private int id;
        /**
         * Kept as text, so test it with equals on the string rather than as a boolean.
         */
        private String isSubScribe;
        private String pic;
        /**
         * A String, so it has to be parsed before it is used in any arithmetic or comparison.
         */
        private String price;
        private String title;
        private int userId;
        private String userName;
        private String userRole;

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

        public String getIsSubScribe() {
            return isSubScribe;
        }

        public void setIsSubScribe(String isSubScribe) {
            this.isSubScribe = isSubScribe;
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

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserRole() {
            return userRole;
        }

        public void setUserRole(String userRole) {
            this.userRole = userRole;
        }

        /**
         * Not a server field: pic with the video thumbnail suffix from InitCache
         * appended, built on each call. Needs InitCache.getInit().getThumbSize() to be set.
         */
        public String getPicThumbnail() {
            // Plain string concatenation: a pic of "a.jpg" with a suffix of "_s" gives "a.jpg_s".
            // A null pic gives "null" followed by the suffix, and no value is cached between
            // calls.
            return pic + InitCache.getInit().getThumbSize().getVideo();
        }
    }
}
