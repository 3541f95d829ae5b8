/*
 * Caches known mail addresses, keyed by what the MailAddress constructor builds from a mailbox,
 * and keeps each address's avatar color and display name stable across saves. addMailAddress reads
 * the stored row first and merges it into the incoming object before writing with createOrUpdate.
 * SQL errors are printed and swallowed.
 */
package com.galvenia.maillibrary.model.database.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.utils.HeadUtil;

import java.sql.SQLException;
import java.util.List;

public class MailAddressDao {
    private Dao<MailAddress, Integer> dao;

    public MailAddressDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), MailAddress.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merge rules: an existing row always supplies the head color; its display name is copied only
     * when the stored name is non-empty and the incoming one is empty. Example: stored name "Ann"
     * with color C, incoming name "" saves as "Ann" with C; incoming "Bob" saves as "Bob" with C.
     * With no stored row a random color is assigned.
     */
    public void addMailAddress(MailAddress mailAddress) {
        try {
            MailAddress temp = getMailAddressForMailbox(mailAddress.getMailbox());
            if (temp != null) {
                mailAddress.setHeadColor(temp.getHeadColor());
                if (!TextUtils.isEmpty(temp.getDisplayName()) && TextUtils.isEmpty(mailAddress.getDisplayName())) {
                    mailAddress.setDisplayName(temp.getDisplayName());
                }
            } else {
                mailAddress.setHeadColor(HeadUtil.getRandomHeadColor());
            }
            dao.createOrUpdate(mailAddress);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * queryForSameId looks up by the id field of a probe object built from the mailbox, returning
     * null when nothing matches.
     */
    public MailAddress getMailAddressForMailbox(String mailbox) {
        try {
            return dao.queryForSameId(new MailAddress(mailbox));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null on failure, an empty list for an empty table.
     */
    public List<MailAddress> getAllMailAddress() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes all stored addresses.
     */
    public void clear() {
        try {
            DeleteBuilder<MailAddress, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
