/*
 * Holds one reward record as plain get/set properties: publisher and operator details, counters,
 * String flags, picture URL lists, and a nested list of per-operation entries. The only computed
 * members are the thumbnail getters. They rebuild a reused list by appending a size suffix, read
 * from InitCache's thumb-size settings, to each full picture URL. Task pictures use the task
 * suffix and operation pictures use the task-operate suffix. The outer class and OperateListBean
 * both implement Serializable, so a record and its nested entries can be serialized together as
 * one object graph.
 */
package com.alritia.entity;

import com.alritia.cache.InitCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable with no synchronisation. Every setter stores the given reference as is, with no
 * validation and no copy of lists.
 */
public class RewardData implements Serializable{

    /**
     * Roles are kept as free-form Strings, so any check against them is a string comparison with
     * whatever values the data source supplies.
     */
    private String            publisherRole;
    private String            operatorRole;
    private String            answerRole;
    private String            shareUrl;
    /**
     * The is* flags here and below are Strings, not booleans, so tests on them must use string
     * equality rather than boolean logic.
     */
    private String            isTeam;
    private String            operateContent;
    private int               fee;
    private int               id;
    private String            isFavorite;
    private String            isFine;
    /**
     * Full-size operation picture URLs, and the only input to getOperatePicsThumbnail. This field
     * is null until it is set.
     */
    private List<String>      operatePics;
    /**
     * Created eagerly so the first clear() in getOperatePicsThumbnail has a list to work on. It
     * serves as a reused output buffer rather than independent state.
     */
    private List<String>      operatePicsThumbnail =  new ArrayList<>();
    /**
     * Unlike the thumbnail lists, this has no default and stays null until setOperateList is
     * called.
     */
    private List<OperateListBean>operateList;
    private String            countdown;
    private String            isOperate;
    private String            operatorName;
    private String            operatorAvatar;
    private String            operatorIntroduction;
    private int               operateId;
    private String            state;
    private String            content;
    private List<String>      pics;
    /**
     * Reused output buffer for getPicsThumbnail, created eagerly for the same reason as
     * operatePicsThumbnail.
     */
    private List<String>      picsThumbnail  =  new ArrayList<>();
    private int               limitTime;
    private int               publisherId;
    private int               userId;
    private int               operateNum;
    private int               peekNum;
    private int               browses;
    private int               supportNum;
    private int               operatorId;
    private int               baozi;
    private String            currentRole;
    private String            isDelete;
    private String            isPeek;
    /**
     * Both timestamps are longs, so values beyond the int range fit. Nothing here converts or
     * formats them.
     */
    private long              createTime;
    private long              updateTime;
    private String            publisherName;
    private String            publisherAvatar;

    public String getPublisherRole() {
        return publisherRole;
    }

    public void setPublisherRole(String publisherRole) {
        this.publisherRole = publisherRole;
    }

    public String getOperatorRole() {
        return operatorRole;
    }

    public void setOperatorRole(String operatorRole) {
        this.operatorRole = operatorRole;
    }

    public String getAnswerRole() {
        return answerRole;
    }

    public void setAnswerRole(String answerRole) {
        this.answerRole = answerRole;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getIsTeam() {
        return isTeam;
    }

    public void setIsTeam(String isTeam) {
        this.isTeam = isTeam;
    }

    public int getBaozi() {
        return baozi;
    }

    public void setBaozi(int baozi) {
        this.baozi = baozi;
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

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCurrentRole() {
        return currentRole;
    }

    public void setCurrentRole(String currentRole) {
        this.currentRole = currentRole;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getIsFine() {
        return isFine;
    }

    public void setIsFine(String isFine) {
        this.isFine = isFine;
    }

    public String getIsOperate() {
        return isOperate;
    }

    public void setIsOperate(String isOperate) {
        this.isOperate = isOperate;
    }

    public String getIsPeek() {
        return isPeek;
    }

    public void setIsPeek(String isPeek) {
        this.isPeek = isPeek;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    public int getOperateId() {
        return operateId;
    }

    public void setOperateId(int operateId) {
        this.operateId = operateId;
    }

    public int getOperateNum() {
        return operateNum;
    }

    public void setOperateNum(int operateNum) {
        this.operateNum = operateNum;
    }

    public String getOperatorAvatar() {
        return operatorAvatar;
    }

    public void setOperatorAvatar(String operatorAvatar) {
        this.operatorAvatar = operatorAvatar;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorIntroduction() {
        return operatorIntroduction;
    }

    public void setOperatorIntroduction(String operatorIntroduction) {
        this.operatorIntroduction = operatorIntroduction;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public int getPeekNum() {
        return peekNum;
    }

    public void setPeekNum(int peekNum) {
        this.peekNum = peekNum;
    }

    public String getPublisherAvatar() {
        return publisherAvatar;
    }

    public void setPublisherAvatar(String publisherAvatar) {
        this.publisherAvatar = publisherAvatar;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public int getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<OperateListBean> getOperateList() {
        return operateList;
    }

    public void setOperateList(List<OperateListBean> operateList) {
        this.operateList = operateList;
    }

    public List<String> getOperatePics() {
        return operatePics;
    }

    public void setOperatePics(List<String> operatePics) {
        this.operatePics = operatePics;
    }

    /**
     * Builds one thumbnail URL per operation picture by string concatenation, keeping the order of
     * operatePics. For example, a list of two URLs gives two entries, each the original URL
     * followed by the task-operate suffix.
     */
    public List<String> getOperatePicsThumbnail() {
        // rebuilt on each call so repeated calls don't duplicate entries
        operatePicsThumbnail.clear();
        // Precondition: operatePics must be non-null, since the loop reads it directly. An empty
        // list yields an empty thumbnail list.
        for (String url: operatePics) {
            // The suffix is looked up through InitCache on every element and every call. A changed
            // thumb-size setting therefore shows up on the next call without rebuilding this
            // object.
            operatePicsThumbnail.add(url + InitCache.getInit().getThumbSize().getTaskOperate());
        }
        // Returns the internal list itself, not a copy. A list obtained earlier is cleared and
        // refilled when this getter runs again.
        return operatePicsThumbnail;
    }

    /**
     * A list passed here is cleared and refilled on the next getOperatePicsThumbnail call, so its
     * contents do not survive a get. It must also be mutable, because the getter calls clear and
     * add on it.
     */
    public void setOperatePicsThumbnail(List<String> operatePicsThumbnail) {
        this.operatePicsThumbnail = operatePicsThumbnail;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    /**
     * Same scheme as getOperatePicsThumbnail, but it reads pics and appends the task suffix. Three
     * picture URLs give three thumbnail URLs in the same order.
     */
    public List<String> getPicsThumbnail() {
        // rebuilt on each call so repeated calls don't duplicate entries
        picsThumbnail.clear();
        // Requires pics to be non-null. An empty pics list gives an empty result.
        for (String url: pics) {
            // The task suffix is read from InitCache on each iteration, like the task-operate
            // suffix above.
            picsThumbnail.add(url + InitCache.getInit().getThumbSize().getTask());
        }
        // The caller receives the shared buffer, and the next call to this getter rewrites it in
        // place.
        return picsThumbnail;
    }

    public void setPicsThumbnail(List<String> picsThumbnail) {
        // Whatever is set here is discarded on the next getPicsThumbnail call, which clears the
        // list and fills it from pics.
        this.picsThumbnail = picsThumbnail;
    }


    /**
     * One entry of operateList, carrying its operator's details, a support count, String flags and
     * its own operation pictures. It implements Serializable so records can be serialized with
     * their entries.
     */
    public static class OperateListBean implements Serializable {

        private String operatorRole;
        private String content;
        private int id;
        private String isBestAnswer;
        private String isSupport;
        private String operatorAvatar;
        private int operatorId;
        private String operatorIntroduction;
        private String operatorName;
        private int supportNum;
        /**
         * The data-prefixed fields are all Strings. For example, dataId is a String while id is an
         * int, so the two cannot be compared without parsing.
         */
        private String dataBaoZi;
        private String dataCurrentRole;
        private String dataId;
        private String dataIsPeek;
        private List<String> operatePics;
        /**
         * Reused output buffer for this entry's getOperatePicsThumbnail, created eagerly so its
         * first clear() works.
         */
        private List<String> operatePicsThumbnail =  new ArrayList<>();


        public String getOperatorRole() {
            return operatorRole;
        }

        public void setOperatorRole(String operatorRole) {
            this.operatorRole = operatorRole;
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

        public String getIsBestAnswer() {
            return isBestAnswer;
        }

        public void setIsBestAnswer(String isBestAnswer) {
            this.isBestAnswer = isBestAnswer;
        }

        public String getIsSupport() {
            return isSupport;
        }

        public void setIsSupport(String isSupport) {
            this.isSupport = isSupport;
        }

        public String getOperatorAvatar() {
            return operatorAvatar;
        }

        public void setOperatorAvatar(String operatorAvatar) {
            this.operatorAvatar = operatorAvatar;
        }

        public int getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(int operatorId) {
            this.operatorId = operatorId;
        }

        public String getOperatorIntroduction() {
            return operatorIntroduction;
        }

        public void setOperatorIntroduction(String operatorIntroduction) {
            this.operatorIntroduction = operatorIntroduction;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        public int getSupportNum() {
            return supportNum;
        }

        public void setSupportNum(int supportNum) {
            this.supportNum = supportNum;
        }

        public String getDataBaoZi() {
            return dataBaoZi;
        }

        public void setDataBaoZi(String dataBaoZi) {
            this.dataBaoZi = dataBaoZi;
        }

        public String getDataCurrentRole() {
            return dataCurrentRole;
        }

        public void setDataCurrentRole(String dataCurrentRole) {
            this.dataCurrentRole = dataCurrentRole;
        }

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public String getDataIsPeek() {
            return dataIsPeek;
        }

        public void setDataIsPeek(String dataIsPeek) {
            this.dataIsPeek = dataIsPeek;
        }

        public List<String> getOperatePics() {
            return operatePics;
        }

        public void setOperatePics(List<String> operatePics) {
            this.operatePics = operatePics;
        }

        /**
         * Uses the same task-operate suffix as the outer class's method of the same name, so an
         * entry's thumbnails match the record's operation thumbnails. operatePics must be
         * non-null, and the returned list is this entry's shared buffer.
         */
        public List<String> getOperatePicsThumbnail() {
            // rebuilt on each call so repeated calls don't duplicate entries
            operatePicsThumbnail.clear();
            for (String url: operatePics) {
                operatePicsThumbnail.add(url + InitCache.getInit().getThumbSize().getTaskOperate());
            }
            return operatePicsThumbnail;
        }

        public void setOperatePicsThumbnail(List<String> operatePicsThumbnail) {
            this.operatePicsThumbnail = operatePicsThumbnail;
        }
    }
}
