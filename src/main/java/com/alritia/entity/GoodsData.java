package com.alritia.entity;

import com.alritia.cache.InitCache;

/**
 * Shop goods item. Prices are text; an empty or "0" memberPrice means no member price.
 */
public class GoodsData {

    private int id;
    private String memberPrice;
    private String pic;
    private String price;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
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

    /**
     * Not a server field: pic with the goods thumbnail suffix from InitCache
     * appended, built on each call. Needs InitCache.getInit().getThumbSize() to be set.
     */
    public String getPicThumbnail() {
        return pic + InitCache.getInit().getThumbSize().getGoods();
    }
}
