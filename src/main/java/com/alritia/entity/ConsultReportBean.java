/*
 * Holds one consult report item as plain fields with a getter and setter each.
 */
package com.alritia.entity;

import java.io.Serializable;

/**
 * Consult report item. Serializable because UtilBean, which is Serializable, holds a list of them.
 */
public class ConsultReportBean implements Serializable {

    /**
     * Expiry date kept as display text; not parsed here.
     */
    private String expireDateStr;
    private int id;
    /**
     * Price kept as text, so compare it as a string.
     */
    private String packPrice;
    private String pic;
    private String title;

    public String getExpireDateStr() {
        return expireDateStr;
    }

    public void setExpireDateStr(String expireDateStr) {
        this.expireDateStr = expireDateStr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(String packPrice) {
        this.packPrice = packPrice;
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
