/*
 * Holds the signature as one ORMLite row in mail_accountsignature, with a plain getter and setter
 * for each stored value except the key. Nothing here checks or formats the values, so the stored
 * text is whatever the caller last set.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The account's signature. One row, keyed by the generated _id.
 */
@DatabaseTable(tableName = "mail_accountsignature")
public class AccountSignature {
    /**
     * ORMLite assigns this when the row is first created; with no getter or setter, code outside
     * the class cannot read or change the key.
     */
    @DatabaseField(generatedId = true)
    private int _id;//数据库中的唯一表示符
    /**
     * A primitive, so a newly built object starts with false until setOpen is called.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean open;//是否启用
    /**
     * Kept as text so it fits a string column; SignatureUtil puts a non-empty value straight into
     * a data:image/jpeg URI of an img tag, without encoding it.
     */
    @DatabaseField
    private String icon;//头像（Base64 JPEG）
    @DatabaseField
    private String name;//姓名
    @DatabaseField
    private String job;//职位
    @DatabaseField
    private String phone;//电话
    @DatabaseField
    private String mailbox;//邮箱
    @DatabaseField
    private String company;//公司
    @DatabaseField
    private String address;//地址
    @DatabaseField
    private String code;//邮编
    @DatabaseField
    private String extras;//备注

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
