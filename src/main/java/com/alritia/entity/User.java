/*
 * Holds the logged-in user and the user profile in one plain bean: identity, personal details,
 * counts and a few text flags, each read or written directly with no checks. Because one type
 * serves both uses, an instance built from a profile carries only what was set: every unset String
 * stays null and every unset int stays 0.
 */
package com.alritia.entity;

/**
 * The logged-in user (kept by UserCache) and the profile returned by the user endpoints.
 * role is a string such as "free", "student", "ordinary", "pontil"; isPerfectInfo and isTeam are
 * "y"/"n" strings.
 */
public class User {

    /**
     * Null on any instance where it was never set; copying profile data over a stored user without
     * carrying this value across leaves the token null.
     */
    private String accessToken;
    /**
     * Kept as text, not a number; no parsing happens here.
     */
    private String annualIncome;
    private String avatarUrl;
    /**
     * Raw date text; nothing here parses or validates the format.
     */
    private String birth;
    /**
     * The four counts (bookingNum, messageNum, orderNum, taskNum) are plain ints with no range
     * check; each defaults to 0.
     */
    private int bookingNum;
    private String className;
    private String homeAddress;
    /**
     * 0 on an instance whose id was never set.
     */
    private int id;
    private String introduction;
    /**
     * Text flag; compare with equals, because == on Strings tests identity, and a null value needs
     * a null-safe check.
     */
    private String isPerfectInfo;
    private String isTeam;
    private String job;
    private String major;
    /**
     * Free text; no set of values is enforced.
     */
    private String marriage;
    private int messageNum;
    private String nickname;
    private int orderNum;
    /**
     * Role names are compared as text; the setter stores an unlisted role unchanged.
     */
    private String role;
    private String school;
    /**
     * Held as text; its allowed values are not checked here.
     */
    private String sex;
    /**
     * Stored as given; nothing here builds or checks it.
     */
    private String shareInvitedUrl;
    private int taskNum;
    /**
     * Kept as text; any expiry comparison needs parsing outside this class.
     */
    private String vipTime;
    private String workAddress;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAnnualIncome() {
        return annualIncome;
    }

    public void setAnnualIncome(String annualIncome) {
        this.annualIncome = annualIncome;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getBookingNum() {
        return bookingNum;
    }

    public void setBookingNum(int bookingNum) {
        this.bookingNum = bookingNum;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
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

    public String getIsPerfectInfo() {
        return isPerfectInfo;
    }

    public void setIsPerfectInfo(String isPerfectInfo) {
        this.isPerfectInfo = isPerfectInfo;
    }

    public String getIsTeam() {
        return isTeam;
    }

    public void setIsTeam(String isTeam) {
        this.isTeam = isTeam;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShareInvitedUrl() {
        return shareInvitedUrl;
    }

    public void setShareInvitedUrl(String shareInvitedUrl) {
        this.shareInvitedUrl = shareInvitedUrl;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }
}
