/*
 * Describes one mail account as a row of the mail_accountinfo table, with ORMLite annotations
 * mapping each plain field to a column that is read and written through its getter and setter. The
 * address, password and optional key sit beside display settings and encryption options, and type
 * holds one of the TYPE_* state codes. The class holds data only: no method here checks a value or
 * derives one field from another.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mail_accountinfo")
public class AccountInfo {
    /**
     * The four state codes are consecutive, 0x64 to 0x67 (100 to 103). A new object has type 0,
     * which matches none of them until setType is called.
     */
    public static final int TYPE_SELECTED = 0x64;//选中
    public static final int TYPE_NORMAL = 0x65;//没选中
    public static final int TYPE_DELETED = 0x66;//删除
    public static final int TYPE_UNINIT = 0x67;//未初始化

    /**
     * The database assigns this key when the row is inserted, so an account that was never saved
     * keeps 0 here.
     */
    @DatabaseField(generatedId = true)
    private int _id;//数据库中的唯一表示符

    /**
     * canBeNull = false puts a NOT NULL constraint on the column, so saving an account whose
     * mailbox or password is still null fails at the database.
     */
    @DatabaseField(canBeNull = false)
    private String mailbox;//邮箱地址
    @DatabaseField(canBeNull = false)
    private String password;//邮箱密码
    @DatabaseField
    private String nickName;//昵称
    @DatabaseField
    private String key;//密钥
    @DatabaseField
    private int type;//账户状态（TYPE_*）
    @DatabaseField
    private int headColor;//头像背景色
    /**
     * The column default and the field initializer are both false, so stored rows and new objects
     * agree when the flag is never set.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean sendEncrypted = false;//发送加密
    @DatabaseField
    private int mailEncryptedType = 0;//邮件加密类型
    @DatabaseField
    private int signScan;//是否扫描签名公钥
    @DatabaseField
    private int keyType;//密钥类型
    @DatabaseField
    private String signServer;//签名服务器地址

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHeadColor() {
        return headColor;
    }

    public void setHeadColor(int headColor) {
        this.headColor = headColor;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSendEncrypted() {
        return sendEncrypted;
    }

    public void setSendEncrypted(boolean sendEncrypted) {
        this.sendEncrypted = sendEncrypted;
    }

    public int getSignScan() {
        return signScan;
    }

    public void setSignScan(int signScan) {
        this.signScan = signScan;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public String getSignServer() {
        return signServer;
    }

    public void setSignServer(String signServer) {
        this.signServer = signServer;
    }

    public int getMailEncryptedType() {
        return mailEncryptedType;
    }

    public void setMailEncryptedType(int mailEncryptedType) {
        this.mailEncryptedType = mailEncryptedType;
    }

    @Override
    public String toString() {
        // Prints the password and key as *** so their values stay out of the text. _id is not
        // printed at all.
        return "AccountInfo{" +
                ", mailbox='" + mailbox + '\'' +
                ", password=***" +
                ", nickName='" + nickName + '\'' +
                ", key=***" +
                ", type=" + type +
                ", headColor=" + headColor +
                ", sendEncrypted=" + sendEncrypted +
                ", mailEncryptedType=" + mailEncryptedType +
                ", signScan=" + signScan +
                ", keyType=" + keyType +
                ", signServer='" + signServer + '\'' +
                '}';
    }
}
