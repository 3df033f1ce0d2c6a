/*
 * Holds one audio album entry as a plain mutable bean: each accessor reads or writes a single
 * field with no checks or conversion.
 */
package com.alritia.entity;

import java.util.List;

/**
 * Home audio album item. isPay is "y"/"n", price the coin price as text ("0" means free).
 */
public class MainAudioBean {

    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getAccessRole.
     */
    private List<String> accessRole;
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String isPay;
    private String pic;
    /**
     * Text, not a number; any arithmetic needs parsing first.
     */
    private String price;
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

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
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
}
