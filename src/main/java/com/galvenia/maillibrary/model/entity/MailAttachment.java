/*
 * One attachment row in mail_mailattachment, keyed by the id given to the constructor or setId
 * before saving. The metadata fields are stored as columns, but data has none. An attachment read
 * from the database therefore comes back with data null, and filePath is then the only stored
 * pointer to its content.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One attachment or inline part of a mail, keyed by a UUID string. data is in memory only.
 */
@DatabaseTable(tableName = "mail_mailattachment")
public class MailAttachment {
    @DatabaseField(id = true)
    private String id;//唯一标识
    @DatabaseField
    private String name;//文件名
    @DatabaseField
    private String partId;//IMAP分段ID
    /**
     * Stored as a long column, so sizes past Integer.MAX_VALUE bytes (about 2 GB) are kept whole.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long size;//大小
    @DatabaseField
    private int encoding;//编码
    @DatabaseField
    private String contentId;//内联Content-ID
    @DatabaseField
    private String filePath;//本地文件路径
    private byte[] data;//内容

    public MailAttachment() {
    }

    /**
     * Sets only the key; the other fields keep their defaults, null or 0, until set.
     */
    public MailAttachment(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
