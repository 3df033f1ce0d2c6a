package com.alritia.entity;

import com.alritia.cache.InitCache;

import java.io.Serializable;

/**
 * Tool category item. Serializable because UtilBean, which is Serializable, holds a list of them.
 */
public class CategoryListData implements Serializable {

    private String description;
    private int id;
    private String name;
    private int parentId;
    private String pic;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Not a server field: pic with the tool-category thumbnail suffix from InitCache
     * appended, built on each call. Needs InitCache.getInit().getThumbSize() to be set.
     */
    public String getPicThumbnail() {
        return pic + InitCache.getInit().getThumbSize().getToolCategory();
    }
}
