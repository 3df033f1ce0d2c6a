/*
 * Holds one live's details as plain fields, with nested option and reward types. LiveData itself
 * is not Serializable; only OptionListBean is.
 */
package com.alritia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Live detail, with the current quiz (question, questionId, optionList) and the reward list.
 * isPay is "y"/"n", price the coin price as text.
 */
public class LiveData {

    /**
     * Role strings allowed to view the live; kept as sent, with no check here.
     */
    private List<String> accessRole;
    /**
     * Balance as an int, as sent; nothing here updates it after a payment.
     */
    private int baoziBalance;
    /**
     * Chat room id, kept as sent.
     */
    private String chatroomId;
    /**
     * Play address used as is; no fallback is chosen here.
     */
    private String defaultPlayUrl;
    private String description;
    private int id;
    private String isPay;
    private String notice;
    /**
     * Options of the current quiz; null when the field is absent.
     */
    private List<OptionListBean> optionList;
    private String pic;
    /**
     * A single PPT picture address, unlike AudioPPTBean, which holds a list.
     */
    private String pptPicUrl;
    /**
     * Text, so compare it as a string.
     */
    private String price;
    private String question;
    /**
     * An int here, while LiveEggData.DataBean.questionId is a String, so matching the two needs a
     * conversion.
     */
    private int questionId;
    /**
     * Users who rewarded the live; null when the field is absent.
     */
    private List<RewardListBean> rewardList;
    /**
     * Token string, kept as sent.
     */
    private String rongToken;
    /**
     * Address used when sharing the live.
     */
    private String shareUrl;
    private String title;

    public List<String> getAccessRole() {
        return accessRole;
    }

    public void setAccessRole(List<String> accessRole) {
        this.accessRole = accessRole;
    }

    public int getBaoziBalance() {
        return baoziBalance;
    }

    public void setBaoziBalance(int baoziBalance) {
        this.baoziBalance = baoziBalance;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getDefaultPlayUrl() {
        return defaultPlayUrl;
    }

    public void setDefaultPlayUrl(String defaultPlayUrl) {
        this.defaultPlayUrl = defaultPlayUrl;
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

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public List<OptionListBean> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<OptionListBean> optionList) {
        this.optionList = optionList;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPptPicUrl() {
        return pptPicUrl;
    }

    public void setPptPicUrl(String pptPicUrl) {
        this.pptPicUrl = pptPicUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public List<RewardListBean> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<RewardListBean> rewardList) {
        this.rewardList = rewardList;
    }

    public String getRongToken() {
        return rongToken;
    }

    public void setRongToken(String rongToken) {
        this.rongToken = rongToken;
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

    /**
     * One quiz answer option. Serializable: QAndAFragment passes the list in its arguments Bundle.
     * QAndAFragment also keeps the chosen position (-1 for none) and the click flag on the first
     * entry; click is local state, not a server field.
     */
    public static class OptionListBean implements Serializable {

        /**
         * Option text shown to the user.
         */
        private String item;
        /**
         * Chosen position; meaningful on the first entry only, where -1 means none.
         */
        private int position;
        /**
         * Local flag, false for a freshly built option.
         */
        private boolean click;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }

    /**
     * One user who rewarded the live.
     */
    public static class RewardListBean {

        /**
         * Avatar address, used as is.
         */
        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
