/*
 * Keeps the mail server configuration through an ORMLite DAO: set writes by id with
 * createOrUpdate, get returns the first row, clear empties the table. Every SQLException is
 * printed and swallowed.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.MailServerConfig;

import java.sql.SQLException;

public class MailServerConfigDao {
    private Dao<MailServerConfig, Integer> dao;

    public MailServerConfigDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), MailServerConfig.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reusing the same id replaces the stored row; a different id adds a second row, after which
     * get returns whichever comes first.
     */
    public void setMailServerConfig(MailServerConfig mailServerConfig) {
        try {
            dao.createOrUpdate(mailServerConfig);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null means no configuration stored or a failed query.
     */
    public MailServerConfig getMailServerConfig() {
        try {
            QueryBuilder<MailServerConfig, Integer> builder = dao.queryBuilder();
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No where clause, so every configuration row is deleted.
     */
    public void clear() {
        try {
            DeleteBuilder<MailServerConfig, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
