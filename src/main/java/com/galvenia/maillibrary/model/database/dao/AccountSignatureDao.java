/*
 * Stores and reads the account signature with an ORMLite DAO created from the helper's connection
 * source. SQLException from any call is printed and swallowed; reads then return null.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.AccountSignature;

import java.sql.SQLException;

public class AccountSignatureDao {
    private Dao<AccountSignature, Integer> dao;

    public AccountSignatureDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), AccountSignature.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts when no row has this object's id and updates the matching row
     * otherwise, so repeated calls with the same id keep one row.
     */
    public void setSignature(AccountSignature accountSignature) {
        try {
            dao.createOrUpdate(accountSignature);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row of an unordered, unfiltered query, or null when the table is empty or
     * the query fails.
     */
    public AccountSignature getSignature() {
        try {
            QueryBuilder<AccountSignature, Integer> builder = dao.queryBuilder();
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes all signature rows, since no condition is added.
     */
    public void clear() {
        try {
            DeleteBuilder<AccountSignature, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
