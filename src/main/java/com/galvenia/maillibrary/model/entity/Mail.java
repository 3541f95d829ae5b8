/*
 * Carries one mail message, part of which is stored in the mail_mail table and part of which lives
 * only in memory. Sender, recipients, attachments and parts are each kept twice: as a persisted
 * String of ids and as an unpersisted object or list. Each setter sets only its own half, and
 * nothing here keeps the two halves in step. The body text is not stored; only a summary and the
 * path of the HTML body are. Read and starred state is kept both in the flag int and in the
 * isReaded and isFlagged booleans, and no method here derives one from the other.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "mail_mail")
public class Mail {
    /**
     * New objects start with uid 0, not this value, so code that expects DEFAULT_UID must set it
     * explicitly.
     */
    public static final long DEFAULT_UID = -1;//默认uid
    private static int FLAG_READED = 0b00000001;//flag已读
    private static int FLAG_STAR = 0b00000100;//flag加星
    /**
     * A long key that the database assigns when the row is inserted; it is 0 until the mail is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private long _id;//数据库中的唯一表示符
    private String messageId;//邮件ID
    @DatabaseField(dataType = DataType.LONG)
    private long uid;//邮件UID
    @DatabaseField
    private String folder;//邮件服务器上存放的文件夹
    /**
     * senderId is the stored column and sender the in-memory object for the same address; setting
     * one leaves the other unchanged.
     */
    @DatabaseField
    private String senderId;//邮件发件人 (就是sendr)
    private MailAddress sender;//邮件发件人 (就是sendr)
    @DatabaseField
    private String fromId;//邮件发件人地址
    private MailAddress from;//邮件发件人地址
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean isEncrypted;//是否加密
    /**
     * The same split holds for cc, bcc, to and reply: the ...Ids String is stored and the List is
     * not. The format of the ids String is fixed by whichever code fills it.
     */
    @DatabaseField
    private String ccIds;//邮件CC地址
    private List<MailAddress> cc;//邮件CC地址
    @DatabaseField
    private String bccIds;//邮件BCC地址
    private List<MailAddress> bcc;//邮件BCC地址
    @DatabaseField
    private String toIds;//邮件收件人地址
    private List<MailAddress> to;//邮件收件人地址
    @DatabaseField
    private String replyIds;//邮件回复时收件人地址
    private List<MailAddress> reply;//邮件回复时收件人地址
    @DatabaseField(dataType = DataType.DATE)
    private Date date;//邮件收发时间，统一处理成日期对象，排序更方便
    @DatabaseField
    private String bodySummary;//邮件内容摘要
    /**
     * Not persisted, so a mail loaded from the table has null here and getBodyText returns ""
     * until the text is set. Only bodySummary and the file at bodyHtmlPath keep body content
     * across loads.
     */
    private String bodyText;//邮件内容
    @DatabaseField
    private String bodyHtmlPath;//邮件html内容路径
    @DatabaseField
    private String subject;//邮件主题
    @DatabaseField
    private int flag;//邮件flag
    @DatabaseField
    private String inlineAttachmentIds;//邮件内敛附件ids
    private List<MailAttachment> inlineAttachments;//邮件内敛附件
    @DatabaseField
    private String attachmentIds;//邮件附件ids
    private List<MailAttachment> attachments;//邮件附件
    @DatabaseField
    private String partIds;//邮件分段ids
    private List<MailPart> parts;//邮件分段
    /**
     * isReaded and isFlagged are stored separately from flag, and updating any one of the three
     * does not update the others.
     */
    @DatabaseField
    private boolean isReaded;//是否阅读
    @DatabaseField
    private boolean isFlagged;//是否加星
    @DatabaseField
    private String encryptedPath;//加密邮件正文路径
    /**
     * The field keeps this spelling, and so does its column. Its accessors at the end of the class
     * are named isPartEncrypted and setPartEncrypted.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean isPartEncrtpted;
    private boolean isCheck = false;//是否被删除
    private boolean isAutoDecrypted = false;//是否自动调用外层解密

    public Mail() {
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public MailAddress getSender() {
        return sender;
    }

    public void setSender(MailAddress sender) {
        this.sender = sender;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public MailAddress getFrom() {
        return from;
    }

    public void setFrom(MailAddress from) {
        this.from = from;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public String getCcIds() {
        return ccIds;
    }

    public void setCcIds(String ccIds) {
        this.ccIds = ccIds;
    }

    public List<MailAddress> getCc() {
        return cc;
    }

    public void setCc(List<MailAddress> cc) {
        this.cc = cc;
    }

    public String getBccIds() {
        return bccIds;
    }

    public void setBccIds(String bccIds) {
        this.bccIds = bccIds;
    }

    public List<MailAddress> getBcc() {
        return bcc;
    }

    public void setBcc(List<MailAddress> bcc) {
        this.bcc = bcc;
    }

    public String getToIds() {
        return toIds;
    }

    public void setToIds(String toIds) {
        this.toIds = toIds;
    }

    public List<MailAddress> getTo() {
        return to;
    }

    public void setTo(List<MailAddress> to) {
        this.to = to;
    }

    public String getReplyIds() {
        return replyIds;
    }

    public void setReplyIds(String replyIds) {
        this.replyIds = replyIds;
    }

    public List<MailAddress> getReply() {
        return reply;
    }

    public void setReply(List<MailAddress> reply) {
        this.reply = reply;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBodySummary() {
        return bodySummary;
    }

    public void setBodySummary(String bodySummary) {
        this.bodySummary = bodySummary;
    }

    /**
     * Returns "" for null so callers can use the body without a null check; the field itself may
     * still be null.
     */
    public String getBodyText() {
        return bodyText == null ? "" : bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBodyHtmlPath() {
        return bodyHtmlPath;
    }

    public void setBodyHtmlPath(String bodyHtmlPath) {
        this.bodyHtmlPath = bodyHtmlPath;
    }

    /**
     * Applies the same null-to-empty rule as getBodyText, so a null subject reads as "".
     */
    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getInlineAttachmentIds() {
        return inlineAttachmentIds;
    }

    public void setInlineAttachmentIds(String inlineAttachmentIds) {
        this.inlineAttachmentIds = inlineAttachmentIds;
    }

    public List<MailAttachment> getInlineAttachments() {
        return inlineAttachments;
    }

    public void setInlineAttachments(List<MailAttachment> inlineAttachments) {
        this.inlineAttachments = inlineAttachments;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public List<MailAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MailAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getPartIds() {
        return partIds;
    }

    public void setPartIds(String partIds) {
        this.partIds = partIds;
    }

    public List<MailPart> getParts() {
        return parts;
    }

    public void setParts(List<MailPart> parts) {
        this.parts = parts;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public String getEncryptedPath() {
        return encryptedPath;
    }

    public void setEncryptedPath(String encryptedPath) {
        this.encryptedPath = encryptedPath;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isAutoDecrypted() {
        return isAutoDecrypted;
    }

    public void setAutoDecrypted(boolean autoDecrypted) {
        isAutoDecrypted = autoDecrypted;
    }

    /**
     * Although it is declared among the methods, this is still a stored boolean column. The
     * initializer gives new objects false.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean isSaveAttachments = false;//是否暂存附件

    public boolean isSaveAttachments() {
        return isSaveAttachments;
    }

    public void setSaveAttachments(boolean saveAttachments) {
        isSaveAttachments = saveAttachments;
    }

    public boolean isPartEncrypted() {
        return isPartEncrtpted;
    }

    public void setPartEncrypted(boolean partEncrypted) {
        isPartEncrtpted = partEncrypted;
    }
}
