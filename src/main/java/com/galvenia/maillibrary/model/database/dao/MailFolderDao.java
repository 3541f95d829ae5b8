/*
 * Stores mail folders through an ORMLite DAO and returns them filtered per protocol, using the
 * order column both as a protocol marker and as the sort key. A folder whose order equals
 * ORDER_OTHER_POP appears only in the POP list, one equal to ORDER_OTHER_IMAP only in the IMAP
 * list, and any other order value in both. SQL errors are printed and swallowed, and list reads
 * then return null.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.MailFolder;

import java.sql.SQLException;
import java.util.List;

public class MailFolderDao {
    private Dao<MailFolder, Integer> dao;

    public MailFolderDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), MailFolder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * create always inserts, so adding a folder twice yields two rows.
     */
    public void addFolder(MailFolder folder) {
        try {
            dao.create(folder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * update and delete match by the folder's id field.
     */
    public void updateFolder(MailFolder folder) {
        try {
            dao.update(folder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Excludes POP-only folders and sorts ascending by order; folders sharing an order value come
     * back in an unspecified relative order.
     */
    public List<MailFolder> getAllImapFolder() {
        try {
            QueryBuilder<MailFolder, Integer> builder = dao.queryBuilder();
            builder.where().ne("order", MailFolder.ORDER_OTHER_POP);
            builder.orderBy("order", true);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of the IMAP query: excludes IMAP-only folders, sorted ascending by order.
     */
    public List<MailFolder> getAllPOPFolder() {
        try {
            QueryBuilder<MailFolder, Integer> builder = dao.queryBuilder();
            builder.where().ne("order", MailFolder.ORDER_OTHER_IMAP);
            builder.orderBy("order", true);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteMailFolder(MailFolder folder) {
        try {
            dao.delete(folder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every folder row for both protocols.
     */
    public void clear() {
        try {
            DeleteBuilder<MailFolder, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
