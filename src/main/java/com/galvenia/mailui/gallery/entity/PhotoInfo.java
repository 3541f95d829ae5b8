/*
 * Holds one gallery item (id, file path, duration, size and a selected flag) and flattens it into
 * a Parcel so it can be passed between components; the Parcel constructor reads back the fields
 * that writeToParcel wrote.
 */
package com.galvenia.mailui.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo or video of the device gallery. Parcelable: picked ones travel in the "result" extra.
 */
public class PhotoInfo implements Parcelable {
    private int photoId;
    private String photoPath;
    private long duration;
    private long size;
    private boolean selected;

    public PhotoInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, string, two longs, byte); adding or
     * reordering a field on one side only would shift every later read.
     */
    protected PhotoInfo(Parcel in) {
        photoId = in.readInt();
        photoPath = in.readString();
        duration = in.readLong();
        size = in.readLong();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoId);
        dest.writeString(photoPath);
        dest.writeLong(duration);
        dest.writeLong(size);
        // The flag is written as a single byte, 1 or 0, and read back with any non-zero byte
        // meaning true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
