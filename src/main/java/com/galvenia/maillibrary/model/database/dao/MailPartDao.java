/*
 * Stores message parts through an ORMLite DAO with insert, lookup by id and full clear. SQL errors
 * are printed and swallowed, so a failed lookup returns null.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.MailPart;

import java.sql.SQLException;

public class MailPartDao {
    private Dao<MailPart, Integer> dao;

    public MailPartDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), MailPart.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * create always inserts; adding a part whose id already exists fails with SQLException, which
     * is only printed.
     */
    public void addMailPart(MailPart mailPart) {
        try {
            dao.create(mailPart);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries by the id field of a probe part built from the id; null when absent.
     */
    public MailPart getMailPartForId(String id) {
        try {
            return dao.queryForSameId(new MailPart(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes all part rows.
     */
    public void clear() {
        try {
            DeleteBuilder<MailPart, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
