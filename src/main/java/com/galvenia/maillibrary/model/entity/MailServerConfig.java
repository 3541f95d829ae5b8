/*
 * Describes how to reach one mail provider: the IMAP, SMTP and POP server, port and SSL flag for
 * each, stored as a row of mail_mailserverconfig through ORMLite. usePop selects POP over IMAP, as
 * its note says. forceKey, changeKeyPass, reinforceAuth, keyPart and authFactor are further
 * boolean switches, and all of them default to false. suffix is kept only in memory. clone gives a
 * field-by-field copy, so a config can be copied and changed without touching the original.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mail_mailserverconfig")
public class MailServerConfig implements Cloneable {
    /**
     * The database assigns this key when the row is inserted; it is 0 before that.
     */
    @DatabaseField(generatedId = true)
    private int _id;//数据库中的唯一表示符
    @DatabaseField
    private String imapServer;//imap邮箱服务器地址
    /**
     * Ports have no default, so a port that was never set is 0 both in the object and in the
     * stored row.
     */
    @DatabaseField
    private int imapPort;//imap邮箱服务器端口
    /**
     * Each SSL flag defaults to true in both the initializer and the column default, so new
     * objects and column defaults agree on using SSL.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean imapSSL = true;//imap是否支持ssl协议
    @DatabaseField
    private String smtpServer;//smtp邮箱服务器地址
    @DatabaseField
    private int smtpPort;//smtp邮箱服务器端口
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean smtpSSL = true;//smtp是否支持ssl协议
    @DatabaseField
    private String popServer;//pop邮箱服务器地址
    @DatabaseField
    private int popPort;//pop邮箱服务器端口
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "true")
    private boolean popSSL = true;//pop是否支持ssl协议
    /**
     * Like the four flags after it, usePop is false both in the initializer and in the column
     * default.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean usePop = false;//是否使用pop协议（imap协议为默认协议）
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean forceKey = false;//是否强制启用密钥功能
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean changeKeyPass = false;
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean reinforceAuth = false;
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean keyPart = false;
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean authFactor = false;

    private String suffix;//邮箱后缀

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getImapServer() {
        return imapServer;
    }

    public void setImapServer(String imapServer) {
        this.imapServer = imapServer;
    }

    public int getImapPort() {
        return imapPort;
    }

    public void setImapPort(int imapPort) {
        this.imapPort = imapPort;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getPopServer() {
        return popServer;
    }

    public void setPopServer(String popServer) {
        this.popServer = popServer;
    }

    public int getPopPort() {
        return popPort;
    }

    public void setPopPort(int popPort) {
        this.popPort = popPort;
    }

    public boolean isImapSSL() {
        return imapSSL;
    }

    public void setImapSSL(boolean imapSSL) {
        this.imapSSL = imapSSL;
    }

    public boolean isSmtpSSL() {
        return smtpSSL;
    }

    public void setSmtpSSL(boolean smtpSSL) {
        this.smtpSSL = smtpSSL;
    }

    public boolean isPopSSL() {
        return popSSL;
    }

    public void setPopSSL(boolean popSSL) {
        this.popSSL = popSSL;
    }

    public boolean isUsePop() {
        return usePop;
    }

    public void setUsePop(boolean usePop) {
        this.usePop = usePop;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isForceKey() {
        return forceKey;
    }

    public void setForceKey(boolean forceKey) {
        this.forceKey = forceKey;
    }

    public boolean isChangeKeyPass() {
        return changeKeyPass;
    }

    public void setChangeKeyPass(boolean changeKeyPass) {
        this.changeKeyPass = changeKeyPass;
    }

    public boolean isReinforceAuth() {
        return reinforceAuth;
    }

    public void setReinforceAuth(boolean reinforceAuth) {
        this.reinforceAuth = reinforceAuth;
    }

    public boolean isKeyPart() {
        return keyPart;
    }

    public void setKeyPart(boolean keyPart) {
        this.keyPart = keyPart;
    }

    public boolean isAuthFactor() {
        return authFactor;
    }

    public void setAuthFactor(boolean authFactor) {
        this.authFactor = authFactor;
    }

    @Override
    public String toString() {
        // Prints every stored field and suffix, but not _id.
        return "MailServerConfig{" +

                ", imapServer='" + imapServer + '\'' +
                ", imapPort=" + imapPort +
                ", imapSSL=" + imapSSL +
                ", smtpServer='" + smtpServer + '\'' +
                ", smtpPort=" + smtpPort +
                ", smtpSSL=" + smtpSSL +
                ", popServer='" + popServer + '\'' +
                ", popPort=" + popPort +
                ", popSSL=" + popSSL +
                ", usePop=" + usePop +
                ", forceKey=" + forceKey +
                ", changeKeyPass=" + changeKeyPass +
                ", reinforceAuth=" + reinforceAuth +
                ", keyPart=" + keyPart +
                ", authFactor=" + authFactor +
                ", suffix='" + suffix + '\'' +
                '}';
    }

    /**
     * Object.clone copies each field as it is, including _id. Every field is a primitive or a
     * String, so setters called on the copy leave the original unchanged. Callers cast the Object
     * result to MailServerConfig.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
