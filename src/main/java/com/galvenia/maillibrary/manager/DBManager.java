/*
 * Keeps, per mailbox, one encrypted database helper and one instance of each DAO built on it, all
 * in static HashMaps keyed by the mailbox string. init must run first: it stores the Context that
 * initAccountDB later hands to every new DBHelper, and it loads the SQLCipher native libraries
 * before any database opens. initAccountDB builds the helper for a mailbox and wraps it in every
 * DAO type, and the getters only look those DAOs up by the same key. The maps are shared
 * process-wide and have no locking.
 */
package com.galvenia.maillibrary.manager;

import android.content.Context;

import com.galvenia.maillibrary.model.database.DBHelper;
import com.galvenia.maillibrary.model.database.dao.AccountInfoDao;
import com.galvenia.maillibrary.model.database.dao.AccountSignatureDao;
import com.galvenia.maillibrary.model.database.dao.ContactDao;
import com.galvenia.maillibrary.model.database.dao.KeyConfigDao;
import com.galvenia.maillibrary.model.database.dao.MailAddressDao;
import com.galvenia.maillibrary.model.database.dao.MailAttachmentDao;
import com.galvenia.maillibrary.model.database.dao.MailDao;
import com.galvenia.maillibrary.model.database.dao.MailFolderDao;
import com.galvenia.maillibrary.model.database.dao.MailPartDao;
import com.galvenia.maillibrary.model.database.dao.MailServerConfigDao;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * @Description: mail数据库管理类
 * @ClassName: com.galvenia.maillibrary.manager.DBManager
 */
public class DBManager {
    /**
     * Set by init and read by initAccountDB; if init has not run, each DBHelper receives a null
     * Context.
     */
    private static Context context;

    /**
     * Each mailbox's helper; every DAO stored under the same key in the maps below wraps this
     * exact object, so they all work on one database.
     */
    private static Map<String, DBHelper> dbHelperMap = new HashMap<>();

    private static Map<String, AccountInfoDao> accountInfoDaoMap = new HashMap<>();

    private static Map<String, AccountSignatureDao> accountSignatureDaoMap = new HashMap<>();

    private static Map<String, MailServerConfigDao> mailServerConfigDaoHashMap = new HashMap<>();

    private static Map<String, MailFolderDao> mailFolderDaoMap = new HashMap<>();

    private static Map<String, MailAddressDao> mailAddressDaoMap = new HashMap<>();

    private static Map<String, MailAttachmentDao> mailAttachmentDaoMap = new HashMap<>();

    private static Map<String, MailPartDao> mailPartDaoMap = new HashMap<>();

    private static Map<String, MailDao> mailDaoMap = new HashMap<>();

    private static Map<String, KeyConfigDao> keyConfigDaoMap = new HashMap<>();

    private static Map<String, ContactDao> contactDaoMap = new HashMap<>();

    /**
     * Only static members are used, so no instance is ever created.
     */
    private DBManager() {

    }

    /**
     * Call once, before any initAccountDB, so the Context is in place and the native database code
     * is loaded before a helper opens a database.
     */
    public static void init(Context ctx) {
        context = ctx;

        //初始化net.sqlcipher，在使用SQLiteDatabase之前调用
        SQLiteDatabase.loadLibs(ctx);

        //修改ormlite日志等级
        System.setProperty("com.j256.ormlite.logger.level", "ERROR");
    }

    /**
     * Creates the database helper for one mailbox, passing it secretKey, then one of each DAO over
     * that shared helper. Calling it again for a mailbox already present replaces every entry for
     * it with new objects, so DAOs fetched earlier still point at the old helper.
     */
    public static void initAccountDB(String mailbox, String secretKey) {
        DBHelper dbHelper = new DBHelper(context, mailbox, secretKey);
        dbHelperMap.put(mailbox, dbHelper);

        AccountInfoDao accountInfoDao = new AccountInfoDao(dbHelper);
        accountInfoDaoMap.put(mailbox, accountInfoDao);

        AccountSignatureDao accountSignatureDao = new AccountSignatureDao(dbHelper);
        accountSignatureDaoMap.put(mailbox, accountSignatureDao);

        MailServerConfigDao mailServerConfigDao = new MailServerConfigDao(dbHelper);
        mailServerConfigDaoHashMap.put(mailbox, mailServerConfigDao);

        MailFolderDao mailFolderDao = new MailFolderDao(dbHelper);
        mailFolderDaoMap.put(mailbox, mailFolderDao);

        MailAddressDao mailAddressDao = new MailAddressDao(dbHelper);
        mailAddressDaoMap.put(mailbox, mailAddressDao);

        MailAttachmentDao mailAttachmentDao = new MailAttachmentDao(dbHelper);
        mailAttachmentDaoMap.put(mailbox, mailAttachmentDao);

        MailPartDao mailPartDao = new MailPartDao(dbHelper);
        mailPartDaoMap.put(mailbox, mailPartDao);

        MailDao mailDao = new MailDao(dbHelper);
        mailDaoMap.put(mailbox, mailDao);

        KeyConfigDao keyConfigDao = new KeyConfigDao(dbHelper);
        keyConfigDaoMap.put(mailbox, keyConfigDao);

        ContactDao contactDao = new ContactDao(dbHelper);
        contactDaoMap.put(mailbox, contactDao);
    }


    /**
     * All getters are plain lookups by mailbox and return null for a mailbox that initAccountDB
     * has not set up, so callers must initialize that mailbox first.
     */
    public static AccountInfoDao getAccountInfoDao(String mailbox) {
        return accountInfoDaoMap.get(mailbox);
    }

    public static AccountSignatureDao getAccountSignatureDao(String mailbox) {
        return accountSignatureDaoMap.get(mailbox);
    }

    public static MailServerConfigDao getMailServerConfigDao(String mailbox) {
        return mailServerConfigDaoHashMap.get(mailbox);
    }


    public static MailFolderDao getMailFolderDao(String mailbox) {
        return mailFolderDaoMap.get(mailbox);
    }

    public static MailAddressDao getMailAddressDao(String mailbox) {
        return mailAddressDaoMap.get(mailbox);
    }

    public static MailAttachmentDao getMailAttachmentDao(String mailbox) {
        return mailAttachmentDaoMap.get(mailbox);
    }

    public static MailPartDao getMailPartDao(String mailbox) {
        return mailPartDaoMap.get(mailbox);
    }

    public static MailDao getMailDao(String mailbox) {
        return mailDaoMap.get(mailbox);
    }

    public static KeyConfigDao getKeyConfigDao(String mailbox) {
        return keyConfigDaoMap.get(mailbox);
    }

    public static ContactDao getContactDao(String mailbox) {
        return contactDaoMap.get(mailbox);
    }
}
