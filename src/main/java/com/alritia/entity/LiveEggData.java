/*
 * Holds one message pushed on the live long-poll, wrapped in a data object; no field names which
 * kind it is, so the kind must be read from which fields are set.
 */
package com.alritia.entity;

import java.util.List;

/**
 * Message pushed on the live long-poll (parsed with JSONUtil.getObj): a PPT page or a quiz.
 */
public class LiveEggData {

    /**
     * Null when the message has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Fields for both kinds of message; those the message does not carry stay null.
     */
    public static class DataBean {

        /**
         * Answer options of a pushed quiz.
         */
        private List<AnswerBean> answer;
        /**
         * Address of the PPT page to show.
         */
        private String pptUrl;
        private String question;
        /**
         * A String here, while LiveData.questionId is an int, so comparing them needs a
         * conversion.
         */
        private String questionId;

        public List<AnswerBean> getAnswer() {
            return answer;
        }

        public void setAnswer(List<AnswerBean> answer) {
            this.answer = answer;
        }

        public String getPptUrl() {
            return pptUrl;
        }

        public void setPptUrl(String pptUrl) {
            this.pptUrl = pptUrl;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }
    }

    /**
     * One answer option of a pushed quiz.
     */
    public static class AnswerBean {

        /**
         * Option text as sent.
         */
        private String item;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }
    }
}
