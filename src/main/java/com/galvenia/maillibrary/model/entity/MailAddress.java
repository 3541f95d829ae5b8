/*
 * One mail address with its display name and head color, stored in mail_mailaddress and keyed by
 * the address itself. It is also a Parcelable, so it can be passed between Android components.
 * Android rebuilds objects and arrays from a Parcel through CREATOR, whose parcel constructor
 * reads the fields back in the order writeToParcel writes them.
 */
package com.galvenia.maillibrary.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mail_mailaddress")
public class MailAddress implements Parcelable {
    /**
     * id = true makes the mailbox string the primary key, supplied by the caller, so saving two
     * objects with the same address refers to one row.
     */
    @DatabaseField(canBeNull = false, id = true)
    private String mailbox;//邮箱地址
    @DatabaseField
    private String displayName;//显示的昵称
    @DatabaseField
    private int headColor;//头像底色

    public MailAddress() {
    }

    public MailAddress(String mailbox) {
        this.mailbox = mailbox;
    }

    public MailAddress(String mailbox, String displayName) {
        this.mailbox = mailbox;
        this.displayName = displayName;
    }

    public String getMailbox() {
        fetchPrefix();
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getHeadColor() {
        return headColor;
    }

    public void setHeadColor(int headColor) {
        this.headColor = headColor;
    }

    public String getShowName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else {
            return getMailbox();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mailbox);
        dest.writeString(this.displayName);
        dest.writeInt(this.headColor);
    }

    /**
     * Must read mailbox, displayName and headColor in exactly the order writeToParcel writes them.
     * Changing one order without the other mixes up the fields.
     */
    protected MailAddress(Parcel in) {
        this.mailbox = in.readString();
        this.displayName = in.readString();
        this.headColor = in.readInt();
    }

    public static final Creator<MailAddress> CREATOR = new Creator<MailAddress>() {
        @Override
        public MailAddress createFromParcel(Parcel source) {
            return new MailAddress(source);
        }

        @Override
        public MailAddress[] newArray(int size) {
            return new MailAddress[size];
        }
    };

    @Override
    public String toString() {
        return "MailAddress{" +
                "mailbox='" + mailbox + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    public void fetchPrefix() {
    }
}
