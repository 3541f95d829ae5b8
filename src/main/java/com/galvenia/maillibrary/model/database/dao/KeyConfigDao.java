/*
 * Holds the key configuration row through an ORMLite DAO: set writes by id with createOrUpdate,
 * get returns the first row, clear empties the table. SQL errors are printed and swallowed.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.KeyConfig;

import java.sql.SQLException;

public class KeyConfigDao {
    private Dao<KeyConfig, Integer> dao;

    public KeyConfigDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), KeyConfig.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or replaces by id, so a fixed id keeps a single configuration row; a new id adds
     * another row.
     */
    public void setKeyConfig(KeyConfig keyConfig) {
        try {
            dao.createOrUpdate(keyConfig);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null means an empty table or a failed query.
     */
    public KeyConfig getKeyConfig() {
        try {
            QueryBuilder<KeyConfig, Integer> builder = dao.queryBuilder();
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unconditional delete, removing all rows.
     */
    public void clear() {
        try {
            DeleteBuilder<KeyConfig, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
