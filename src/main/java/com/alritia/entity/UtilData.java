package com.alritia.entity;

import java.util.List;

/**
 * Tool item of a tool grid. isPay is "y"/"n", price the coin price as text ("0" means free).
 */
public class UtilData {

    private List<String> accessRole;
    private int id;
    private String isPay;
    private String price;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
