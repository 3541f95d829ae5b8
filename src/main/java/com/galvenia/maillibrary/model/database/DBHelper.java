package com.galvenia.maillibrary.model.database;

import android.content.Context;

import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.AccountSignature;
import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.KeyConfig;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.model.entity.MailPart;
import com.galvenia.maillibrary.model.entity.MailServerConfig;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 邮件数据库
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes the helper call onUpgrade on databases already created at version 1.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 构造方法，指定数据库文件名
     *
     * @param context     Context
     * @param mailAddress MailBox 邮箱地址用于生成数据库名称
     * @param key         数据库密钥
     */
    public DBHelper(Context context, String mailAddress, String key) {
        super(context, "mail_" + mailAddress + ".db", key, null, DATABASE_VERSION);

    }

    /**
     * 创建 SQLiteDatabase时的回调
     *
     * @param db               SQLiteDatabase
     * @param connectionSource ConnectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // 创建具体的表
        createTable(connectionSource);
    }

    /**
     * 创建各种表
     */
    private void createTable(ConnectionSource connectionSource) {
        // createTableIfNotExists does not fail on tables that already exist. Tables are created in
        // this order, and one SQLException skips every table after it and is thrown on.
        try {
            // 账号签名表
            TableUtils.createTableIfNotExists(connectionSource, AccountSignature.class);
            // 账号信息表
            TableUtils.createTableIfNotExists(connectionSource, AccountInfo.class);
            // 邮件服务器配置表
            TableUtils.createTableIfNotExists(connectionSource, MailServerConfig.class);
            // 邮箱文件夹表
            TableUtils.createTableIfNotExists(connectionSource, MailFolder.class);
            // 邮件地址信息表，主要是发件人、收件人、抄送人、暗抄送人等信息
            TableUtils.createTableIfNotExists(connectionSource, MailAddress.class);
            // 邮件附件表
            TableUtils.createTableIfNotExists(connectionSource, MailAttachment.class);
            // 邮件解析出来的基础信息表
            TableUtils.createTableIfNotExists(connectionSource, MailPart.class);
            // 邮件表
            TableUtils.createTableIfNotExists(connectionSource, Mail.class);
            // 密钥表
            TableUtils.createTableIfNotExists(connectionSource, KeyConfig.class);
            // 通讯录表
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
        } catch (SQLException e) {
            // 建表失败时抛出，数据库不记版本，下次打开重新建表
            throw new RuntimeException(e);
        }
    }

    /**
     * 更新 SQLiteDatabase时的回调
     *
     * @param db               SQLiteDatabase
     * @param connectionSource ConnectionSource
     * @param oldVersion       int
     * @param newVersion       int
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
