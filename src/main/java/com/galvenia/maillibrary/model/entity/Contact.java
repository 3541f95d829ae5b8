/*
 * A contact row in mail_contact that can also be passed between components as a Parcelable.
 * ORMLite builds rows it reads through the no-argument constructor and fills the stored fields.
 * writeToParcel and the Parcel constructor copy the same eleven strings and one int in one fixed
 * order, so a new field must be added at the same position in both. The check flag is in neither
 * the table nor the parcel, so a contact loaded or unparcelled starts unchecked.
 */
package com.galvenia.maillibrary.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An address-book entry keyed by a UUID string. check is a UI selection flag, neither stored nor
 * parcelled.
 */
@DatabaseTable(tableName = "mail_contact")
public class Contact implements Parcelable {
    /**
     * The table key, with only a setter here, so the caller must give each contact a unique value
     * before it is first stored.
     */
    @DatabaseField(id = true)
    private String id;//唯一标识
    @DatabaseField
    private String name;//姓名
    @DatabaseField
    private String firstLetter;//首字母（排序用）
    @DatabaseField
    private String wholeSpell;//全拼
    @DatabaseField
    private String simpleSpell;//简拼
    @DatabaseField
    private String company;//公司
    @DatabaseField
    private String department;//部门
    @DatabaseField
    private String job;//职位
    @DatabaseField
    private String mailbox;//邮箱地址
    @DatabaseField
    private String phones;//电话
    @DatabaseField
    private String extras;//备注
    /**
     * Unlike the string fields this is a primitive, so a contact never given a colour stores 0.
     * HeadUtil.getHeadColor uses the stored value as an index into its four colours, so only 0 to
     * 3 are valid there.
     */
    @DatabaseField
    private int headColor;//头像底色
    private boolean check;//是否选中

    /**
     * ORMLite needs a no-argument constructor to create the objects it reads from the table.
     */
    public Contact() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    public String getSimpleSpell() {
        return simpleSpell;
    }

    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getHeadColor() {
        return headColor;
    }

    public void setHeadColor(int headColor) {
        this.headColor = headColor;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.firstLetter);
        dest.writeString(this.wholeSpell);
        dest.writeString(this.simpleSpell);
        dest.writeString(this.company);
        dest.writeString(this.department);
        dest.writeString(this.job);
        dest.writeString(this.mailbox);
        dest.writeString(this.phones);
        dest.writeString(this.extras);
        // The int goes last; reading it at any other position would shift every value read after
        // it.
        dest.writeInt(this.headColor);
    }

    /**
     * Used only through CREATOR. readString gives back null for a string written as null, so null
     * fields stay null after the round trip.
     */
    protected Contact(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.firstLetter = in.readString();
        this.wholeSpell = in.readString();
        this.simpleSpell = in.readString();
        this.company = in.readString();
        this.department = in.readString();
        this.job = in.readString();
        this.mailbox = in.readString();
        this.phones = in.readString();
        this.extras = in.readString();
        this.headColor = in.readInt();
    }

    /**
     * Android looks this public static field up by the name CREATOR when it unparcels a Contact,
     * so the name must stay as it is.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
