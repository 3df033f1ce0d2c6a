/*
 * Carries the purchase choices for a report: a pack offer and a single offer, each with its own
 * title, price and report id, plus a paid flag and an item count. Values arrive as strings,
 * matching the sample where isPay and both prices are 0; the two id setters return this for
 * chaining.
 */
package com.alritia.entity;

import java.io.Serializable;

public class ConsultReportPayBean implements Serializable {

    /**
     * firstTitle : 组合1
     * isPay : 0
     * packPrice : 0
     * secondTitle : 附赠内容
     * singlePrice : 0
     */

    private String firstTitle;
    private String isPay;
    /**
     * Prices are text; parse them before any arithmetic, since "0" and "0.00" are unequal as
     * strings.
     */
    private String packPrice;
    private String secondTitle;
    private String singlePrice;
    private String packReportId;
    private String singleReportId;

    /**
     * An int, so it reads 0 when never set.
     */
    private int totalCount;

    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(String packPrice) {
        this.packPrice = packPrice;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(String singlePrice) {
        this.singlePrice = singlePrice;
    }

    public String getPackReportId() {
        return packReportId;
    }

    public ConsultReportPayBean setPackReportId(String packReportId) {
        this.packReportId = packReportId;
        return this;
    }

    public String getSingleReportId() {
        return singleReportId;
    }

    public ConsultReportPayBean setSingleReportId(String singleReportId) {
        this.singleReportId = singleReportId;
        return this;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
