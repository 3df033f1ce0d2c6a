/*
 * Models a live notice in two shapes with one class: the notice page, holding the next live in
 * coming and announced lives in heraldList, and one notice's detail, holding messageList and the
 * flat fields. Fields that a given use leaves unset stay null for objects and 0 for ints, so code
 * reading one shape gets only defaults from the other shape's getters. The outer class and all
 * three nested beans implement Serializable, so writing an instance also writes coming and every
 * list element. No serialVersionUID is declared, so the runtime derives one from each class's
 * fields, and changing those fields changes it.
 */
package com.alritia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Live notice. The same class holds the notice page (coming, heraldList) and one live notice's
 * detail (messageList and the other fields). Serializable: PersonIntroActivity receives it as an
 * Intent extra, so the nested types are Serializable too.
 */
public class NoticeData implements Serializable {

    private String addressPic;
    private String avatarUrl;
    /**
     * An int count kept apart from bookingState; setting one leaves the other unchanged, so a
     * local booking change must update both.
     */
    private int bookingNum;
    /**
     * Held as text; check it with equals rather than ==, since it is a String.
     */
    private String bookingState;
    /**
     * Null until set; code reading a detail object must null-check getComing() before use.
     */
    private ComingBean coming;
    /**
     * Top-level countdown, separate from coming.countdown; the two are stored and read
     * independently, and nothing here converts the text to a duration.
     */
    private String countdown;
    private String description;
    /**
     * Must hold a serializable List implementation such as ArrayList, or writing the object fails
     * with NotSerializableException even though HeraldListBean itself is serializable.
     */
    private List<HeraldListBean> heraldList;
    /**
     * The notice's own id; liveBookingId and userId are separate ints, and each defaults to 0 when
     * not set.
     */
    private int id;
    /**
     * Text flag; as with isSubScribe, compare with equals.
     */
    private String isCanBooking;
    private String isSubScribe;
    private String liveAddress;
    /**
     * A second id kept apart from id; both are plain ints with no link between them.
     */
    private int liveBookingId;
    private String liveTime;
    /**
     * Same rule as heraldList: the list object itself must be serializable for the whole notice to
     * be written.
     */
    private List<MessageListBean> messageList;
    private String pic;
    /**
     * Stored as given; nothing here builds or checks the URL.
     */
    private String shareUrl;
    private String title;
    private String userDescription;
    /**
     * Id of the notice's user; defaults to 0 when not set.
     */
    private int userId;
    private String userIntroduction;
    /**
     * Plain text alongside userId; this class does not keep the two in step.
     */
    private String userName;

    public String getAddressPic() {
        return addressPic;
    }

    public void setAddressPic(String addressPic) {
        this.addressPic = addressPic;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getBookingNum() {
        return bookingNum;
    }

    public void setBookingNum(int bookingNum) {
        this.bookingNum = bookingNum;
    }

    public String getBookingState() {
        return bookingState;
    }

    public void setBookingState(String bookingState) {
        this.bookingState = bookingState;
    }

    public ComingBean getComing() {
        return coming;
    }

    public void setComing(ComingBean coming) {
        this.coming = coming;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<HeraldListBean> getHeraldList() {
        return heraldList;
    }

    public void setHeraldList(List<HeraldListBean> heraldList) {
        this.heraldList = heraldList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsCanBooking() {
        return isCanBooking;
    }

    public void setIsCanBooking(String isCanBooking) {
        this.isCanBooking = isCanBooking;
    }

    public String getIsSubScribe() {
        return isSubScribe;
    }

    public void setIsSubScribe(String isSubScribe) {
        this.isSubScribe = isSubScribe;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public int getLiveBookingId() {
        return liveBookingId;
    }

    public void setLiveBookingId(int liveBookingId) {
        this.liveBookingId = liveBookingId;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public List<MessageListBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageListBean> messageList) {
        this.messageList = messageList;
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

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserIntroduction() {
        return userIntroduction;
    }

    public void setUserIntroduction(String userIntroduction) {
        this.userIntroduction = userIntroduction;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The next live. countdown is text such as "1时2分3秒".
     */
    public static class ComingBean implements Serializable {

        private String avatarUrl;
        /**
         * Raw countdown text, not a number; turning it into seconds would need parsing outside
         * this bean.
         */
        private String countdown;
        private String description;
        /**
         * Id of the next live; independent of the outer notice id.
         */
        private int id;
        /**
         * String flag; unlike a boolean it can also be null when never set.
         */
        private String isSubScribe;
        private String liveTime;
        private String pic;
        private String title;
        private int userId;
        private String userName;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getCountdown() {
            return countdown;
        }

        public void setCountdown(String countdown) {
            this.countdown = countdown;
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

        public String getIsSubScribe() {
            return isSubScribe;
        }

        public void setIsSubScribe(String isSubScribe) {
            this.isSubScribe = isSubScribe;
        }

        public String getLiveTime() {
            return liveTime;
        }

        public void setLiveTime(String liveTime) {
            this.liveTime = liveTime;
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
    }

    /**
     * One announced live.
     */
    public static class HeraldListBean implements Serializable {

        private String description;
        /**
         * Id of this announced live, one per list item; duplicates in the list are not prevented
         * here.
         */
        private int id;
        /**
         * Each item holds its own copy; setting it here changes nothing in coming or in other
         * items.
         */
        private String isSubScribe;
        /**
         * Kept as the text given, with no time parsing.
         */
        private String liveTime;
        private String title;
        private String userName;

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

        public String getIsSubScribe() {
            return isSubScribe;
        }

        public void setIsSubScribe(String isSubScribe) {
            this.isSubScribe = isSubScribe;
        }

        public String getLiveTime() {
            return liveTime;
        }

        public void setLiveTime(String liveTime) {
            this.liveTime = liveTime;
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
    }

    /**
     * One message under a live notice. replyUserId is 0 for a message that is not a reply.
     */
    public static class MessageListBean implements Serializable {

        private String avatarUrl;
        private String createTime;
        /**
         * Id of the message itself, distinct from userId of its author.
         */
        private int id;
        /**
         * Text flag set independently of likes; a local like toggle has to update both fields.
         */
        private String isLike;
        /**
         * Plain int count; the setter stores any value given.
         */
        private int likes;
        private String message;
        /**
         * Check for 0 before showing replyUserName, since a non-reply message carries no reply
         * target.
         */
        private int replyUserId;
        /**
         * Read together with replyUserId; nothing here ensures one is set when the other is.
         */
        private String replyUserName;
        /**
         * Author id, kept apart from replyUserId.
         */
        private int userId;
        private String userName;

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

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getReplyUserId() {
            return replyUserId;
        }

        public void setReplyUserId(int replyUserId) {
            this.replyUserId = replyUserId;
        }

        public String getReplyUserName() {
            return replyUserName;
        }

        public void setReplyUserName(String replyUserName) {
            this.replyUserName = replyUserName;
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
    }
}
