package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A text part of a mail that is fetched to show the body, keyed by a UUID string.
 */
@DatabaseTable(tableName = "mail_mailpart")
public class MailPart {
    @DatabaseField(id = true)
    private String id;//唯一标识
    @DatabaseField
    private String partId;//IMAP分段ID
    @DatabaseField
    private String charset;//字符集
    @DatabaseField
    private int encoding;//编码

    public MailPart() {
    }

    public MailPart(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }
}
