/*
 * Holds one picture's gallery id, file path, thumbnail path and time taken, with plain getters and
 * setters.
 */
package com.eldetec.android.photoview.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 一张照片：相册中的 id、文件路径、缩略图路径、拍摄时间。
 * 以 Serializable 放进 Intent（单张 "PHOTO"，列表 "PHOTOS"）。
 * 是否选中由 PhotoActivity 的选中列表决定，按对象本身比较（不重写 equals）。
 */
public class Photo implements Serializable {

    /**
     * A fixed version number lets a Photo written into an Intent be read back as long as the
     * fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int photoId;
    private String photoPath;
    private String thumbPath;
    /**
     * Stays null until the setter is called, so readers must allow for a missing time.
     */
    private Date dateTaken;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }
}
