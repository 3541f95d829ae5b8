/*
 * Plain holder grouping a gallery folder's photos with the photo used as its cover. Nothing ties
 * coverPhoto to photoList, so whoever fills the object keeps the two in line.
 */
package com.galvenia.mailui.gallery.entity;

import java.util.List;

/**
 * A gallery folder (bucket) with its photos and cover.
 */
public class PhotoFolderInfo {
    /**
     * Has only a setter here, so the id can be set but not read back through this class.
     */
    private int folderId;
    private String folderName;
    private PhotoInfo coverPhoto;
    private List<PhotoInfo> photoList;

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoInfo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }
}
