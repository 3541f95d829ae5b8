/*
 * Keeps address-book contacts in a table accessed through an ORMLite DAO, supporting insert,
 * update, delete, full listing and lookup by the mailbox column. Each method catches SQLException,
 * prints it and returns nothing or null, so a null list or contact can mean either failure or, for
 * lookup, no match.
 */
package com.galvenia.maillibrary.model.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.entity.Contact;

import java.sql.SQLException;
import java.util.List;

public class ContactDao {
    private Dao<Contact, Integer> dao;

    public ContactDao(DBHelper dbHelper) {
        try {
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * create always inserts, so adding the same contact twice can produce two rows, unlike the
     * createOrUpdate used elsewhere.
     */
    public void addContact(Contact contact) {
        try {
            dao.create(contact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * update and delete match the row by the object's id field, so the object must carry the id
     * assigned when it was stored.
     */
    public void updateContact(Contact contact) {
        try {
            dao.update(contact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteContact(Contact contact) {
        try {
            dao.delete(contact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list for an empty table but null when the query throws.
     */
    public List<Contact> getAllContacts() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters on the column named "mailbox" and takes the first match; with duplicate mailboxes,
     * which row comes back is not fixed because no order is set.
     */
    public Contact getContactForMailbox(String mailbox) {
        try {
            QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
            builder.where().eq("mailbox", mailbox);
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every contact row.
     */
    public void clear() {
        try {
            DeleteBuilder<Contact, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
