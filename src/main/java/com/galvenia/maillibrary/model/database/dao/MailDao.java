/*
 * Stores mail rows and answers per-folder queries through one ORMLite DAO: listing a folder newest
 * first, finding the lowest and highest uid in a folder, and deleting a folder's rows. The flagged
 * pseudo-folder path switches the listing to the isFlagged column instead of folder. SQL errors
 * are printed and swallowed, with -1 or null returned for reads.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class MailDao {
    private Dao<Mail, Integer> dao;

    public MailDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), Mail.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * addMail and updateMail both use createOrUpdate, so either inserts a mail whose id is new and
     * replaces the row when the id exists.
     */
    public void addMail(Mail mail) {
        try {
            dao.createOrUpdate(mail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateMail(Mail mail) {
        try {
            dao.createOrUpdate(mail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the folder's mails by uid descending and takes the first. Example: uids 5, 9, 12 give
     * 12; an empty folder or a query error gives -1, so -1 cannot be told apart from no mail.
     */
    public long getMaxUid(String folder) {
        QueryBuilder<Mail, Integer> builder = dao.queryBuilder();
        try {
            builder.where().eq("folder", folder);
            builder.orderBy("uid", false);
            Mail mail = builder.queryForFirst();
            if (mail != null) {
                return mail.getUid();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same query sorted ascending: uids 5, 9, 12 give 5, which is also logged. Returns -1 for an
     * empty folder or on error.
     */
    public long getMinUid(String folder) {
        QueryBuilder<Mail, Integer> builder = dao.queryBuilder();
        try {
            builder.where().eq("folder", folder);
            builder.orderBy("uid", true);
            Mail mail = builder.queryForFirst();
            if (mail != null) {
                LogUtil.i("-------getMinUid----- " + mail.getUid());
                return mail.getUid();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void deleteMail(Mail mail) {
        try {
            dao.delete(mail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * folder must be non-null, since equals is called on it and only SQLException is caught.
     */
    public List<Mail> getAllMails(String folder) {
        QueryBuilder<Mail, Integer> builder = dao.queryBuilder();
        try {
            // the pseudo folder for flagged mails queries across all folders
            if (folder.equals(MailFolder.FLAGGED_FOLDER_PATH)) {
                builder.where().eq("isFlagged", true);
            } else {
                builder.where().eq("folder", folder);
            }
            // date descending puts the newest mail first in the returned list.
            builder.orderBy("date", false);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes only rows whose folder column equals the argument; the flagged pseudo-path gets no
     * special case here.
     */
    public void clearFolder(String folder) {
        DeleteBuilder<Mail, Integer> builder = dao.deleteBuilder();
        try {
            builder.where().eq("folder", folder);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every mail in every folder.
     */
    public void clear() {
        try {
            DeleteBuilder<Mail, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
