/*
 * Stores mail attachment rows through an ORMLite DAO, with insert-or-update, plain update, lookup
 * by id and a full clear. Each SQLException is printed and swallowed; the lookup then returns
 * null.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.MailAttachment;

import java.sql.SQLException;

public class MailAttachmentDao {
    private Dao<MailAttachment, Integer> dao;

    public MailAttachmentDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), MailAttachment.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate lets the same attachment be added again without a duplicate row, as long as
     * its id is the same.
     */
    public void addMailAttachment(MailAttachment mailAttachment) {
        try {
            dao.createOrUpdate(mailAttachment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * update only affects an existing row with this id; it does not insert.
     */
    public void updateMailAttachment(MailAttachment mailAttachment) {
        try {
            dao.update(mailAttachment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a probe attachment from the id and queries by its id field; null when absent or on
     * error.
     */
    public MailAttachment getMailAttachmentForId(String id) {
        try {
            return dao.queryForSameId(new MailAttachment(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every attachment row.
     */
    public void clear() {
        try {
            DeleteBuilder<MailAttachment, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
