/*
 * One mail folder, stored in mail_mailfolder with its path, message count, uidNext, display order
 * and name, together with an unstored list of its loaded mails and two busy flags. The special
 * folders use fixed path strings and order values 1 to 6. Other IMAP folders take order values
 * from 100 and other POP folders from 100000, which keeps the three groups in separate ranges when
 * folders are sorted by order. currentLastId starts at CURRENT_LAST_ID_ERROR until a caller sets
 * it.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "mail_mailfolder")
public class MailFolder {
    public static final long CURRENT_LAST_ID_ERROR = -10000;//邮件列表获取失败
    /**
     * These paths are plain strings compared by value. Because path is unique in the table, each
     * of them can belong to at most one stored folder.
     */
    public static final String INBOX_FOLDER_PATH = "$$popInBoX$$";//收件箱文件夹名
    public static final String DRAFTS_FOLDER_PATH = "$$popDrAfTs$$";//草稿箱文件夹名
    public static final String SENT_FOLDER_PATH = "$$popSeNt$$";//发件箱文件夹名
    public static final String JUNK_FOLDER_PATH = "$$popJuNk$$";//垃圾邮件文件夹名
    public static final String DELETED_FOLDER_PATH = "$$popDeLeTeD$$";//已删除邮件文件夹名
    public static final String FLAGGED_FOLDER_PATH = "fLaGgEd";//加星邮件文件夹名
    public static final int ORDER_INBOX = 1;//收件箱文件夹排序
    public static final int ORDER_FLAGGED = 2;//加星邮件文件夹排序
    public static final int ORDER_SENT = 3;//发件箱文件夹排序
    public static final int ORDER_DRAFTS = 4;//草稿箱文件夹排序
    public static final int ORDER_JUNK = 5;//垃圾邮件文件夹排序
    public static final int ORDER_DELETED = 6;//已删除邮件文件夹排序
    public static final int ORDER_OTHER_IMAP = 100;//其它imap文件夹排序（从100开始）
    public static final int ORDER_OTHER_POP = 100000;//其它pop文件夹排序（从100000开始）

    @DatabaseField(generatedId = true)
    private int _id;//数据库中的唯一表示符
    /**
     * unique = true makes the database reject a second row with the same path.
     */
    @DatabaseField(unique = true)
    private String path;//邮件服务器上存放的文件夹
    @DatabaseField
    private long count;//邮件文件夹里邮件总数
    @DatabaseField
    private long uidNext;//每次保存新邮件前，更新该字段
    @DatabaseField
    private int order;//不同服务器邮件文件夹排序
    @DatabaseField
    private String name;//邮件文件夹显示名
    /**
     * The column default "-10000" is the value of CURRENT_LAST_ID_ERROR written as a string, so
     * the two must be changed together.
     */
    @DatabaseField(dataType = DataType.LONG, defaultValue = "-10000")
    private long currentLastId = CURRENT_LAST_ID_ERROR;//当前已展示的邮件中最后一封邮件的_id
    private List<Mail> mailList;//实际邮件列表，不存数据库
    private boolean isLoading = false;//是否正在加载更多邮件
    private boolean isUpdating = false;//是否正在更新邮件

    public MailFolder() {
    }

    /**
     * Leaves name null, count and uidNext at 0 and currentLastId at -10000. _id is filled in by
     * the database on insert.
     */
    public MailFolder(String path, int order) {
        this.path = path;
        this.order = order;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getUidNext() {
        return uidNext;
    }

    public void setUidNext(long uidNext) {
        this.uidNext = uidNext;
    }

    public List<Mail> getMailList() {
        return mailList;
    }

    public void setMailList(List<Mail> mailList) {
        this.mailList = mailList;
    }

    public long getCurrentLastId() {
        return currentLastId;
    }

    public void setCurrentLastId(long currentLastId) {
        this.currentLastId = currentLastId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    @Override
    public String toString() {
        // Prints mailList through List.toString. Mail has no toString override, so each mail
        // appears only as its class name and hash code.
        return "MailFolder{" +
                "_id=" + _id +
                ", path='" + path + '\'' +
                ", count=" + count +
                ", uidNext=" + uidNext +
                ", order=" + order +
                ", name='" + name + '\'' +
                ", currentLastId=" + currentLastId +
                ", mailList=" + mailList +
                ", isLoading=" + isLoading +
                ", isUpdating=" + isUpdating +
                '}';
    }
}
