/*
 * Persists the account record through an ORMLite DAO built from the helper's connection source.
 * Every method catches SQLException, prints the trace and falls back: writes are dropped and reads
 * return null, so callers cannot tell a failure from an empty table.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.utils.HeadUtil;

import java.sql.SQLException;

public class AccountInfoDao {
    /**
     * Left null if DAO creation fails in the constructor.
     */
    private Dao<AccountInfo, Integer> dao;

    public AccountInfoDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), AccountInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addNewAccountInfo(AccountInfo newAccountInfo) {
        try {
            // The head color is always overwritten with a random one before insert, so any color
            // the caller set is discarded.
            newAccountInfo.setHeadColor(HeadUtil.getRandomHeadColor());
            dao.create(newAccountInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAccountInfo(AccountInfo accountInfo) {
        try {
            dao.update(accountInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whichever row the unfiltered query yields first, so if several rows exist the choice
     * is not fixed by any ordering.
     */
    public AccountInfo getAccountInfo() {
        try {
            QueryBuilder<AccountInfo, Integer> builder = dao.queryBuilder();
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A delete builder with no where clause removes every row in the table.
     */
    public void clear() {
        try {
            DeleteBuilder<AccountInfo, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
