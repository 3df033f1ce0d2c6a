package com.alritia.entity;

import com.alritia.cache.InitCache;

import java.util.List;

/**
 * Tool item of a tool grid. isPay is "y"/"n", price the coin price as text ("0" means free).
 * secondCategoryName / secondCategoryDescription name the tool's category; the tool detail screen
 * shows them as its title and intro when no category was given to the grid.
 */
public class UtilData {

    private List<String> accessRole;
    private int id;
    private String isPay;
    private String pic;
    private String price;
    private String secondCategoryDescription;
    private String secondCategoryName;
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

    public String getSecondCategoryDescription() {
        return secondCategoryDescription;
    }

    public void setSecondCategoryDescription(String secondCategoryDescription) {
        this.secondCategoryDescription = secondCategoryDescription;
    }

    public String getSecondCategoryName() {
        return secondCategoryName;
    }

    public void setSecondCategoryName(String secondCategoryName) {
        this.secondCategoryName = secondCategoryName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Not a server field: pic with the tool thumbnail suffix from InitCache
     * appended, built on each call. Needs InitCache.getInit().getThumbSize() to be set.
     */
    public String getPicThumbnail() {
        return pic + InitCache.getInit().getThumbSize().getTool();
    }
}
