/*
 * Holds app-wide configuration values: storage path prefixes, payment and sharing switches,
 * Android and iOS version details, a nested set of thumbnail size strings, and a list of task
 * tips. Every field is plain text, a list or the nested bean, with no parsing or defaults, so each
 * getter returns exactly what was set, or null. Fields are declared in two groups around the
 * nested class, which has no effect on behavior.
 */
package com.alritia.entity;

import java.util.List;

public class InitData {


    /**
     * ossPathAvatar : oss/app/avatar/
     * ossPathTask : oss/huidu/task/
     * paySwitchAlipay : 1
     * paySwitchWxpay : 1
     */

    private String ossPathAvatar;
    /**
     * Path prefixes in the sample end with a slash, such as oss/huidu/task/, so a file name can be
     * appended directly.
     */
    private String ossPathTask;
    private String ossPathFeedback;
    /**
     * Switches are strings such as "1" in the sample, so code must compare text, not a boolean.
     */
    private String paySwitchAlipay;
    private String paySwitchWxpay;
    /**
     * Kept as a string, so comparing versions needs parsing rather than string order, which ranks
     * "10" before "9".
     */
    private String h5Version;
    private String wechatShareSwitch;
    private String weiboShareSwitch;
    private String qqShareSwitch;

    public String getOssPathAvatar() {
        return ossPathAvatar;
    }

    public void setOssPathAvatar(String ossPathAvatar) {
        this.ossPathAvatar = ossPathAvatar;
    }

    public String getOssPathTask() {
        return ossPathTask;
    }

    public void setOssPathTask(String ossPathTask) {
        this.ossPathTask = ossPathTask;
    }

    public String getOssPathFeedback() {
        return ossPathFeedback;
    }

    public void setOssPathFeedback(String ossPathFeedback) {
        this.ossPathFeedback = ossPathFeedback;
    }

    public String getPaySwitchAlipay() {
        return paySwitchAlipay;
    }

    public void setPaySwitchAlipay(String paySwitchAlipay) {
        this.paySwitchAlipay = paySwitchAlipay;
    }

    public String getPaySwitchWxpay() {
        return paySwitchWxpay;
    }

    public void setPaySwitchWxpay(String paySwitchWxpay) {
        this.paySwitchWxpay = paySwitchWxpay;
    }

    public String getH5Version() {
        return h5Version;
    }

    public void setH5Version(String h5Version) {
        this.h5Version = h5Version;
    }

    public String getWechatShareSwitch() {
        return wechatShareSwitch;
    }

    public void setWechatShareSwitch(String wechatShareSwitch) {
        this.wechatShareSwitch = wechatShareSwitch;
    }

    public String getWeiboShareSwitch() {
        return weiboShareSwitch;
    }

    public void setWeiboShareSwitch(String weiboShareSwitch) {
        this.weiboShareSwitch = weiboShareSwitch;
    }

    public String getQqShareSwitch() {
        return qqShareSwitch;
    }

    public void setQqShareSwitch(String qqShareSwitch) {
        this.qqShareSwitch = qqShareSwitch;
    }

    /**
     * Another string flag; nothing here interprets it.
     */
    private String isIOSCheck;

    public String getIsIOSCheck() {
        return isIOSCheck;
    }

    public void setIsIOSCheck(String isIOSCheck) {
        this.isIOSCheck = isIOSCheck;
    }

    /**
     * Stored as given, with no check that it holds a usable address.
     */
    private String androidDownload;

    public String getAndroidDownload() {
        return androidDownload;
    }

    public void setAndroidDownload(String androidDownload) {
        this.androidDownload = androidDownload;
    }

    /**
     * The version code is a String, so comparing it with an installed int code requires parsing,
     * which fails on null or non-digit text.
     */
    public String getAndroidVersionCode() {
        return androidVersionCode;
    }

    public void setAndroidVersionCode(String androidVersionCode) {
        this.androidVersionCode = androidVersionCode;
    }

    public String getAndroidVersionContent() {
        return androidVersionContent;
    }

    public void setAndroidVersionContent(String androidVersionContent) {
        this.androidVersionContent = androidVersionContent;
    }

    public String getAndroidVersionName() {
        return androidVersionName;
    }

    public void setAndroidVersionName(String androidVersionName) {
        this.androidVersionName = androidVersionName;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getIosVersionContent() {
        return iosVersionContent;
    }

    public void setIosVersionContent(String iosVersionContent) {
        this.iosVersionContent = iosVersionContent;
    }

    public String getLiveShareSwitch() {
        return liveShareSwitch;
    }

    public void setLiveShareSwitch(String liveShareSwitch) {
        this.liveShareSwitch = liveShareSwitch;
    }

    /**
     * Groups size strings per content kind; each sample value is two numbers joined by a hyphen,
     * such as 174-130 for task, so readers split on '-'.
     */
    public static class ThumbSizeBean {
        /**
         * task : 174-130
         * taskOperate : 216-216
         * video : 349-260
         */

        private String task;
        private String taskOperate;
        private String video;

        public String getTask() {
            return task;
        }

        public void setTask(String task) {
            this.task = task;
        }

        public String getTaskOperate() {
            return taskOperate;
        }

        public void setTaskOperate(String taskOperate) {
            this.taskOperate = taskOperate;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getTool() {
            return tool;
        }

        public void setTool(String tool) {
            this.tool = tool;
        }

        private String tool;

        private String searchTool;

        public String getSearchTool() {
            return searchTool;
        }

        /**
         * Only this setter in the nested class returns this; the rest return void.
         */
        public ThumbSizeBean setSearchTool(String searchTool) {
            this.searchTool = searchTool;
            return this;
        }

        private String toolCategory;

        public String getToolCategory() {
            return toolCategory;
        }

        public void setToolCategory(String toolCategory) {
            this.toolCategory = toolCategory;
        }

        private String goods;
        private String article;

        public String getGoods() {
            return goods;
        }

        public void setGoods(String goods) {
            this.goods = goods;
        }

        public String getArticle() {
            return article;
        }

        public void setArticle(String article) {
            this.article = article;
        }
    }

    /**
     * These fields belong to InitData, not ThumbSizeBean; they sit after the nested class's
     * closing brace.
     */
    private String androidVersionName;
    private String androidVersionContent;
    private String iosVersion;
    private String androidVersionCode;
    private String iosVersionContent;
    private String liveShareSwitch;
    /**
     * Null until set, so getThumbSize().getTask() throws NullPointerException when the data had no
     * thumbSize block.
     */
    private ThumbSizeBean thumbSize;
    /**
     * The list reference is stored and returned as given, so changes made through the getter's
     * result show up in this object.
     */
    private List<String> publishTaskTips;

    public ThumbSizeBean getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(ThumbSizeBean thumbSize) {
        this.thumbSize = thumbSize;
    }

    public List<String> getPublishTaskTips() {
        return publishTaskTips;
    }

    public void setPublishTaskTips(List<String> publishTaskTips) {
        this.publishTaskTips = publishTaskTips;
    }
}
