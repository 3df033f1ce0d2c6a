/*
 * Holds one video's detail: its own counters and flags, plus four nested list types for comments,
 * other course videos, rewarders and sharers. Each count is a separate int from its matching list,
 * so commentNum, shareNum and likes are never derived here from list sizes or flags, and a local
 * change has to update both sides. Every accessor reads or writes its field directly; lists are
 * stored and returned by reference, and unset lists stay null. Unlike NoticeData, none of these
 * types implement Serializable, so they cannot go into an Intent as Serializable extras as they
 * stand.
 */
package com.alritia.entity;

import java.util.List;

/**
 * Video detail with its comments, course videos, reward and share lists. Flags (isFavorite,
 * isLike, isPay, isTask) are "y"/"n" strings; type "livetorecord" marks a recorded live.
 */
public class VideoData {

    /**
     * List of strings stored by reference; null when never set, so check it before iterating.
     */
    private List<String> accessRole;
    /**
     * Stored as given; nothing here decides whether audioUrl or videoId is used for playback.
     */
    private String audioUrl;
    /**
     * Its size need not match commentNum, since the two are set separately.
     */
    private List<CommentListBean> commentList;
    /**
     * Separate int count; adding a comment to commentList locally leaves this value unchanged.
     */
    private int commentNum;
    private List<CourseVideoListBean> courseVideoList;
    private String description;
    private int id;
    /**
     * Text flag; compare with equals and handle null.
     */
    private String isFavorite;
    /**
     * Set independently of likes; a local like toggle must update both.
     */
    private String isLike;
    private String isPay;
    /**
     * Text flag like the others; read it with equals.
     */
    private String isTask;
    /**
     * Plain int; the setter stores any value given.
     */
    private int likes;
    private String pic;
    /**
     * Kept next to videoId; both are plain strings set separately, and nothing here checks that
     * they belong together.
     */
    private String playAuth;
    /**
     * Picture URL list, stored by reference; null when never set.
     */
    private List<String> pptPicUrls;
    /**
     * Price as text; parse before any arithmetic.
     */
    private String price;
    private List<RewardListBean> rewardList;
    private List<ShareListBean> shareList;
    /**
     * Separate from shareList, just as commentNum is separate from commentList.
     */
    private int shareNum;
    /**
     * Stored as given; nothing here builds or checks it.
     */
    private String shareUrl;
    private String title;
    /**
     * Compared as text; values other than the one listed above are stored unchanged.
     */
    private String type;
    /**
     * Plain string id; nothing here validates it.
     */
    private String videoId;

    public List<String> getAccessRole() {
        return accessRole;
    }

    public void setAccessRole(List<String> accessRole) {
        this.accessRole = accessRole;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public List<CommentListBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentListBean> commentList) {
        this.commentList = commentList;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public List<CourseVideoListBean> getCourseVideoList() {
        return courseVideoList;
    }

    public void setCourseVideoList(List<CourseVideoListBean> courseVideoList) {
        this.courseVideoList = courseVideoList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getIsTask() {
        return isTask;
    }

    public void setIsTask(String isTask) {
        this.isTask = isTask;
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

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public List<String> getPptPicUrls() {
        return pptPicUrls;
    }

    public void setPptPicUrls(List<String> pptPicUrls) {
        this.pptPicUrls = pptPicUrls;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<RewardListBean> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<RewardListBean> rewardList) {
        this.rewardList = rewardList;
    }

    public List<ShareListBean> getShareList() {
        return shareList;
    }

    public void setShareList(List<ShareListBean> shareList) {
        this.shareList = shareList;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * One comment. isFine and isLike are "y"/"n".
     */
    public static class CommentListBean {

        private String avatarUrl;
        private String content;
        /**
         * Comment id, distinct from userId of its author.
         */
        private int id;
        /**
         * Text flags; compare with equals.
         */
        private String isFine;
        private String isLike;
        /**
         * Count kept apart from isLike; the two are set separately.
         */
        private int likes;
        /**
         * Author id, 0 when not set.
         */
        private int userId;
        /**
         * Role as text, with no check on its value.
         */
        private String userRole;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIsFine() {
            return isFine;
        }

        public void setIsFine(String isFine) {
            this.isFine = isFine;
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

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserRole() {
            return userRole;
        }

        public void setUserRole(String userRole) {
            this.userRole = userRole;
        }
    }

    /**
     * Another video of the same course.
     */
    public static class CourseVideoListBean {

        /**
         * This video's own access list, independent of the outer video's accessRole.
         */
        private List<String> accessRole;
        /**
         * Id of the other course video, not of the video holding this list.
         */
        private int id;
        /**
         * Raw picture URL; unlike SearchData, no thumbnail suffix is added here.
         */
        private String pic;
        private String title;

        public List<String> getAccessRole() {
            return accessRole;
        }

        public void setAccessRole(List<String> accessRole) {
            this.accessRole = accessRole;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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
    }

    /**
     * One user who rewarded the video.
     */
    public static class RewardListBean {

        /**
         * Same three fields as ShareListBean, yet a distinct type, so a list of one cannot be
         * assigned to the other's field.
         */
        private String avatarUrl;
        /**
         * Defaults to 0 when not set.
         */
        private int userId;
        private String userRole;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserRole() {
            return userRole;
        }

        public void setUserRole(String userRole) {
            this.userRole = userRole;
        }
    }

    /**
     * One user who shared the video.
     */
    public static class ShareListBean {

        /**
         * Kept separate from RewardListBean; a change to one class's fields does not carry over to
         * the other.
         */
        private String avatarUrl;
        private int userId;
        /**
         * Text role, not checked here.
         */
        private String userRole;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserRole() {
            return userRole;
        }

        public void setUserRole(String userRole) {
            this.userRole = userRole;
        }
    }
}
