/*
 * A file or folder entry for the file explorer that can be passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the six fields in the same order:
 * two strings, two booleans as bytes, then two longs. The two must change together, or every value
 * read after the first mismatch is shifted.
 */
package com.galvenia.mailui.fileexplorer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder listed by FileExplorerActivity. Parcelable: picked ones travel in the "result"
 * extra.
 */
public class FileInfo implements Parcelable {
    private String filepath;
    private String filename;
    /**
     * Parcelled along with the rest, so a picked entry arrives at the receiver with the flag still
     * set.
     */
    private boolean selected;
    private boolean directory;
    private long time;
    private long size;

    public FileInfo() {
    }

    protected FileInfo(Parcel in) {
        filepath = in.readString();
        filename = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        selected = in.readByte() != 0;
        directory = in.readByte() != 0;
        time = in.readLong();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filepath);
        dest.writeString(filename);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeLong(time);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field by its name CREATOR to rebuild FileInfo objects from a parcel, and
     * newArray to make typed arrays of them.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
