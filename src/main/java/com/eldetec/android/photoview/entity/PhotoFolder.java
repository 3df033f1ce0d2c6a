/*
 * Groups photos under an album id and name, with a cover photo and the album's photo list, through
 * plain getters and setters.
 */
package com.eldetec.android.photoview.entity;

import java.util.List;

/**
 * 一个相册：id（0 为"全部图片"）、名称、封面照片、照片列表
 */
public class PhotoFolder {

    private int folderId;
    private String folderName;
    /**
     * Set on its own: nothing here ties the cover to an entry of photoList.
     */
    private Photo coverPhoto;
    /**
     * The setter keeps the caller's list by reference, so later changes to that list show through
     * the getter.
     */
    private List<Photo> photoList;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Photo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(Photo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }
}
