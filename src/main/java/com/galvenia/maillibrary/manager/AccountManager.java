/*
 * AccountManager is a per-mailbox front end that joins the local database, the mail protocol
 * managers and the certificate engine. The constructor only opens the DAOs for one mailbox.
 * Account info, server config, key config, signature, contacts and folders are loaded lazily into
 * cached fields, and their setters write through to the DAOs. Each mail operation checks
 * MailServerConfig.isUsePop and goes either to POPManager or to IMAPManager, while SMTPManager
 * does all sending. Results are saved through the DAOs, and the in-memory folder mail lists are
 * updated on the main thread through the shared handler. Several methods read mailFolderList,
 * accountInfo or keyConfig directly, so getMailFolderList, getAccountInfo and getKeyConfig must
 * run before those methods are used.
 */
package com.galvenia.maillibrary.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.libmailcore.IMAPFetchContentOperation;
import com.libmailcore.MessageParser;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.maillibrary.listener.CreateMailFolderListener;
import com.galvenia.maillibrary.listener.DownloadAttachmentListener;
import com.galvenia.maillibrary.listener.GetAllFoldersListener;
import com.galvenia.maillibrary.listener.GetMailAttachmentListener;
import com.galvenia.maillibrary.listener.GetMailHtmlContentListener;
import com.galvenia.maillibrary.listener.GetMailsListener;
import com.galvenia.maillibrary.listener.IGetUnionInfoListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.listener.SendMailListener;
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
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.ChannelUtil;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.FileIOUtils;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.maillibrary.utils.MailUtils;
import com.galvenia.maillibrary.utils.POPUtil;
import com.galvenia.maillibrary.utils.SignatureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AccountManager {
    /**
     * DAOs for the single mailbox given to the constructor. deleteAccount clears every one of
     * them.
     */
    private MailFolderDao mailFolderDao;
    private MailDao mailDao;
    private AccountInfoDao accountInfoDao;
    private AccountSignatureDao accountSignatureDao;
    private MailAddressDao mailAddressDao;
    private MailPartDao mailPartDao;
    private MailAttachmentDao mailAttachmentDao;
    private MailServerConfigDao mailServerConfigDao;
    private KeyConfigDao keyConfigDao;
    private ContactDao contactDao;


    /**
     * Context used to find the app's file directories, to start the security engine and to render
     * signature HTML.
     */
    private Context context;
    /**
     * Cache filled by getAccountInfo or by addNewAccountInfo. loginKey, downloadKeyWithCode,
     * saveMailContent, the save helpers and openAutoLoading read this field directly, so it must
     * already be loaded when they run.
     */
    private AccountInfo accountInfo;
    /**
     * Lazily loaded caches for the signature, server config and key config. The matching setters
     * replace the field and persist it in the same call.
     */
    private AccountSignature accountSignature;
    private MailServerConfig mailServerConfig;
    private KeyConfig keyConfig;
    /**
     * Null until getContactList loads it. addContact and deleteContact change it only when it is
     * loaded, and sortContacts keeps its order.
     */
    private List<Contact> contactList;
    /**
     * Null until getMailFolderList loads it. After loading, each folder holds an in-memory mail
     * list that the load, refresh, move and flag methods add to and remove from.
     */
    private List<MailFolder> mailFolderList;
    /**
     * Protocol managers cached by the getXxxManager methods and replaced by the getNewXxxManager
     * methods. Each one is built from the account info and server config as they were at that
     * moment.
     */
    private IMAPManager imapManager;
    private SMTPManager smtpManager;
    private POPManager popManager;
    /**
     * Listener saved by openAutoLoading. The periodic runnable passes it to every
     * updateFolderMails call.
     */
    private MailOperationListener autoMailOperationListener;
    /**
     * Fetch operations gathered in onPrepare of each attachment download. cancelDownloadAttachment
     * cancels and empties them, so until then the list grows with each download.
     */
    private List<IMAPFetchContentOperation> imapFetchContentOperations;

    /**
     * Handler on the main looper. Worker and callback threads post through it so that folder mail
     * lists, loading flags and listener calls change on the main thread. It also schedules the
     * auto-refresh runnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set to true by deleteAccount after every table has been cleared. Callers can check it to
     * tell that this manager's mailbox is gone.
     */
    public boolean isDeleted = false;
    /**
     * Interval in milliseconds saved by openAutoLoading. updateFoldersMailsRunnable uses it again
     * each time it reschedules itself.
     */
    private long delay;

    /**
     * These are the only values getKeyStatus returns, and callers compare against these numbers.
     */
    public static final int KEY_STATUS_NORMAL = 1;  // 已登录   有证书
    public static final int KEY_STATUS_NULL = 2;  // 未登录   未下载证书
    public static final int KEY_STATUS_PRE = 3;  // 未登录   已下载证书

    /**
     * Number of messages asked for in each page from POP or IMAP. It is also the step by which a
     * folder's currentLastId cursor moves down after each page.
     */
    private static final long PAGE_SIZE = 29;

    /**
     * Only the per-mailbox DAOs are resolved here. No entity is read from the database until its
     * getter is first called.
     */
    public AccountManager(Context context, String mail) {
        this.context = context;
        accountInfoDao = DBManager.getAccountInfoDao(mail);
        accountSignatureDao = DBManager.getAccountSignatureDao(mail);
        mailServerConfigDao = DBManager.getMailServerConfigDao(mail);
        mailFolderDao = DBManager.getMailFolderDao(mail);
        mailAddressDao = DBManager.getMailAddressDao(mail);
        mailAttachmentDao = DBManager.getMailAttachmentDao(mail);
        mailPartDao = DBManager.getMailPartDao(mail);
        mailDao = DBManager.getMailDao(mail);
        keyConfigDao = DBManager.getKeyConfigDao(mail);
        contactDao = DBManager.getContactDao(mail);
    }

    /**
     * Starts the security engine from the stored key config. With exchange on, host is exchange
     * server plus HTTP port, and the IBC host is the default IBC server plus port, or null when
     * that server is empty. With exchange off, host stays null and the IBC host is
     * ibc_server:ibc_port, for example "s" and 443 give "s:443". Without a key config the engine
     * gets the same null, 0, null arguments that resetSecurityEngineConfig uses.
     */
    public void changeSecurityEngineConfig() {
        KeyConfig keyConfig = getKeyConfig();

        String host = null;
        String ibcHost = null;
        if (keyConfig != null) {
            if (keyConfig.isUseExchange()) {
                // The host string takes the HTTP port. The SSL port is passed to initLibrary as
                // its own argument.
                host = keyConfig.getX_exchange_server() + ":" + keyConfig.getHttp_port();
                ibcHost = TextUtils.isEmpty(keyConfig.getDefault_ibc_server()) ? null : (keyConfig.getDefault_ibc_server() + ":" + keyConfig.getDefault_ibc_port());
            } else {
                ibcHost = keyConfig.getIbc_server() + ":" + keyConfig.getIbc_port();
            }
            LogUtil.i("-------SecurityEngineManager.initLibrary----- " + host + " " + keyConfig.getSsl_port() + " " + ibcHost);
            SecurityEngineManager.initLibrary(context, host, keyConfig.getSsl_port(), ibcHost);
        } else {
            LogUtil.i("-------SecurityEngineManager.initLibrary----- ");
            SecurityEngineManager.initLibrary(context, null, 0, null);
        }
    }

    public void resetSecurityEngineConfig() {
        LogUtil.i("-------resetSecurityEngineConfig----- ");
        SecurityEngineManager.initLibrary(context, null, 0, null);
    }

    /**
     * If the mailbox is in a relationship and not yet logged in, a login with the stored account
     * password is tried first, and its result is ignored. The status then comes only from the
     * engine: no key gives KEY_STATUS_NULL whatever the login state, a key with login gives
     * NORMAL, and a key without login gives PRE.
     */
    public int getKeyStatus() {
        String mailbox = getAccountInfo().getMailbox();
        if (RelationManager.getInstance().isInRelationShip(mailbox) && !SecurityEngineManager.isLogined(mailbox)) {
            // 自动登录
            loginKey(getAccountInfo().getPassword());
        }
        // This starting value is always overwritten by one of the three branches below.
        int status = KEY_STATUS_NORMAL;
        if (SecurityEngineManager.hasKey(mailbox)) {
            if (SecurityEngineManager.isLogined(mailbox)) {
                status = KEY_STATUS_NORMAL;
            } else {
                status = KEY_STATUS_PRE;
            }
        } else {
            status = KEY_STATUS_NULL;
        }
        LogUtil.i("----getKeyStatus--- " + getAccountInfo().getMailbox() + " " + status);
        return status;
    }

    /**
     * 登录idp
     */
    public boolean loginKey(String password) {
        // Returns true early when the engine already reports this mailbox as logged in, so the
        // stored key is not written again in that case.
        if (SecurityEngineManager.isLogined(getAccountInfo().getMailbox())) {
            return true;
        }
        LogUtil.i("-------loginKey------ " + getAccountInfo().getMailbox());
        boolean result;

        // In key-part mode, initUnionSignData must be called before loginKeyPart. The account's
        // sign server is used when it is set, and otherwise the IBC server host is used.
        if (getMailServerConfig().isKeyPart()) {
            String signServer = getAccountInfo().getSignServer();
            if (TextUtils.isEmpty(signServer)) {
                signServer = getKeyConfig().getIbc_server();
            }
            SecurityEngineManager.initUnionSignData(getKeyConfig().getIbc_server() + ":" + getKeyConfig().getIbc_port(), signServer);
            result = SecurityEngineManager.loginKeyPart(getAccountInfo().getMailbox(),
                    password, getAccountInfo().getKeyType());
        } else {
            result = SecurityEngineManager.loginKey(getAccountInfo().getMailbox(), password);
        }

        LogUtil.i("------loginKey---- " + result);
        // The password is saved as the account key only after a successful login. The accountInfo
        // field is valid here because getAccountInfo above has loaded it.
        if (result) {
            accountInfo.setKey(password);
            accountInfoDao.updateAccountInfo(accountInfo);
        }
        return result;
    }

    /**
     * 下载
     */
    public int downloadKey(String password) {
        // Downloads the certificate with the same password used for both password arguments. In
        // key-part mode the union sign data is set up first, using the same sign server fallback
        // as loginKey.
        LogUtil.i("-------downloadKey---- " + getAccountInfo().getMailbox() + " " + getMailServerConfig().isKeyPart());
        int result;
        if (getMailServerConfig().isKeyPart()) {
            String signServer = getAccountInfo().getSignServer();
            if (TextUtils.isEmpty(signServer)) {
                signServer = getKeyConfig().getIbc_server();
            }
            SecurityEngineManager.initUnionSignData(getKeyConfig().getIbc_server() + ":" + getKeyConfig().getIbc_port(), signServer);
            result = SecurityEngineManager.downloadKeyPart(getAccountInfo().getMailbox(),
                    password, password, getAccountInfo().getKeyType());
            LogUtil.i("-------downloadKeyPart--1-- " + result);
            // When ChannelUtil.NEED_KEYS is on and the mailbox ends with the special suffix, a
            // second download is made under KEYS_PREFIX plus the mailbox. Its result replaces the
            // first one, so the returned value comes from the second download.
            if (ChannelUtil.NEED_KEYS) {
                if (getAccountInfo().getMailbox().endsWith(ChannelUtil.SPECIAL_MAIL_SUFFIX)) {
                    result = SecurityEngineManager.downloadKeyPart(ChannelUtil.KEYS_PREFIX+getAccountInfo().getMailbox(),
                            password, password, getAccountInfo().getKeyType());
                    LogUtil.i("-------downloadKeyPart--2-- " + result);
                }
            }
        } else {
            result = SecurityEngineManager.downloadKey(getAccountInfo().getMailbox(), password);
            if (ChannelUtil.NEED_KEYS) {
                if (getAccountInfo().getMailbox().endsWith(ChannelUtil.SPECIAL_MAIL_SUFFIX)) {
                    result = SecurityEngineManager.downloadKey(ChannelUtil.KEYS_PREFIX + getAccountInfo().getMailbox(), password);
                }
            }
        }

        // A result of 1 counts as success, and only then is the password stored as the account
        // key.
        if (result == 1) {
            accountInfo.setKey(password);
            accountInfoDao.updateAccountInfo(accountInfo);
        }
        // Called for its side effects, such as the automatic login for related mailboxes. The
        // status it returns is ignored.
        getKeyStatus();
        return result;
    }


    /**
     * Reads the union info JSON from the IBC server for this mailbox. A missing field or malformed
     * text makes the JSONObject calls throw, and the exception reaches the caller.
     */
    public int downloadKeyWithCode(String password, String code) throws Exception {
        String unionInfo = SecurityEngineManager.getUnionInfo(getKeyConfig().getIbc_server() + ":" + getKeyConfig().getIbc_port(), getAccountInfo().getMailbox());
        JSONObject jsonObject = new JSONObject(unionInfo);
        int respCode = jsonObject.getInt("respCode");
        // Only respCode 1 updates the account's key type, sign server, sign scan and encrypted
        // type. For any other code the download below still runs with the values already stored.
        if (respCode == 1) {
            int keyType = jsonObject.getInt("keyType");
            String signServer = jsonObject.getString("signServer");
            // An empty sign server in the response is replaced by a built-in address, and the key
            // type is then forced to 1.
            if (TextUtils.isEmpty(signServer)) {
                signServer = "https://203.0.113.204";
                keyType = 1;
            }
            int signScan = jsonObject.getInt("signScan");
            accountInfo.setKeyType(keyType);
            accountInfo.setSignServer(signServer);
            accountInfo.setSignScan(signScan);

            accountInfo.setMailEncryptedType(1);

            // Key type 3 turns key-part mode off and every other type turns it on.
            // setMailServerConfig is handed the same cached object so that the change is also
            // saved in the database.
            if (keyType == 3) {
                getMailServerConfig().setKeyPart(false);
                setMailServerConfig(getMailServerConfig());
            } else {
                getMailServerConfig().setKeyPart(true);
                setMailServerConfig(getMailServerConfig());
            }
        }
        // Same fallback as loginKey: with no sign server, the IBC server host is used.
        String signServer = accountInfo.getSignServer();
        if (TextUtils.isEmpty(signServer)) {
            signServer = getKeyConfig().getIbc_server();
        }
        SecurityEngineManager.initUnionSignData(getKeyConfig().getIbc_server() + ":" + getKeyConfig().getIbc_port(), signServer);
        // JSONObject.quote adds the surrounding quotes and escapes, so the format's %s slots need
        // none. Password ab with code 12 gives {"password":"ab","code":"12"}.
        String keyPass = String.format("{\"password\":%s,\"code\":%s}", JSONObject.quote(password), JSONObject.quote(code));
        int result = SecurityEngineManager.downloadKeyPart(accountInfo.getMailbox(),
                password, keyPass, accountInfo.getKeyType());
        // accountInfoDao is written only on success. On failure the fields set above stay in the
        // cached accountInfo but are not saved by this method.
        if (result == 1) {
            accountInfo.setKey(password);
            accountInfoDao.updateAccountInfo(accountInfo);
        }
        LogUtil.i("-------downloadKeyPart--1-- " + result);
        return result;
    }

    /**
     * 删除证书
     */
    public void deleteKey() {
        // The engine removes the certificate first. The per-mailbox cache files are then removed
        // from a directory that sits beside the app's files directory.
        SecurityEngineManager.deleteKey(getAccountInfo().getMailbox());
        // 删除缓存
        String absolutePath = context.getFilesDir().getAbsolutePath();

        if (absolutePath != null) {
            // The path is the parent of the files directory plus "/ThresholdFiles". For example
            // "/data/data/pkg/files" becomes "/data/data/pkg/ThresholdFiles".
            int index = absolutePath.lastIndexOf("/");
            String path = absolutePath.substring(0, index) + "/ThresholdFiles";
            File file = new File(path);
            if (file.exists()) {
                LogUtil.i("----deleteKey---- " + path);
                File[] files = file.listFiles();
                // Every entry whose name starts with the mailbox is deleted recursively, and
                // continue skips the second check for it. When NEED_KEYS is on and the mailbox has
                // the special suffix, entries starting with KEYS_PREFIX plus the mailbox are also
                // deleted.
                for (File file1 : files) {
                    if (file1.getName().startsWith(getAccountInfo().getMailbox())) {
                        LogUtil.i("-----deleteKey---- " + file1.getName());
                        FileUtils.deleteDir(file1);
                        continue;
                    }
                    if (ChannelUtil.NEED_KEYS) {
                        if (getAccountInfo().getMailbox().endsWith(ChannelUtil.SPECIAL_MAIL_SUFFIX)) {
                            if (file1.getName().startsWith(ChannelUtil.KEYS_PREFIX + getAccountInfo().getMailbox())) {
                                LogUtil.i("-----deleteKey---- " + file1.getName());
                                FileUtils.deleteDir(file1);
                            }
                        }
                    }
                }
            }
        }
        // The stored key is reset to an empty string and saved, whether or not any cache file was
        // found.
        getAccountInfo().setKey("");
        updateAccountInfo(getAccountInfo());
    }

    /**
     * 注销idp
     */
    public void logoutKey() {
        // The engine logout takes no mailbox argument. The stored key is not changed.
        LogUtil.i("-------logoutKey--- " + getAccountInfo().getMailbox());
        SecurityEngineManager.logoutKey();
    }


    /**
     * The stored account key is replaced by newPass only when the engine reports that the change
     * succeeded.
     */
    public boolean changeKeyPass(String oldPass, String newPass) {
        boolean result = SecurityEngineManager.changeKeyPass(getAccountInfo().getMailbox(), oldPass, newPass);
        if (result) {
            getAccountInfo().setKey(newPass);
            updateAccountInfo(getAccountInfo());
        }
        return result;
    }

    /**
     * The lookup runs on a pool thread, and the listener is called on that worker thread, not on
     * the main thread. Any exception, including one from a missing key config, becomes onFail.
     */
    public void getUnionInfo(IGetUnionInfoListener getUnionInfoListener) {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String unionInfo = SecurityEngineManager.getUnionInfo(getKeyConfig().getIbc_server() + ":" + getKeyConfig().getIbc_port(), getAccountInfo().getMailbox());
                    LogUtil.i("------getUnionInfo--- " + unionInfo);
                    getUnionInfoListener.onSuccess(unionInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    getUnionInfoListener.onFail();
                }
            }
        });
    }

    /**
     * Removes this mailbox's subdirectory under each of the four storage roots: content, inline
     * attachment, attachment and encrypted. It reads the accountInfo field directly.
     */
    private void deleteSDFolders() {
        FileUtils.deleteDir(MailDirUtils.getMailContentPath(context) + File.separator + accountInfo.getMailbox());
        FileUtils.deleteDir(MailDirUtils.getMailInlineAttachmentPath(context) + File.separator + accountInfo.getMailbox());
        FileUtils.deleteDir(MailDirUtils.getMailAttachmentPath(context) + File.separator + accountInfo.getMailbox());
        FileUtils.deleteDir(MailDirUtils.getMailEncryptedPath(context) + File.separator + accountInfo.getMailbox());
    }

    /**
     * deleteKey and deleteSDFolders run first because both need the mailbox from accountInfo, and
     * deleteKey also writes the account row before its table is cleared. After that all ten DAOs
     * are cleared.
     */
    public void deleteAccount() {
        deleteKey();
        deleteSDFolders();
        accountInfoDao.clear();
        mailServerConfigDao.clear();
        accountSignatureDao.clear();
        mailFolderDao.clear();
        mailAddressDao.clear();
        mailAttachmentDao.clear();
        mailPartDao.clear();
        mailDao.clear();
        keyConfigDao.clear();
        contactDao.clear();
        isDeleted = true;
    }


    /**
     * Built once from the current account info and server config and reused afterwards. After a
     * config change, getNewImapManager or getAllNewInfo must run before new settings take effect.
     */
    private IMAPManager getImapManager() {
        if (imapManager == null) {
            imapManager = new IMAPManager(context, getAccountInfo(), getMailServerConfig());
        }

        return imapManager;
    }

    /**
     * Replaces the cached instance. updateFolderMails calls this on every IMAP refresh, so each
     * refresh gets a manager built from the latest config.
     */
    private IMAPManager getNewImapManager() {
        imapManager = new IMAPManager(context, getAccountInfo(), getMailServerConfig());
        return imapManager;
    }

    private SMTPManager getSmtpManager() {
        if (smtpManager == null) {
            smtpManager = new SMTPManager(context, getAccountInfo(), getMailServerConfig());
        }
        return smtpManager;
    }

    private SMTPManager getNewSmtpManager() {
        smtpManager = new SMTPManager(context, getAccountInfo(), getMailServerConfig());
        return smtpManager;
    }

    private POPManager getPopManager() {
        if (popManager == null) {
            popManager = new POPManager(context, getAccountInfo(), getMailServerConfig());
        }
        return popManager;
    }

    private POPManager getNewPopManager() {
        popManager = new POPManager(context, getAccountInfo(), getMailServerConfig());
        return popManager;
    }

    /**
     * Rebuilds the receiving manager for the protocol in use, plus the SMTP manager. The receiving
     * manager of the other protocol is left as it was.
     */
    public void getAllNewInfo() {
        if (getMailServerConfig().isUsePop())
            getNewPopManager();
        else
            getNewImapManager();
        getNewSmtpManager();
    }


    // get methods
    public AccountInfo getAccountInfo() {
        // Loaded from the DAO once. If the DAO returns null the field stays null, and the next
        // call tries again.
        if (accountInfo == null) {
            accountInfo = accountInfoDao.getAccountInfo();
        }

        return accountInfo;
    }

    /**
     * Replaces the cache and inserts a new row. updateAccountInfo below writes to an existing row
     * instead.
     */
    public void addNewAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
        accountInfoDao.addNewAccountInfo(accountInfo);
    }

    public void updateAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
        accountInfoDao.updateAccountInfo(accountInfo);
    }

    public List<MailAddress> getAllMailAddress() {
        return mailAddressDao.getAllMailAddress();
    }

    public AccountSignature getAccountSignature() {
        if (accountSignature == null) {
            accountSignature = accountSignatureDao.getSignature();
        }

        return accountSignature;
    }

    /**
     * The new signature is cached and saved, and then SignatureUtil.clearSignatureHtml is called,
     * so the signature HTML state kept there is reset after each change.
     */
    public void setAccountSignature(AccountSignature accountSignature) {
        this.accountSignature = accountSignature;
        accountSignatureDao.setSignature(accountSignature);
        SignatureUtil.clearSignatureHtml();
    }

    public MailServerConfig getMailServerConfig() {
        if (mailServerConfig == null) {
            mailServerConfig = mailServerConfigDao.getMailServerConfig();
        }

        return mailServerConfig;
    }

    public void setMailServerConfig(MailServerConfig mailServerConfig) {
        this.mailServerConfig = mailServerConfig;
        mailServerConfigDao.setMailServerConfig(mailServerConfig);
    }

    /**
     * Can return null when no key config is stored. Callers such as loginKey and getUnionInfo read
     * fields from the result without checking it.
     */
    public KeyConfig getKeyConfig() {
        if (keyConfig == null) {
            keyConfig = keyConfigDao.getKeyConfig();
        }
        return keyConfig;
    }

    /**
     * Builds and saves a new key config. The IBC address comes from ChannelUtil.DEFAULT_IBC,
     * unless the mailbox ends with the special suffix, in which case a fixed host is used.
     * Exchange is off, the SSL port is 443 and the HTTP port is 80.
     */
    public void setDefaultKeyConfig() {
        keyConfig = new KeyConfig();
        String defaultIbcServer = ChannelUtil.DEFAULT_IBC;
        // Reads the mailbox through getAccountInfo, so an account row must already exist.
        if (ChannelUtil.SPECIAL_MAIL_SUFFIX != null) {
            if (getAccountInfo().getMailbox().endsWith(ChannelUtil.SPECIAL_MAIL_SUFFIX)) {
                defaultIbcServer = "www.key-server.example";
            }
        }
        // A "host:port" value is split at the colon, so "h:8443" gives server h and port 8443. A
        // value without a colon keeps the whole string as the server and uses port 443.
        if (defaultIbcServer != null && defaultIbcServer.contains(":")) {
            String serverUrl = defaultIbcServer.split(":")[0];
            String port = defaultIbcServer.split(":")[1];
            keyConfig.setIbc_server(serverUrl);
            keyConfig.setIbc_port(Integer.valueOf(port));
        } else {
            keyConfig.setIbc_server(defaultIbcServer);
            keyConfig.setIbc_port(443);
        }
        keyConfig.setUseExchange(false);
        keyConfig.setX_exchange_server("x.exchange-server.example");
        keyConfig.setSsl_port(443);
        keyConfig.setHttp_port(80);
        // The DAO is called directly rather than through setKeyConfig, but the field was already
        // assigned at the start, so the cache and the stored row match.
        keyConfigDao.setKeyConfig(keyConfig);
    }

    public void setKeyConfig(KeyConfig keyConfig) {
        this.keyConfig = keyConfig;
        keyConfigDao.setKeyConfig(keyConfig);
    }

    /**
     * 保存文件夹，并添加星标虚拟文件夹
     */
    public void setMailFolders(List<MailFolder> mailFolders) {
        // Adds a local-only flagged folder to the given list, which therefore must accept new
        // elements, and then saves every folder. The cached mailFolderList is not touched unless
        // it is the same list object.
        MailFolder flaggedFolder = new MailFolder();
        flaggedFolder.setPath(MailFolder.FLAGGED_FOLDER_PATH);
        flaggedFolder.setOrder(MailFolder.ORDER_FLAGGED);
        mailFolders.add(flaggedFolder);
        for (MailFolder mailFolder : mailFolders) {
            mailFolderDao.addFolder(mailFolder);
        }
    }

    /**
     * Loaded once per manager. With POP, an empty folder table is seeded with the default POP
     * folders plus the flagged folder, and because setMailFolders appends to that same list, the
     * cache holds the flagged folder as well. With IMAP, an empty table stays empty until
     * getAllFolders or updateFolders fills it.
     */
    public List<MailFolder> getMailFolderList() {
        if (mailFolderList == null) {
            if (getMailServerConfig().isUsePop()) {
                mailFolderList = mailFolderDao.getAllPOPFolder();
                // Seeding happens only for an empty list returned by the DAO, not for null.
                if (mailFolderList != null && mailFolderList.size() == 0) {
                    // 说明为空
                    mailFolderList = POPUtil.getDefaultPOPFolders();
                    setMailFolders(mailFolderList);
                }
            } else {
                mailFolderList = mailFolderDao.getAllImapFolder();
            }

            // Mail lists live only in memory. Every folder starts with an empty list that
            // getMailsForFolder later fills.
            for (MailFolder mailFolder : mailFolderList) {
                mailFolder.setMailList(new ArrayList<>());
            }
        }

        return mailFolderList;
    }

    /**
     * Linear search of the cached list by exact path, returning null when nothing matches. Unlike
     * getMailFolderForOrder, it does not load the list first.
     */
    public MailFolder getMailFolderForPath(String folderPath) {
        for (MailFolder mailFolder : mailFolderList) {
            if (mailFolder.getPath().equals(folderPath)) {
                return mailFolder;
            }
        }
        return null;
    }

    /**
     * 特殊文件夹
     */
    public MailFolder getMailFolderForOrder(int order) {
        // Loads the folder list when needed, then returns the first folder whose order constant
        // matches, or null when none does.
        if (mailFolderList == null) {
            getMailFolderList();
        }
        for (MailFolder mailFolder : mailFolderList) {
            if (mailFolder.getOrder() == order) {
                return mailFolder;
            }
        }
        return null;
    }

    /**
     * 邮件
     */
    public void addMails(List<Mail> mails) {
        // Each mail is saved through addMail, in list order.
        for (Mail mail : mails) {
            addMail(mail);
        }
    }

    public void addMail(Mail mail) {
        // transferToDBMail must run first. It saves the addresses, attachments and parts and fills
        // the mail's id columns, so the mail row is written with those references.
        transferToDBMail(mail);
        mailDao.addMail(mail);
    }

    /**
     * 联系人
     */
    private void sortContacts() {
        // Contacts whose first letter is "*" sort before all others, those with "#" sort after all
        // others, and the rest sort by full spelling. Contacts in the same group also sort by full
        // spelling. First letters "#", "A", "*" end up as "*", "A", "#".
        Collections.sort(contactList, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                if (o1.getFirstLetter().equals("*")) {
                    if (o2.getFirstLetter().equals("*")) {
                        return o1.getWholeSpell().compareTo(o2.getWholeSpell());
                    }
                    return -1;
                } else if (o2.getFirstLetter().equals("*")) {
                    return 1;
                }
                if (o1.getFirstLetter().equals("#")) {
                    if (o2.getFirstLetter().equals("#")) {
                        return o1.getWholeSpell().compareTo(o2.getWholeSpell());
                    }
                    return 1;
                } else if (o2.getFirstLetter().equals("#")) {
                    return -1;
                }
                return o1.getWholeSpell().compareTo(o2.getWholeSpell());
            }
        });
    }

    public void addContact(Contact contact) {
        // The cached list is changed only when it is already loaded, and it is sorted again
        // afterwards. The database insert always happens.
        if (contactList != null) {
            contactList.add(contact);
            sortContacts();
        }
        contactDao.addContact(contact);
    }

    public void deleteContact(Contact contact) {
        if (contactList != null) {
            // Removal uses Contact equality. No new sort is needed because removing an item keeps
            // the rest in order.
            contactList.remove(contact);
        }
        contactDao.deleteContact(contact);
    }

    public void updateContact(Contact contact) {
        // Sorts again because the changed contact's spelling may have moved its position in the
        // cached list.
        contactDao.updateContact(contact);
        sortContacts();
    }

    public Contact getContact(String mailbox) {
        return contactDao.getContactForMailbox(mailbox);
    }

    /**
     * On first use, all contacts are loaded and sorted. Later calls return the same list object.
     */
    public List<Contact> getContactList() {
        if (contactList == null) {
            contactList = contactDao.getAllContacts();
            sortContacts();
        }
        return contactList;
    }

    /**
     * Fills sender, from and the to list from their stored id columns for list display. Each id is
     * a mailbox used as a lookup key. To ids are a JSON array, so ["a@x","b@x"] makes two lookups.
     * An empty column sets the field to null.
     */
    private void transferToSimpleMail(Mail mail) {
        String senderId = mail.getSenderId();
        if (!TextUtils.isEmpty(senderId)) {
            mail.setSender(mailAddressDao.getMailAddressForMailbox(senderId));
        } else {
            mail.setSender(null);
        }

        String fromId = mail.getFromId();
        if (!TextUtils.isEmpty(fromId)) {
            mail.setFrom(mailAddressDao.getMailAddressForMailbox(fromId));
        } else {
            mail.setFrom(null);
        }

        String toIds = mail.getToIds();
        if (!TextUtils.isEmpty(toIds)) {
            List<String> toIdList = JSON.parseArray(toIds, String.class);
            List<MailAddress> toAddress = new ArrayList<>();
            for (String toId : toIdList) {
                toAddress.add(mailAddressDao.getMailAddressForMailbox(toId));
            }
            mail.setTo(toAddress);
        } else {
            mail.setTo(null);
        }
    }

    /**
     * Resolves cc, bcc, inline attachments, attachments and parts from their JSON id columns for
     * the detail view. Addresses are looked up by mailbox and the others by id. Any empty column
     * sets the matching field to null.
     */
    public void transferToDetailsMail(Mail mail) {
        String ccIds = mail.getCcIds();
        if (!TextUtils.isEmpty(ccIds)) {
            List<String> ccIdList = JSON.parseArray(ccIds, String.class);
            List<MailAddress> ccAddress = new ArrayList<>();
            for (String ccId : ccIdList) {
                ccAddress.add(mailAddressDao.getMailAddressForMailbox(ccId));
            }
            mail.setCc(ccAddress);
        } else {
            mail.setCc(null);
        }

        String bccIds = mail.getBccIds();
        if (!TextUtils.isEmpty(bccIds)) {
            List<String> bccIdList = JSON.parseArray(bccIds, String.class);
            List<MailAddress> bccAddress = new ArrayList<>();
            for (String bccId : bccIdList) {
                bccAddress.add(mailAddressDao.getMailAddressForMailbox(bccId));
            }
            mail.setBcc(bccAddress);
        } else {
            mail.setBcc(null);
        }

        String inlineAttachmentIds = mail.getInlineAttachmentIds();
        if (!TextUtils.isEmpty(inlineAttachmentIds)) {
            List<String> inlineAttachmentIdList = JSON.parseArray(inlineAttachmentIds, String.class);
            List<MailAttachment> inlineAttachments = new ArrayList<>();
            for (String inlineAttachmentId : inlineAttachmentIdList) {
                mailAttachmentDao.getMailAttachmentForId(inlineAttachmentId);
                inlineAttachments.add(mailAttachmentDao.getMailAttachmentForId(inlineAttachmentId));
            }
            mail.setInlineAttachments(inlineAttachments);
        } else {
            mail.setInlineAttachments(null);
        }

        String attachmentIds = mail.getAttachmentIds();
        if (!TextUtils.isEmpty(attachmentIds)) {
            List<String> attachmentIdList = JSON.parseArray(attachmentIds, String.class);
            List<MailAttachment> attachments = new ArrayList<>();
            for (String attachmentId : attachmentIdList) {
                attachments.add(mailAttachmentDao.getMailAttachmentForId(attachmentId));
            }
            mail.setAttachments(attachments);
        } else {
            mail.setAttachments(null);
        }

        String partIds = mail.getPartIds();
        if (!TextUtils.isEmpty(partIds)) {
            List<String> partIdList = JSON.parseArray(partIds, String.class);
            List<MailPart> mailParts = new ArrayList<>();
            for (String partId : partIdList) {
                mailParts.add(mailPartDao.getMailPartForId(partId));
            }
            mail.setParts(mailParts);
        } else {
            mail.setParts(null);
        }
    }

    /**
     * Does the reverse of the two transfer methods above. Each related address, attachment or part
     * is saved, and its key is collected into a JSON array column. For example, two cc addresses
     * become ccIds ["a@x","b@x"]. A null or empty collection sets the column to null.
     */
    private void transferToDBMail(Mail mail) {
        MailAddress sender = mail.getSender();
        if (sender != null) {
            mail.setSenderId(sender.getMailbox());
            mailAddressDao.addMailAddress(sender);
        } else {
            mail.setSenderId(null);
        }

        MailAddress from = mail.getFrom();
        if (from != null) {
            mail.setFromId(from.getMailbox());
            mailAddressDao.addMailAddress(from);
        } else {
            mail.setFromId(null);
        }

        List<MailAddress> cc = mail.getCc();
        if (cc != null && !cc.isEmpty()) {
            List<String> ccId = new ArrayList<>();
            for (MailAddress ccMailAddress : cc) {
                ccId.add(ccMailAddress.getMailbox());
                mailAddressDao.addMailAddress(ccMailAddress);
            }
            mail.setCcIds(JSON.toJSONString(ccId));
        } else {
            mail.setCcIds(null);
        }

        List<MailAddress> bcc = mail.getBcc();
        if (bcc != null && !bcc.isEmpty()) {
            List<String> bccId = new ArrayList<>();
            for (MailAddress bccMailAddress : bcc) {
                bccId.add(bccMailAddress.getMailbox());
                mailAddressDao.addMailAddress(bccMailAddress);
            }
            mail.setBccIds(JSON.toJSONString(bccId));
        } else {
            mail.setBccIds(null);
        }

        List<MailAddress> to = mail.getTo();
        if (to != null && !to.isEmpty()) {
            List<String> toId = new ArrayList<>();
            for (MailAddress toMailAddress : to) {
                toId.add(toMailAddress.getMailbox());
                mailAddressDao.addMailAddress(toMailAddress);
            }
            mail.setToIds(JSON.toJSONString(toId));
        } else {
            mail.setToIds(null);
        }

        // Reply addresses are saved here and recorded in replyIds, but neither transfer method
        // above turns replyIds back into objects.
        List<MailAddress> reply = mail.getReply();
        if (reply != null && !reply.isEmpty()) {
            List<String> replyId = new ArrayList<>();
            for (MailAddress replyMailAddress : reply) {
                replyId.add(replyMailAddress.getMailbox());
                mailAddressDao.addMailAddress(replyMailAddress);
            }
            mail.setReplyIds(JSON.toJSONString(replyId));
        } else {
            mail.setReplyIds(null);
        }

        List<MailAttachment> inlineAttachments = mail.getInlineAttachments();
        if (inlineAttachments != null && !inlineAttachments.isEmpty()) {
            List<String> inlineAttachmentId = new ArrayList<>();
            for (MailAttachment inlineAttachment : inlineAttachments) {
                inlineAttachmentId.add(inlineAttachment.getId());
                mailAttachmentDao.addMailAttachment(inlineAttachment);
            }
            mail.setInlineAttachmentIds(JSON.toJSONString(inlineAttachmentId));
        } else {
            mail.setInlineAttachmentIds(null);
        }

        List<MailAttachment> attachments = mail.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            List<String> attachmentId = new ArrayList<>();
            for (MailAttachment attachment : attachments) {
                attachmentId.add(attachment.getId());
                mailAttachmentDao.addMailAttachment(attachment);
            }
            mail.setAttachmentIds(JSON.toJSONString(attachmentId));
        } else {
            mail.setAttachmentIds(null);
        }

        List<MailPart> parts = mail.getParts();
        if (parts != null && !parts.isEmpty()) {
            List<String> partIds = new ArrayList<>();
            for (MailPart part : parts) {
                partIds.add(part.getId());
                mailPartDao.addMailPart(part);
            }
            mail.setPartIds(JSON.toJSONString(partIds));
        } else {
            mail.setPartIds(null);
        }
    }

    private void sortMailsByDate(List<Mail> mails) {
        // Sorts newest first by millisecond time. Equal times compare as 0, and every mail needs a
        // non-null date. Times 100, 300, 200 end up as 300, 200, 100.
        Collections.sort(mails, new Comparator<Mail>() {
            @Override
            public int compare(Mail o1, Mail o2) {
                if (o1.getDate().getTime() < o2.getDate().getTime()) {
                    return 1;
                } else if (o1.getDate().getTime() == o2.getDate().getTime()) {
                    return 0;
                } else
                    return -1;
            }
        });
    }

    public void getAllFolders(MailOperationListener mailOperationListener) {
        // With POP, only INBOX is queried on the server. Its info fills that folder object, and
        // then the whole default set, plus the flagged folder, is saved before the listener is
        // told.
        if (getMailServerConfig().isUsePop()) {
            final List<MailFolder> mailFolders = POPUtil.getDefaultPOPFolders();
            for (MailFolder mailFolder : mailFolders) {
                if (mailFolder.getPath().equals(MailFolder.INBOX_FOLDER_PATH)) {
                    getPopManager().getMailFolderInfo(mailFolder, new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            setMailFolders(mailFolders);
                            mailOperationListener.onSuccess();
                        }

                        @Override
                        public void onFail(int error) {
                            mailOperationListener.onFail(error);
                        }
                    });
                    return;
                }
            }
        } else {
            // With IMAP, the server's folder list is saved as it is. Neither branch refreshes
            // mailFolderList; that cache reads the saved folders only when it is still null.
            getImapManager().getAllFolders(new GetAllFoldersListener() {
                @Override
                public void onSuccess(List<MailFolder> mailFolders) {
                    setMailFolders(mailFolders);
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    /**
     * 更新文件夹信息
     */
    public void updateFolders(MailOperationListener mailOperationListener) {
        // With POP, success is reported at once because the folders only exist locally. With IMAP,
        // the server list is compared by path with the cached list, which is changed in place.
        // With cached {INBOX, A, flagged} and server {INBOX, B}, A is deleted and B is added.
        if (getMailServerConfig().isUsePop()) {
            mailOperationListener.onSuccess();
        } else {
            getImapManager().getAllFolders(new GetAllFoldersListener() {
                @Override
                public void onSuccess(List<MailFolder> mailFolders) {
                    List<MailFolder> oldFolders = getMailFolderList();
                    List<MailFolder> newFolders = new ArrayList<>();
                    List<MailFolder> deleteFolders = new ArrayList<>();

                    for (MailFolder oldFolder : oldFolders) {
                        // The flagged folder exists only locally, so its absence from the server
                        // must not cause it to be deleted.
                        if (oldFolder.getPath().equals(MailFolder.FLAGGED_FOLDER_PATH)) {
                            continue;
                        }
                        boolean delete = true;
                        for (MailFolder mailFolder : mailFolders) {
                            if (oldFolder.getPath().equals(mailFolder.getPath())) {
                                delete = false;
                                break;
                            }
                        }
                        if (delete) {
                            deleteFolders.add(oldFolder);
                        }
                    }

                    for (MailFolder mailFolder : mailFolders) {
                        boolean old = false;
                        for (MailFolder oldFolder : oldFolders) {
                            if (mailFolder.getPath().equals(oldFolder.getPath())) {
                                old = true;
                            }
                        }
                        if (!old) {
                            newFolders.add(mailFolder);
                        }
                    }

                    // A removed folder leaves the cache and the folder table, and every stored
                    // mail with its path is cleared too.
                    for (MailFolder deleteFolder : deleteFolders) {
                        oldFolders.remove(deleteFolder);
                        mailFolderDao.deleteMailFolder(deleteFolder);
                        mailDao.clearFolder(deleteFolder.getPath());
                        LogUtil.i("------updateFolders--删除- " + deleteFolder.getPath() + " " + deleteFolder.getName());
                    }

                    // New folders are saved and given an empty mail list, so that later addAll
                    // calls on them work.
                    for (MailFolder newFolder : newFolders) {
                        mailFolderDao.addFolder(newFolder);
                        newFolder.setMailList(new ArrayList<Mail>());
                        oldFolders.add(newFolder);
                        LogUtil.i("------updateFolders--添加- " + newFolder.getPath() + " " + newFolder.getName());
                    }

                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void getMailsForAllFolder(GetMailsListener getMailsListener) {
        // Iterates the cached list directly, so getMailFolderList must have run before this is
        // called.
        for (MailFolder mailFolder : mailFolderList) {
            getMailsForFolder(mailFolder, getMailsListener);
        }
    }

    public void getMailsForFolder(MailFolder mailFolder, GetMailsListener getMailsListener) {
        // The loading flag keeps a folder from loading twice at once. A second call returns
        // without calling its listener. The flag is set on the caller's thread and cleared on the
        // main thread when each branch finishes.
        if (mailFolder.isLoading()) {
            // 文件夹正在加载数据中
            LogUtil.i("-------getMailsForFolder--正在加载数据-- " + mailFolder.getPath());
            return;
        }
        LogUtil.i("------getMailsForFolder---- " + mailFolder.getPath());
        mailFolder.setLoading(true);
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With POP, folders other than INBOX have no server copy, so they are read only
                // from the database. The listener gets that list even when it is null or empty.
                if (getMailServerConfig().isUsePop()) {
                    /**
                     * 如果不是收件箱，先从数据库取
                     */
                    if (!mailFolder.getPath().equals(MailFolder.INBOX_FOLDER_PATH)) {
                        final List<Mail> mails = mailDao.getAllMails(mailFolder.getPath());
                        if (mails != null && !mails.isEmpty()) {
                            LogUtil.i("------!INBOX_FOLDER_PATH---数据库获取-- " + mails.size());
                            for (Mail mail : mails) {
                                transferToSimpleMail(mail);
                            }
                            mailFolder.getMailList().clear();
                            mailFolder.getMailList().addAll(mails);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mails != null && !mails.isEmpty()) {
                                    mailFolder.getMailList().clear();
                                    mailFolder.getMailList().addAll(mails);
                                }
                                mailFolder.setLoading(false);
                                getMailsListener.onSuccess(mails);
                            }
                        });
                        return;
                    }
                    // 收件箱
                    if (mailFolder.getMailList().isEmpty()) {
                        /**
                         *  首次加载
                         */
                        List<Mail> mails = mailDao.getAllMails(mailFolder.getPath());
                        LogUtil.i("----第一次尝试数据库获取数据--- " + mails.size());
                        if (mails != null && !mails.isEmpty()) {
                            for (Mail mail : mails) {
                                transferToSimpleMail(mail);
                            }
                            // The cursor starts just below the last mail in database order. A last
                            // uid of 120 gives currentLastId 119, which loadMailDatasFromPOP uses
                            // for the next page.
                            long lastId = mails.get(mails.size() - 1).getUid() - 1;
                            mailFolder.setCurrentLastId(lastId);
                            mailFolderDao.updateFolder(mailFolder);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.getMailList().addAll(mails);
                                    mailFolder.setLoading(false);
                                    getMailsListener.onSuccess(mails);
                                }
                            });
                        } else {
                            // 没数据
                            loadMailDatasFromPOP(mailFolder, getMailsListener);
                        }
                    } else
                        loadMailDatasFromPOP(mailFolder, getMailsListener);
                } else {
                    // The flagged virtual folder is always filled from the database, never from
                    // the server. A null or empty result still ends with onSuccess.
                    if (mailFolder.getPath().equals(MailFolder.FLAGGED_FOLDER_PATH)) {
                        final List<Mail> mails = mailDao.getAllMails(mailFolder.getPath());
                        if (mails != null && !mails.isEmpty()) {
                            LogUtil.i("------getFlaggedMails---数据库获取-- " + mails.size());
                            for (Mail mail : mails) {
                                transferToSimpleMail(mail);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.getMailList().addAll(mails);
                                    mailFolder.setLoading(false);
                                    getMailsListener.onSuccess(mails);
                                }
                            });
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mailFolder.setLoading(false);
                                getMailsListener.onSuccess(mails);
                            }
                        });

                        return;
                    }


                    // The first load of an IMAP folder comes from the database when it has rows.
                    // Later calls, and folders with no stored mail, go to the server page by page.
                    if (mailFolder.getMailList().isEmpty()) {
                        /**
                         *  首次加载
                         */
                        List<Mail> mails = mailDao.getAllMails(mailFolder.getPath());
                        LogUtil.i("----第一次尝试数据库获取数据--- " + mails.size());
                        if (mails != null && !mails.isEmpty()) {
                            for (Mail mail : mails) {
                                transferToSimpleMail(mail);
                            }
                            // The cursor is set just below the smallest stored uid. Stored uids 50
                            // to 80 give 49, so the next server page starts under what is already
                            // held.
                            long lastId = mailDao.getMinUid(mailFolder.getPath()) - 1;
                            mailFolder.setCurrentLastId(lastId);
                            mailFolderDao.updateFolder(mailFolder);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.getMailList().addAll(mails);
                                    mailFolder.setLoading(false);
                                    getMailsListener.onSuccess(mails);
                                }
                            });
                        } else {
                            // 没数据
                            loadMailDatasFromIMAP(mailFolder, getMailsListener);
                        }
                    } else
                        loadMailDatasFromIMAP(mailFolder, getMailsListener);
                }
            }
        });
    }

    private void loadMailDatasFromPOP(final MailFolder mailFolder, final GetMailsListener getMailsListener) {
        // The error sentinel marks a folder never paged before, which then starts from its
        // uidNext. Unlike the IMAP variant, POP does not subtract 1.
        long uidNext = mailFolder.getCurrentLastId();
        if (uidNext == MailFolder.CURRENT_LAST_ID_ERROR) {// 首次加载
            uidNext = mailFolder.getUidNext();
        }
        LogUtil.i("------loadMailDatasFromPOP--- " + uidNext);
        // A cursor below 1 means nothing is left to fetch, and the listener gets ErrorNoMoreMails
        // on the main thread.
        if (uidNext < 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mailFolder.setLoading(false);
                    getMailsListener.onFail(ErrorCodeUtil.ErrorNoMoreMails);
                }
            });
            return;
        }
        // The next cursor is fixed before the request. With uidNext 100, the request is (100, 29)
        // and the following page starts at 71. Both values are cast to int for POPManager.
        final long lastId = uidNext - PAGE_SIZE;
        System.out.println("test flag getmessages");
        getPopManager().getMessages((int) uidNext, (int) PAGE_SIZE, new GetMailsListener() {
            @Override
            public void onSuccess(final List<Mail> mails) {
                // The cursor and the database are updated on the callback thread. Only the
                // in-memory list change and the listener call are posted to the main thread.
                mailFolder.setCurrentLastId(lastId);
                // 存数据库
                addMails(mails);

                mailFolderDao.updateFolder(mailFolder);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page is appended at the end, and the whole list is then sorted
                        // newest first.
                        mailFolder.getMailList().addAll(mailFolder.getMailList().size(), mails);
                        sortMailsByDate(mailFolder.getMailList());
                        mailFolder.setLoading(false);
                        System.out.println("test flag get " + mailFolder.getMailList().size());
                        getMailsListener.onSuccess(mails);
                    }
                });
            }

            @Override
            public void onFail(final int error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("test flag error code " + error);
                        mailFolder.setLoading(false);
                        getMailsListener.onFail(error);
                    }
                });
            }
        });
    }

    private void loadMailDatasFromIMAP(final MailFolder mailFolder, final GetMailsListener getMailsListener) {
        long uidNext = mailFolder.getCurrentLastId();
        if (uidNext == MailFolder.CURRENT_LAST_ID_ERROR) {// 首次加载
            // On the first load, uidNext minus 1 is taken as the highest uid that may exist.
            uidNext = mailFolder.getUidNext() - 1;
        }
        if (uidNext < 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mailFolder.setLoading(false);
                    getMailsListener.onFail(ErrorCodeUtil.ErrorNoMoreMails);
                }
            });
            return;
        }
        LogUtil.i("------getMailsForFolder---服务器获取--开始-- " + uidNext);
        // With uidNext 200 on the first load, the request starts at 199, and startId becomes 199 -
        // 29 - 1 = 169 for the next page.
        final long startId = uidNext - PAGE_SIZE - 1;
        getImapManager().getMailsMessages(mailFolder, false, uidNext, PAGE_SIZE, new GetMailsListener() {
            @Override
            public void onSuccess(final List<Mail> data) {
                LogUtil.i("------getMailsForFolder---服务器获取--完成-- " + data.size());
                // The cursor moves even when the page is empty, so a run of empty pages keeps
                // stepping down until the cursor falls below 1 and ErrorNoMoreMails is reported.
                mailFolder.setCurrentLastId(startId);
                mailFolderDao.updateFolder(mailFolder);
                // Mails are saved only when the page has data. Both paths still end with onSuccess
                // and clear the loading flag.
                if (!data.isEmpty()) {
                    addMails(data);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mailFolder.getMailList().addAll(data);
                            sortMailsByDate(mailFolder.getMailList());
                            mailFolder.setLoading(false);
                            getMailsListener.onSuccess(data);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mailFolder.setLoading(false);
                            getMailsListener.onSuccess(data);
                        }
                    });
                }
            }

            @Override
            public void onFail(int error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mailFolder.setLoading(false);
                        getMailsListener.onFail(error);
                    }
                });
            }
        });
    }

    public void openAutoLoading(MailOperationListener mailOperationListener, long delay) {
        LogUtil.i("------openAutoLoading---- " + accountInfo.getMailbox() + "  " + delay);
        // A negative delay stops auto-refresh. Any other value saves the listener and interval,
        // removes a pending run and schedules a new one, so repeated calls restart the timer
        // rather than stacking runs.
        if (delay < 0) {
            closeAutoLoading();
        } else {
            this.autoMailOperationListener = mailOperationListener;
            this.delay = delay;
            handler.removeCallbacks(updateFoldersMailsRunnable);
            handler.postDelayed(updateFoldersMailsRunnable, this.delay);
        }
    }

    public void closeAutoLoading() {
        LogUtil.i("------closeAutoLoading--- " + accountInfo.getMailbox());
        // Removes only runs that are still pending. A refresh already in progress completes.
        handler.removeCallbacks(updateFoldersMailsRunnable);
    }

    /**
     * Runs on the main thread. With POP, only INBOX is refreshed. With IMAP, every folder except
     * the flagged one is refreshed. It reads mailFolderList directly.
     */
    private Runnable updateFoldersMailsRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i("-----定时更新---- ");
            if (getMailServerConfig().isUsePop()) {
                for (MailFolder mailFolder : mailFolderList) {
                    if (mailFolder.getPath().equals(MailFolder.INBOX_FOLDER_PATH)) {
                        updateFolderMails(mailFolder, autoMailOperationListener);
                        break;
                    }
                }
            } else {
                for (MailFolder mailFolder : mailFolderList) {
                    if (!mailFolder.getPath().equals(MailFolder.FLAGGED_FOLDER_PATH)) {
                        updateFolderMails(mailFolder, autoMailOperationListener);
                    }
                }
            }
            /**
             *  延迟执行
             */
            handler.postDelayed(this, delay);
        }
    };

    public void updateFolderMails(final MailFolder mailFolder, final MailOperationListener mailOperationListener) {
        // The updating check and flag run on the main thread. A folder that is already refreshing
        // is reported as onFail(ErrorNoTips) instead of starting a second refresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mailFolder.isUpdating()) {
                    // 正在更新
                    LogUtil.i("-----updateFolderMails--正在更新-- " + mailFolder.getPath());
                    mailOperationListener.onFail(ErrorCodeUtil.ErrorNoTips);
                    return;
                }
                mailFolder.setUpdating(true);
                LogUtil.i("-----updateFolderMails--- " + mailFolder.getPath());
                if (getMailServerConfig().isUsePop()) {
                    getPopManager().updateMessages(mailFolder, new GetMailsListener() {
                        @Override
                        public void onSuccess(final List<Mail> mails) {
                            // The folder and the new mails are saved on the callback thread. The
                            // mails are then put at the front of the in-memory list without
                            // sorting.
                            mailFolderDao.updateFolder(mailFolder);
                            addMails(mails);
                            if (mailFolder.getMailList() != null) {
                                mailFolder.getMailList().addAll(0, mails);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.setUpdating(false);
                                    // An empty result is reported through onFail(ErrorNoTips)
                                    // rather than onSuccess. Either way the updating flag is
                                    // cleared first.
                                    if (mails.isEmpty()) {
                                        mailOperationListener.onFail(ErrorCodeUtil.ErrorNoTips);
                                    } else
                                        mailOperationListener.onSuccess();
                                }
                            });
                        }

                        @Override
                        public void onFail(int error) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.setUpdating(false);
                                    mailOperationListener.onFail(error);
                                }
                            });
                        }
                    });
                } else {
                    // A new IMAP manager is built for every refresh, so each refresh uses the
                    // current config.
                    getNewImapManager().updateMailsForFolder(mailFolder, new GetMailsListener() {
                        @Override
                        public void onSuccess(List<Mail> mails) {
                            if (!mails.isEmpty()) {
                                addMails(mails);
                                // After new mails are stored, the cursor is set again just below
                                // the smallest uid in the database, so paging continues below
                                // everything now held.
                                long lastId = mailDao.getMinUid(mailFolder.getPath()) - 1;
                                mailFolder.setCurrentLastId(lastId);
                                mailFolderDao.updateFolder(mailFolder);
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.setUpdating(false);
                                    // New IMAP mails are appended and the list is sorted again. An
                                    // empty result goes to onFail(ErrorNoTips), the same as in the
                                    // POP branch.
                                    if (!mails.isEmpty()) {
                                        if (mailFolder.getMailList() != null) {
                                            mailFolder.getMailList().addAll(mails);
                                            sortMailsByDate(mailFolder.getMailList());
                                        }
                                        mailOperationListener.onSuccess();
                                    } else
                                        mailOperationListener.onFail(ErrorCodeUtil.ErrorNoTips);
                                }
                            });
                        }

                        @Override
                        public void onFail(int error) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mailFolder.setUpdating(false);
                                    mailOperationListener.onFail(error);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 邮件操作
     */

    public void getMailContent(final Mail mail, final MailOperationListener mailOperationListener) {
        // A body file already on disk is read synchronously, and the listener is called on the
        // caller's thread. Otherwise the body comes from the server through the protocol manager
        // in use.
        String mailContentPath = mail.getBodyHtmlPath();
        if (!TextUtils.isEmpty(mailContentPath) && FileUtils.isFileExists(mailContentPath)) {
            String content = FileIOUtils.readFile2String(mailContentPath);
            mail.setBodyText(content);
            mailOperationListener.onSuccess();
        } else {
            if (getMailServerConfig().isUsePop()) {
                getPopManager().getMailContent(mail, new MailOperationListener() {
                    @Override
                    public void onSuccess() {
                        // 保存文件
                        saveMailContent(mail, mail.getBodyText());

                        // inline
                        List<MailAttachment> inlineAttachments = mail.getInlineAttachments();
                        if (inlineAttachments != null && !inlineAttachments.isEmpty()) {
                            List<String> inlineAttachmentId = new ArrayList<>();
                            for (MailAttachment inlineAttachment : inlineAttachments) {
                                inlineAttachmentId.add(inlineAttachment.getId());
                                saveInlineAttachments(mail, inlineAttachment, inlineAttachment.getData());
                            }
                            mail.setInlineAttachmentIds(JSON.toJSONString(inlineAttachmentId));
                        } else {
                            mail.setInlineAttachmentIds(null);
                        }
                        List<MailAttachment> attachments = mail.getAttachments();
                        if (attachments != null && !attachments.isEmpty()) {
                            List<String> attachmentId = new ArrayList<>();
                            for (MailAttachment attachment : attachments) {
                                attachmentId.add(attachment.getId());
                                saveAttachment(mail, attachment, attachment.getData());
                            }
                            mail.setAttachmentIds(JSON.toJSONString(attachmentId));
                        } else {
                            mail.setAttachmentIds(null);
                        }
                        // This update runs before the background save of the body file sets
                        // bodyHtmlPath, which then saves the mail again.
                        mailDao.updateMail(mail);
                        mailOperationListener.onSuccess();
                    }

                    @Override
                    public void onFail(int error) {
                        mailOperationListener.onFail(error);
                    }
                });
            } else {
                // 服务器获取
                List<MailPart> parts = mail.getParts();
                if (parts != null && !parts.isEmpty()) {
                    // Only the first part is fetched, with that part's charset and encoding. The
                    // HTML is both cached to a file and set as the body text.
                    MailPart part = parts.get(0);
                    getImapManager().getMailPartDetail(mail.getFolder(), mail.getUid(), part.getPartId(),
                            part.getCharset(), part.getEncoding(), new GetMailHtmlContentListener() {
                                @Override
                                public void onSuccess(String html) {
                                    saveMailContent(mail, html);
                                    mail.setBodyText(html);
                                    mailOperationListener.onSuccess();
                                }

                                @Override
                                public void onFail(int error) {
                                    mailOperationListener.onFail(error);
                                }
                            });
                }
            }
        }
    }


    /**
     * Runs on a pool thread. The file name is the uid plus the current milliseconds, so uid 42
     * gives "42_<millis>" in this mailbox's content directory. bodyHtmlPath is set and saved only
     * after the file has been written.
     */
    private void saveMailContent(final Mail mail, final String content) {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String fileName = mail.getUid() + "_" + System.currentTimeMillis();
                String mailContentPath = MailDirUtils.getMailContentPath(context) + File.separator + accountInfo.getMailbox() + File.separator + fileName;

                FileIOUtils.writeFileFromString(mailContentPath, content);
                mail.setBodyHtmlPath(mailContentPath);
                mailDao.updateMail(mail);
            }
        });
    }

    public void getMailInlineAttachment(final Mail mail, final MailOperationListener mailOperationListener) {
        // Each inline image is inlined into the body by replacing "cid:<contentId>" with a base64
        // data URI. The listener's onSuccess is called once for each attachment handled, so it may
        // fire several times, and not at all when the list is empty.
        List<MailAttachment> inlineAttachments = mail.getInlineAttachments();
        if (inlineAttachments != null && !inlineAttachments.isEmpty()) {
            LogUtil.i("------getMailInlineAttachment---- " + inlineAttachments.size());
            for (final MailAttachment mailAttachment : inlineAttachments) {
                String filePath = mailAttachment.getFilePath();
                LogUtil.i("-----filePath---- " + filePath + " " + mailAttachment.getContentId());
                if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                    // A file already on disk is read and encoded locally. The data URI always
                    // declares image/jpg whatever the stored bytes are.
                    String attachmentPath = "data:image/jpg;base64," + Base64.encodeToString(FileIOUtils.readFile2BytesByChannel(filePath), Base64.NO_WRAP);
                    String text = mail.getBodyText().replace("cid:" + mailAttachment.getContentId(), attachmentPath);
                    mail.setBodyText(text);
                    mailOperationListener.onSuccess();
                } else {
                    // 从服务器中取
                    LogUtil.i("-------getMailInlineAttachment---文件不存在--");
                    if (getMailServerConfig().isUsePop()) {
                        // POP cannot fetch a single part, so a missing file ends the loop with
                        // onFail(-400).
                        mailOperationListener.onFail(-400);
                        return;
                    } else {
                        getImapManager().getMailAttachment(mail.getFolder(), mail.getUid(), mailAttachment.getPartId(),
                                mailAttachment.getEncoding(), new GetMailAttachmentListener() {
                                    @Override
                                    public void onPrepare(IMAPFetchContentOperation imapFetchContentOperation) {

                                    }

                                    @Override
                                    public void onProgress(long done, long total) {

                                    }

                                    @Override
                                    public void onSuccess(byte[] attachmentData) {
                                        saveInlineAttachments(mail, mailAttachment, attachmentData);
                                        // Fetched bytes are saved to disk before inlining. The
                                        // body is changed only when it is not empty, but onSuccess
                                        // is reported either way.
                                        String attachmentPath = "data:image/jpg;base64," + Base64.encodeToString(attachmentData, Base64.NO_WRAP);
                                        String text = mail.getBodyText();
                                        if (!TextUtils.isEmpty(text)) {
                                            text = text.replace("cid:" + mailAttachment.getContentId(), attachmentPath);
                                            mail.setBodyText(text);
                                        }
                                        mailOperationListener.onSuccess();
                                    }

                                    @Override
                                    public void onFail(int error) {
                                        mailOperationListener.onFail(error);
                                    }
                                });
                    }
                }
            }
        }
    }

    public void downloadMailAttachment(final Mail mail, final MailAttachment mailAttachment, final DownloadAttachmentListener downloadAttachmentListener) {
        // POP has no per-part download, so -400 is reported at once.
        if (getMailServerConfig().isUsePop()) {
            // 不支持
            downloadAttachmentListener.onFail(-400);
        } else {
            LogUtil.i("-----downloadMailAttachment--- " + mail.getFolder() + " " + mail.getUid() + " " + mailAttachment.getPartId());
            getImapManager().getMailAttachment(mail.getFolder(), mail.getUid(), mailAttachment.getPartId(),
                    mailAttachment.getEncoding(), new GetMailAttachmentListener() {
                        @Override
                        public void onPrepare(IMAPFetchContentOperation imapFetchContentOperation) {
                            // Every started fetch is kept so that cancelDownloadAttachment can
                            // stop it. Progress goes straight to the caller's listener.
                            if (imapFetchContentOperations == null) {
                                imapFetchContentOperations = new ArrayList<>();
                            }
                            imapFetchContentOperations.add(imapFetchContentOperation);
                        }

                        @Override
                        public void onProgress(long done, long total) {
                            downloadAttachmentListener.onProgress(done, total);
                        }

                        @Override
                        public void onSuccess(byte[] attachmentData) {
                            saveAttachment(mail, mailAttachment, attachmentData);
                            downloadAttachmentListener.onSuccess(attachmentData);
                        }

                        @Override
                        public void onFail(int error) {
                            downloadAttachmentListener.onFail(error);
                        }
                    });
        }
    }

    private void saveInlineAttachments(Mail mail, MailAttachment mailAttachment, byte[] attachmentData) {
        // The file name is the content id plus the current milliseconds, in this mailbox's inline
        // directory. The stored path is saved with the attachment row.
        String fileName = mailAttachment.getContentId() + "_" + System.currentTimeMillis();
        String attachmentPath = MailDirUtils.getMailInlineAttachmentPath(context) + File.separator + accountInfo.getMailbox() + File.separator + fileName;
        LogUtil.i("-------saveInlineAttachments--- " + mailAttachment.getId() + " " + attachmentPath);
        FileIOUtils.writeFileFromBytesByChannel(attachmentPath, attachmentData, true);
        mailAttachment.setFilePath(attachmentPath);
        mailAttachmentDao.addMailAttachment(mailAttachment);
    }

    private void saveAttachment(Mail mail, MailAttachment mailAttachment, byte[] attachmentData) {
        // A nameless attachment gets "uid_partId_millis". A name without an extension gets
        // "name_millis". Otherwise the time goes before the extension, so "report.pdf" becomes
        // "report_<millis>.pdf". The timestamp keeps two downloads of the same name from sharing a
        // file.
        String fileName;
        if (TextUtils.isEmpty(mailAttachment.getName())) {
            fileName = mail.getUid() + "_" + mailAttachment.getPartId() + "_" + System.currentTimeMillis();
        } else {
            String suffix = FileUtils.getFileExtension(mailAttachment.getName());
            if (TextUtils.isEmpty(suffix)) {
                fileName = mailAttachment.getName() + "_" + System.currentTimeMillis();
            } else {
                fileName = FileUtils.getFileNameNoExtension(mailAttachment.getName()) + "_" + System.currentTimeMillis() + "." + suffix;
            }
        }
        String attachmentPath = MailDirUtils.getMailAttachmentPath(context) + File.separator + accountInfo.getMailbox() + File.separator + fileName;
        FileIOUtils.writeFileFromBytesByChannel(attachmentPath, attachmentData, true);
        mailAttachment.setFilePath(attachmentPath);
        mailAttachmentDao.addMailAttachment(mailAttachment);
    }

    public void cancelDownloadAttachment() {
        // Cancels every operation gathered since the last cancel, not only the latest download,
        // and then empties the list.
        if (imapFetchContentOperations != null) {
            for (IMAPFetchContentOperation imapFetchContentOperation : imapFetchContentOperations) {
                imapFetchContentOperation.cancel();
            }
            imapFetchContentOperations.clear();
        }
    }

    public void markMailReaded(final Mail mail, final MailOperationListener mailOperationListener) {
        final List<Mail> mails = new ArrayList<>();
        mails.add(mail);
        markMailReaded(mails, mailOperationListener);
    }

    /**
     * With POP, only the local state changes. With IMAP, the server is flagged first and local
     * rows change only on success. Bit 1 of the flag is set, so flag 4 becomes 5. The list must
     * not be empty, and all uids are sent to the folder of the first mail.
     */
    public void markMailReaded(final List<Mail> mails, final MailOperationListener mailOperationListener) {
        if (getMailServerConfig().isUsePop()) {
            for (Mail mail : mails) {
                mail.setFlag(mail.getFlag() | 1);
                mail.setReaded(true);
                mailDao.updateMail(mail);
            }
            mailOperationListener.onSuccess();
        } else {
            List<Long> uids = new ArrayList<>();
            for (Mail mail : mails) {
                uids.add(mail.getUid());
            }
            getImapManager().flagMailReaded(mails.get(0).getFolder(), uids, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    for (Mail mail : mails) {
                        mail.setFlag(mail.getFlag() | 1);
                        mail.setReaded(true);
                        mailDao.updateMail(mail);
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void markMailUnread(final Mail mail, final MailOperationListener mailOperationListener) {
        final List<Mail> mails = new ArrayList<>();
        mails.add(mail);
        markMailUnread(mails, mailOperationListener);
    }

    /**
     * Clears bit 1, so flag 5 becomes 4. In the IMAP branch, local rows change only after the
     * server call succeeds.
     */
    public void markMailUnread(final List<Mail> mails, final MailOperationListener mailOperationListener) {
        if (getMailServerConfig().isUsePop()) {
            for (Mail mail : mails) {
                mail.setFlag(mail.getFlag() & ~1);
                mail.setReaded(false);
                mailDao.updateMail(mail);
            }
            mailOperationListener.onSuccess();
        } else {
            List<Long> uids = new ArrayList<>();
            for (Mail mail : mails) {
                uids.add(mail.getUid());
            }
            getImapManager().flagMailUnread(mails.get(0).getFolder(), uids, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    for (Mail mail : mails) {
                        mail.setFlag(mail.getFlag() & ~1);
                        mail.setReaded(false);
                        mailDao.updateMail(mail);
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void markMailFlagged(final Mail mail, final MailOperationListener mailOperationListener) {
        final List<Mail> mails = new ArrayList<>();
        mails.add(mail);
        markMailFlagged(mails, mailOperationListener);
    }

    /**
     * Sets bit 4, so flag 1 becomes 5, and adds each mail to the flagged virtual folder's list,
     * sorted again. That folder must be in the cached folder list.
     */
    public void markMailFlagged(final List<Mail> mails, final MailOperationListener mailOperationListener) {
        if (getMailServerConfig().isUsePop()) {
            for (Mail mail : mails) {
                mail.setFlag(mail.getFlag() | 4);
                mail.setFlagged(true);
                mailDao.updateMail(mail);
                // 更新虚拟文件夹
                MailFolder mailFolder = getMailFolderForPath(MailFolder.FLAGGED_FOLDER_PATH);
                if (mailFolder.getMailList() != null) {
                    mailFolder.getMailList().add(mail);
                    sortMailsByDate(mailFolder.getMailList());
                }
            }
            mailOperationListener.onSuccess();
        } else {
            List<Long> uids = new ArrayList<>();
            for (Mail mail : mails) {
                uids.add(mail.getUid());
            }
            getImapManager().flagMailStar(mails.get(0).getFolder(), uids, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    for (Mail mail : mails) {
                        mail.setFlag(mail.getFlag() | 4);
                        mail.setFlagged(true);
                        mailDao.updateMail(mail);
                        // 更新虚拟文件夹
                        MailFolder mailFolder = getMailFolderForPath(MailFolder.FLAGGED_FOLDER_PATH);
                        if (mailFolder.getMailList() != null) {
                            mailFolder.getMailList().add(mail);
                            sortMailsByDate(mailFolder.getMailList());
                        }
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void markMailUnFlagged(final Mail mail, final MailOperationListener mailOperationListener) {
        final List<Mail> mails = new ArrayList<>();
        mails.add(mail);
        markMailUnFlagged(mails, mailOperationListener);
    }

    /**
     * Clears bit 4, so flag 5 becomes 1, and removes each mail from the flagged folder's list by
     * equality.
     */
    public void markMailUnFlagged(final List<Mail> mails, final MailOperationListener mailOperationListener) {
        if (getMailServerConfig().isUsePop()) {
            for (Mail mail : mails) {
                mail.setFlag(mail.getFlag() & ~4);
                mail.setFlagged(false);
                mailDao.updateMail(mail);
                MailFolder mailFolder = getMailFolderForPath(MailFolder.FLAGGED_FOLDER_PATH);
                if (mailFolder.getMailList() != null) {
                    mailFolder.getMailList().remove(mail);
                }
            }
            mailOperationListener.onSuccess();
        } else {
            List<Long> uids = new ArrayList<>();
            for (Mail mail : mails) {
                uids.add(mail.getUid());
            }
            getImapManager().unFlagMailStar(mails.get(0).getFolder(), uids, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    for (Mail mail : mails) {
                        mail.setFlag(mail.getFlag() & ~4);
                        mail.setFlagged(false);
                        mailDao.updateMail(mail);
                        MailFolder mailFolder = getMailFolderForPath(MailFolder.FLAGGED_FOLDER_PATH);
                        if (mailFolder.getMailList() != null) {
                            mailFolder.getMailList().remove(mail);
                        }
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    private void moveMailToOtherFolder(Mail mail, MailFolder targetFolder, MailOperationListener mailOperationListener) {
        final List<Mail> mails = new ArrayList<>();
        mails.add(mail);
        moveMailToOtherFolder(mails, targetFolder, mailOperationListener);
    }

    public void moveMailToOtherFolder(final List<Mail> mails, final MailFolder targetFolder, final MailOperationListener mailOperationListener) {
        // The source folder is taken from the first mail, so every mail must come from that
        // folder. The list must not be empty.
        final String oldPath = mails.get(0).getFolder();
        LogUtil.i("------moveMailToOtherFolder--- " + oldPath + " " + mails.size() + " " + targetFolder.getPath());
        List<Long> uids = new ArrayList<>();
        for (Mail mail : mails) {
            uids.add(mail.getUid());
        }

        // With POP, the move is local only. Mails leave the old list, take the target path, are
        // saved, and are appended and sorted into the target list when it exists.
        if (getMailServerConfig().isUsePop()) {
            MailFolder oldFolder = getMailFolderForPath(oldPath);
            for (Mail mail : mails) {
                oldFolder.getMailList().remove(mail);
                mail.setFolder(targetFolder.getPath());
                mailDao.updateMail(mail);
            }
            if (targetFolder.getMailList() != null) {
                targetFolder.getMailList().addAll(mails);
                sortMailsByDate(targetFolder.getMailList());
            }
            mailOperationListener.onSuccess();
        } else {
            getImapManager().moveMailToOtherFolder(oldPath, uids, targetFolder, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    // With IMAP, after the server move the mails leave the old list and the
                    // database. Only their in-memory folder field is changed, so the target folder
                    // gets them on its next load or refresh.
                    MailFolder oldFolder = getMailFolderForPath(oldPath);
                    for (Mail mail : mails) {
                        oldFolder.getMailList().remove(mail);
                        mailDao.deleteMail(mail);
                        mail.setFolder(targetFolder.getPath());
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void createMailFolder(String path, final CreateMailFolderListener createMailFolderListener) {
        // With POP, the folder is local. Its path doubles as its name, and it gets
        // ORDER_OTHER_POP.
        if (getMailServerConfig().isUsePop()) {
            MailFolder mailFolder = new MailFolder();
            mailFolder.setPath(path);
            mailFolder.setName(path);
            mailFolder.setOrder(MailFolder.ORDER_OTHER_POP);
            mailFolder.setMailList(new ArrayList<Mail>());
            mailFolderList.add(mailFolder);
            mailFolderDao.addFolder(mailFolder);
            createMailFolderListener.onSuccess(mailFolder);
        } else {
            getImapManager().createMailFolder(path, new CreateMailFolderListener() {
                @Override
                public void onSuccess(MailFolder mailFolder) {
                    mailFolder.setCount(0L);
                    // With count 0 and uidNext 1, the first IMAP load computes 1 - 1 = 0, which is
                    // below 1, so it reports ErrorNoMoreMails until a refresh finds mail.
                    mailFolder.setUidNext(1L);
                    mailFolder.setMailList(new ArrayList<Mail>());
                    mailFolderList.add(mailFolder);
                    mailFolderDao.addFolder(mailFolder);
                    createMailFolderListener.onSuccess(mailFolder);
                }

                @Override
                public void onFail(int error) {
                    createMailFolderListener.onFail(error);
                }
            });
        }
    }

    public void renameFolder(final MailFolder mailFolder, String newPath, final MailOperationListener mailOperationListener) {
        // With POP, the new path also becomes the name, and each mail in the in-memory list takes
        // the new path and is saved.
        if (getMailServerConfig().isUsePop()) {
            mailFolder.setPath(newPath);
            mailFolder.setName(newPath);
            mailFolderDao.updateFolder(mailFolder);
            for (Mail mail : mailFolder.getMailList()) {
                mail.setFolder(newPath);
                mailDao.updateMail(mail);
            }
            mailOperationListener.onSuccess();
        } else {
            getImapManager().renameFolder(mailFolder, newPath, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    // With IMAP, mails take whatever path the folder object holds after the server
                    // call returns.
                    mailFolderDao.updateFolder(mailFolder);
                    for (Mail mail : mailFolder.getMailList()) {
                        mail.setFolder(mailFolder.getPath());
                        mailDao.updateMail(mail);
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    private void moveFolderMailsToOtherFolder(final MailFolder mailFolder, final MailFolder targetFolder,
                                              final MailOperationListener mailOperationListener) {
        // With POP, every loaded mail is given the target path and saved. The source list is
        // emptied, and the target list gets them sorted.
        if (getMailServerConfig().isUsePop()) {
            List<Mail> mails = mailFolder.getMailList();
            if (mails != null && !mails.isEmpty()) {
                for (Mail mail : mails) {
                    mail.setFolder(targetFolder.getPath());
                    mailDao.updateMail(mail);
                }
                mailFolder.getMailList().clear();
                if (targetFolder.getMailList() != null) {
                    targetFolder.getMailList().addAll(mails);
                    sortMailsByDate(targetFolder.getMailList());
                }
            }
            mailOperationListener.onSuccess();
        } else {
            // Passes null in place of a uid list. On success, every stored mail under the source
            // path is cleared and the in-memory list is emptied. The target folder is not changed
            // locally.
            getImapManager().moveMailToOtherFolder(mailFolder.getPath(), null, targetFolder, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    mailDao.clearFolder(mailFolder.getPath());
                    if (mailFolder.getMailList() != null) {
                        mailFolder.getMailList().clear();
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void deleteFolder(final MailFolder mailFolder, boolean toTrash, final MailOperationListener mailOperationListener) {
        LogUtil.i("------deleteFolder---- " + mailFolder.getPath() + " " + toTrash);
        MailFolder targetFolder;
        // Mails go to the trash folder when toTrash is true, and to the inbox otherwise. Both are
        // found by their order constant.
        if (toTrash) {
            targetFolder = getMailFolderForOrder(MailFolder.ORDER_DELETED);
        } else {
            targetFolder = getMailFolderForOrder(MailFolder.ORDER_INBOX);
        }
        if (getMailServerConfig().isUsePop()) {
            moveFolderMailsToOtherFolder(mailFolder, targetFolder, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    mailFolderList.remove(mailFolder);
                    mailFolderDao.deleteMailFolder(mailFolder);
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        } else {
            // With IMAP, the server folder is deleted after the mail move whether the move
            // succeeded or failed. The folder leaves the cache and the database only when that
            // deletion succeeds.
            moveFolderMailsToOtherFolder(mailFolder, targetFolder, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    getImapManager().deleteFolder(mailFolder.getPath(), new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            mailFolderList.remove(mailFolder);
                            mailFolderDao.deleteMailFolder(mailFolder);
                            mailOperationListener.onSuccess();
                        }

                        @Override
                        public void onFail(int error) {
                            mailOperationListener.onFail(error);
                        }
                    });
                }

                @Override
                public void onFail(int error) {
                    getImapManager().deleteFolder(mailFolder.getPath(), new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            mailFolderList.remove(mailFolder);
                            mailFolderDao.deleteMailFolder(mailFolder);
                            mailOperationListener.onSuccess();
                        }

                        @Override
                        public void onFail(int error) {
                            mailOperationListener.onFail(error);
                        }
                    });
                }
            });
        }
    }

    public void deleteMail(Mail mail, MailOperationListener mailOperationListener) {
        // Deleting means moving to the folder with ORDER_DELETED. realDeleteMail is the method
        // that removes mail for good.
        moveMailToOtherFolder(mail, getMailFolderForOrder(MailFolder.ORDER_DELETED), mailOperationListener);
    }

    public void deleteMail(List<Mail> mails, MailOperationListener mailOperationListener) {
        moveMailToOtherFolder(mails, getMailFolderForOrder(MailFolder.ORDER_DELETED), mailOperationListener);
    }

    public void realDeleteMail(Mail mail, MailOperationListener mailOperationListener) {
        List<Mail> mails = new ArrayList<>();
        mails.add(mail);
        realDeleteMail(mails, mailOperationListener);
    }

    public void realDeleteMail(final List<Mail> mails, final MailOperationListener mailOperationListener) {
        // The list must not be empty, and its first mail's folder must be in the cache. Mails with
        // DEFAULT_UID are removed from memory and the database at once and left out of the server
        // request.
        final String path = mails.get(0).getFolder();
        final MailFolder oldFolder = getMailFolderForPath(path);
        final List<Long> uids = new ArrayList<>();
        for (Mail mail : mails) {
            if (mail.getUid() == Mail.DEFAULT_UID) {
                oldFolder.getMailList().remove(mail);
                mailDao.deleteMail(mail);
            } else
                uids.add(mail.getUid());
        }

        // After the server deletion succeeds, every mail in the list is removed from the folder
        // list and the database.
        if (getMailServerConfig().isUsePop()) {
            getPopManager().deleteMail(uids, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    for (Mail mail : mails) {
                        oldFolder.getMailList().remove(mail);
                        mailDao.deleteMail(mail);
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        } else {
            getImapManager().deleteMail(path, uids, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    for (Mail mail : mails) {
                        oldFolder.getMailList().remove(mail);
                        mailDao.deleteMail(mail);
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    /**
     * 草稿
     */

    public void updateDraft(final Mail mail, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, String subject, String content,
                            List<MailAttachment> attachments, List<MailAttachment> inlineAttachments, final MailOperationListener mailOperationListener) {
        // The new draft is saved first, and only then is the old draft deleted for good. If saving
        // fails, the old draft is removed locally, from its folder list and the database, and the
        // error is passed on.
        addMailToDraft(to, cc, bcc, subject, content, attachments, inlineAttachments, new MailOperationListener() {
            @Override
            public void onSuccess() {
                realDeleteMail(mail, new MailOperationListener() {
                    @Override
                    public void onSuccess() {
                        mailOperationListener.onSuccess();
                    }

                    @Override
                    public void onFail(int error) {
                        mailOperationListener.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(int error) {
                MailFolder folder = getMailFolderForPath(mail.getFolder());
                folder.getMailList().remove(mail);
                mailDao.deleteMail(mail);
                mailOperationListener.onFail(error);
            }
        });
    }


    public void addMailToReplyDraft(Mail originalMail, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, String subject,
                                    String content, List<MailAttachment> attachments, List<MailAttachment> inlineAttachments,
                                    final MailOperationListener mailOperationListener) {
        // Same as addMailToDraft, but the draft is built from the original mail. With no drafts
        // folder the listener gets onFail(11).
        LogUtil.i("-------addMailToReplyDraft-----");
        // 添加签名档
        String realContent;
        AccountSignature signature = getAccountSignature();
        if (signature != null && signature.isOpen()) {
            realContent = content + SignatureUtil.getSignatureHtml(context, signature);
        } else
            realContent = content;

        final MailFolder mailFolder = getMailFolderForOrder(MailFolder.ORDER_DRAFTS);
        if (mailFolder == null) {
            mailOperationListener.onFail(11);
            return;
        }

        final Mail mail = MailUtils.getMail(context, originalMail, to, cc, bcc, subject, realContent, attachments, inlineAttachments, accountInfo);
        mail.setFolder(mailFolder.getPath());
        // The same inputs also produce the raw message bytes. With POP these feed the summary, and
        // with IMAP they are appended to the server folder.
        final byte[] datas = MailUtils.getByteDatasFromNewMail(context, originalMail, to, cc, bcc, subject, realContent, attachments, inlineAttachments, accountInfo);

        if (getMailServerConfig().isUsePop()) {
            MessageParser messageParser = MessageParser.messageParserWithData(datas);
            // With POP, the draft is stored locally: it gets a plain-text summary, its related
            // rows and id columns are saved, it is marked read with flag 1, and its body is
            // written to a file in the background.
            String bodySummary = messageParser.plainTextBodyRendering(true);
            mail.setBodySummary(bodySummary);

            transferToDBMail(mail);
            mail.setFlag(1);
            mail.setReaded(true);

            // 保存正文文件
            saveMailContent(mail, mail.getBodyText());
            if (mailFolder.getMailList() != null) {
                mailFolder.getMailList().add(mail);
                sortMailsByDate(mailFolder.getMailList());
            }
            mailOperationListener.onSuccess();
        } else {
            // With IMAP, a successful append changes nothing locally, and the draft shows up on
            // the next refresh. A failed append saves the draft locally, like POP, and still
            // reports onFail.
            getImapManager().addMailToFolder(mailFolder, datas, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    MessageParser messageParser = MessageParser.messageParserWithData(datas);
                    String bodySummary = messageParser.plainTextBodyRendering(true);
                    mail.setBodySummary(bodySummary);

                    transferToDBMail(mail);
                    mail.setFlag(1);
                    mail.setReaded(true);

                    // 保存正文文件
                    saveMailContent(mail, mail.getBodyText());
                    if (mailFolder.getMailList() != null) {
                        mailFolder.getMailList().add(mail);
                        sortMailsByDate(mailFolder.getMailList());
                    }
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    public void addMailToDraft(List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, String subject,
                               String content, List<MailAttachment> attachments, List<MailAttachment> inlineAttachments, final MailOperationListener mailOperationListener) {
        // The signature is appended when one exists and is switched on. With no drafts folder the
        // listener gets onFail(11).
        LogUtil.i("-----addMailToDraft---");
        // 添加签名档
        String realContent;
        AccountSignature signature = getAccountSignature();
        if (signature != null && signature.isOpen()) {
            realContent = content + SignatureUtil.getSignatureHtml(context, signature);
        } else
            realContent = content;

        final MailFolder mailFolder = getMailFolderForOrder(MailFolder.ORDER_DRAFTS);
        if (mailFolder == null) {
            mailOperationListener.onFail(11);
            return;
        }

        final Mail mail = MailUtils.getMail(context, null, to, cc, bcc, subject, realContent, attachments, inlineAttachments, accountInfo);
        mail.setFolder(mailFolder.getPath());
        final byte[] datas = MailUtils.getByteDatasFromNewMail(context, null, to, cc, bcc, subject, realContent, attachments, inlineAttachments, accountInfo);

        if (getMailServerConfig().isUsePop()) {
            MessageParser messageParser = MessageParser.messageParserWithData(datas);
            String bodySummary = messageParser.plainTextBodyRendering(true);
            mail.setBodySummary(bodySummary);

            // With POP, addMail below saves the draft row itself, together with its related rows.
            // The draft is marked read with flag 1 and added, sorted, to the drafts list.
            transferToDBMail(mail);
            mail.setFlag(1);
            mail.setReaded(true);

            // 保存邮件
            addMail(mail);
            if (mailFolder.getMailList() != null) {
                mailFolder.getMailList().add(mail);
                sortMailsByDate(mailFolder.getMailList());
            }
            mailOperationListener.onSuccess();
        } else {
            // With IMAP, only a failed server append leads to the local save below. The caller
            // still gets the error.
            getImapManager().addMailToFolder(mailFolder, datas, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mail.setFolder(mailFolder.getPath());
                    MessageParser messageParser = MessageParser.messageParserWithData(datas);
                    String bodySummary = messageParser.plainTextBodyRendering(true);
                    mail.setBodySummary(bodySummary);

                    transferToDBMail(mail);
                    mail.setFlag(1);
                    mail.setReaded(true);

                    // 保存邮件
                    addMail(mail);
                    if (mailFolder.getMailList() != null) {
                        mailFolder.getMailList().add(mail);
                        sortMailsByDate(mailFolder.getMailList());
                    }
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    /**
     * 发送
     */

    public void sendMail(List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, String subject,
                         String content, boolean addSignature, List<MailAttachment> attachments, List<MailAttachment> inlineAttachments,
                         boolean isEncrypt, final MailOperationListener mailOperationListener) {
        // The signature is added only when addSignature is true, a signature exists and it is
        // switched on. The assignment inside the condition runs only when addSignature is true.
        LogUtil.i("--------sendMail-----");
        // 添加签名档
        String realContent;
        AccountSignature signature;
        if (addSignature && (signature = getAccountSignature()) != null && signature.isOpen()) {
            realContent = content + SignatureUtil.getSignatureHtml(context, signature);
        } else
            realContent = content;

        if (getMailServerConfig().isUsePop()) {
            // 转换
            final Mail mail = MailUtils.getMail(context, null, to, cc, bcc, subject, realContent, attachments, inlineAttachments, getAccountInfo());
            mail.setEncrypted(isEncrypt);
            getSmtpManager().sendMail(to, cc, bcc, subject, realContent, attachments, inlineAttachments, isEncrypt, accountInfo.getMailEncryptedType(), new SendMailListener() {
                @Override
                public void onSuccess(byte[] data) {
                    LogUtil.i("-----sendMail---onSuccess--- ");
                    // With POP, the sent copy is stored locally in the folder with ORDER_SENT.
                    MailFolder sentFolder = getMailFolderForOrder(MailFolder.ORDER_SENT);
                    // 存入已发送
                    mail.setFolder(sentFolder.getPath());
                    /**
                     * 解析
                     */
                    if (isEncrypt) {
                        // An encrypted message keeps its raw sent bytes under "_<uid>_<millis>",
                        // so uid 7 gives "_7_<millis>" in this mailbox's encrypted directory. Its
                        // path is recorded, and no summary is parsed.
                        String fileName = "_" + mail.getUid() + "_" + System.currentTimeMillis();
                        String folderPath = MailDirUtils.getMailEncryptedPath(context) + File.separator + accountInfo.getMailbox();
                        File mailFile = new File(folderPath, fileName);
                        FileIOUtils.writeFileFromBytesByChannel(mailFile, data, true);
                        mail.setEncryptedPath(mailFile.getAbsolutePath());

                        transferToDBMail(mail);
                        mail.setFlag(1);
                        mail.setReaded(true);
                        // 保存正文文件
                        saveMailContent(mail, mail.getBodyText());
                    } else {
                        // An unencrypted message gets its plain-text summary from the sent bytes
                        // before it is saved and marked read.
                        MessageParser messageParser = MessageParser.messageParserWithData(data);
                        String bodySummary = messageParser.plainTextBodyRendering(true);
                        mail.setBodySummary(bodySummary);

                        transferToDBMail(mail);
                        mail.setFlag(1);
                        mail.setReaded(true);

                        // 保存正文文件
                        saveMailContent(mail, mail.getBodyText());
                    }
                    if (sentFolder.getMailList() != null) {
                        sentFolder.getMailList().add(mail);
                        sortMailsByDate(sentFolder.getMailList());
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    LogUtil.i("-------sendMail--onFail-- " + error);
                    mailOperationListener.onFail(error);
                }
            });
        } else {
            getSmtpManager().sendMail(to, cc, bcc, subject, realContent, attachments, inlineAttachments, isEncrypt, accountInfo.getMailEncryptedType(), new SendMailListener() {
                @Override
                public void onSuccess(byte[] data) {
                    LogUtil.i("-----sendMail---onSuccess--- ");
                    MailFolder mailFolder = getMailFolderForOrder(MailFolder.ORDER_SENT);
                    // With IMAP, a missing sent folder still counts as success, because the mail
                    // has already been sent.
                    if (mailFolder == null) {
                        mailOperationListener.onSuccess();
                        return;
                    }

                    // 存入已发送
                    getImapManager().addMailToFolder(mailFolder, data, new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            mailOperationListener.onSuccess();
                        }

                        @Override
                        public void onFail(int error) {
                            // A failed append to the sent folder is also reported as success. Only
                            // an SMTP failure reaches onFail.
                            mailOperationListener.onSuccess();
                        }
                    });
                }

                @Override
                public void onFail(int error) {
                    LogUtil.i("-----sendMail---onFail--- ");
                    mailOperationListener.onFail(error);
                }
            });
        }
    }

    /**
     * 回复
     */

    public void replyMail(Mail originMail, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                          String subject, String content, boolean addSignature, List<MailAttachment> attachments, List<MailAttachment> inlineAttachments,
                          boolean isEncrypt, final MailOperationListener mailOperationListener) {
        // 添加签名档
        String realContent;
        // Works like sendMail but passes the original mail to SMTPManager.replyMail. The Mail
        // object is built for both protocols, though only the POP branch uses it.
        AccountSignature signature;
        if (addSignature && (signature = getAccountSignature()) != null && signature.isOpen()) {
            realContent = content + SignatureUtil.getSignatureHtml(context, signature);
        } else {
            realContent = content;
        }
        // 转换
        final Mail mail = MailUtils.getMail(context, originMail, to, cc, bcc, subject, realContent, attachments, inlineAttachments, getAccountInfo());
        mail.setEncrypted(isEncrypt);

        if (getMailServerConfig().isUsePop()) {
            getSmtpManager().replyMail(originMail, to, cc, bcc, subject, realContent, attachments, inlineAttachments, isEncrypt, accountInfo.getMailEncryptedType(), new SendMailListener() {
                @Override
                public void onSuccess(byte[] data) {
                    LogUtil.i("-----replyMail---onSuccess--- ");
                    // With POP, the reply is filed locally in the sent folder the same way
                    // sendMail does it, including the encrypted-file and summary branches.
                    MailFolder sentFolder = getMailFolderForOrder(MailFolder.ORDER_SENT);
                    // 存入已发送
                    mail.setFolder(sentFolder.getPath());
                    if (isEncrypt) {
                        String fileName = "_" + mail.getUid() + "_" + System.currentTimeMillis();
                        String folderPath = MailDirUtils.getMailEncryptedPath(context) + File.separator + accountInfo.getMailbox();
                        File mailFile = new File(folderPath, fileName);
                        FileIOUtils.writeFileFromBytesByChannel(mailFile, data, true);
                        mail.setEncryptedPath(mailFile.getAbsolutePath());

                        transferToDBMail(mail);
                        mail.setFlag(1);
                        mail.setReaded(true);
                        // 保存正文文件
                        saveMailContent(mail, mail.getBodyText());
                    } else {
                        MessageParser messageParser = MessageParser.messageParserWithData(data);
                        String bodySummary = messageParser.plainTextBodyRendering(true);
                        mail.setBodySummary(bodySummary);

                        transferToDBMail(mail);
                        mail.setFlag(1);
                        mail.setReaded(true);

                        // 保存正文文件
                        saveMailContent(mail, mail.getBodyText());
                    }
                    if (sentFolder.getMailList() != null) {
                        sentFolder.getMailList().add(mail);
                        sortMailsByDate(sentFolder.getMailList());
                    }
                    mailOperationListener.onSuccess();
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        } else {
            getSmtpManager().replyMail(originMail, to, cc, bcc, subject, realContent, attachments, inlineAttachments, isEncrypt, accountInfo.getMailEncryptedType(), new SendMailListener() {
                @Override
                public void onSuccess(byte[] data) {
                    // With IMAP, the raw reply is appended to the server sent folder. A missing
                    // folder or a failed append still ends with onSuccess.
                    final MailFolder mailFolder = getMailFolderForOrder(MailFolder.ORDER_SENT);
                    if (mailFolder == null) {
                        mailOperationListener.onSuccess();
                        return;
                    }

                    // 存入已发送
                    getImapManager().addMailToFolder(mailFolder, data, new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            mailOperationListener.onSuccess();
                        }

                        @Override
                        public void onFail(int error) {
                            mailOperationListener.onSuccess();
                        }
                    });
                }

                @Override
                public void onFail(int error) {
                    mailOperationListener.onFail(error);
                }
            });
        }
    }


    /**
     * 加密邮件查看详情
     */
    public void getEncryptedMailDetail(final Mail mail, final MailOperationListener mailOperationListener) {
        // Runs on a pool thread, and the listener is called from that thread or from the protocol
        // manager's callback. A local encrypted file is used directly. Otherwise the message is
        // fetched first through POP getMailContent or IMAP getEncryptMailDetail.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String encryptedMailPath = mail.getEncryptedPath();
                LogUtil.i("-------getEncryptedMailDetail---- " + encryptedMailPath);
                if (!TextUtils.isEmpty(encryptedMailPath) && FileUtils.isFileExists(encryptedMailPath)) {
                    //存在加密的文件数据
                    handleEncryptedMail(mail);
                    mailOperationListener.onSuccess();
                } else {
                    // 判断是pop还是IMAP
                    // 服务器获取
                    if (getMailServerConfig().isUsePop()) {
                        getPopManager().getMailContent(mail, new MailOperationListener() {
                            @Override
                            public void onSuccess() {
                                handleEncryptedMail(mail);
                                mailOperationListener.onSuccess();
                            }

                            @Override
                            public void onFail(int error) {
                                mailOperationListener.onFail(error);
                            }
                        });
                    } else {
                        getImapManager().getEncryptMailDetail(mail, new MailOperationListener() {
                            @Override
                            public void onSuccess() {
                                handleEncryptedMail(mail);
                                mailOperationListener.onSuccess();
                            }

                            @Override
                            public void onFail(int error) {
                                mailOperationListener.onFail(error);
                            }
                        });
                    }
                }


            }
        });
    }

    private void handleEncryptedMail(Mail mail) {
        // Parses the stored encrypted file. The HTML rendering is used only in the last branch,
        // where attachments were saved before.
        MessageParser parser = MessageParser.messageParserWithContentsOfFile(mail.getEncryptedPath());
        String content = parser.htmlBodyRendering();
        LogUtil.i("-------handleEncryptedMail----- " + mail.isPartEncrypted() + " " + mail.isAutoDecrypted());
        // A mail that is not auto-decrypted keeps that false state and is saved. Nothing is parsed
        // into it.
        if (!mail.isAutoDecrypted()) {
            mail.setAutoDecrypted(false);
            mailDao.updateMail(mail);
        } else {
            LogUtil.i("-----isSaveAttachments----- " + mail.isSaveAttachments());
            // The first time, the mail's parts are parsed in and every attachment is written to
            // disk. After that, only the HTML body text is set.
            if (!mail.isSaveAttachments()) {
                // 解析附件
                MailUtils.parseMail(mail, parser);
                saveAllAttachments(mail);
            } else {
                mail.setBodyText(content);
            }
        }
    }

    /**
     * 保存附件
     */
    private void saveAllAttachments(Mail mail) {
        // Writes every attachment and inline attachment to disk and records their id arrays. An
        // empty or null list leaves its id column as it was, unlike transferToDBMail, which sets
        // it to null.
        List<MailAttachment> attachments = mail.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            List<String> attachmentId = new ArrayList<>();
            for (MailAttachment attachment : attachments) {
                attachmentId.add(attachment.getId());
                saveAttachment(mail, attachment, attachment.getData());
            }
            mail.setAttachmentIds(JSON.toJSONString(attachmentId));
        }
        List<MailAttachment> inlineAttachments = mail.getInlineAttachments();
        if (inlineAttachments != null && !inlineAttachments.isEmpty()) {
            List<String> inlineAttachmentId = new ArrayList<>();
            for (MailAttachment inlineAttachment : inlineAttachments) {
                inlineAttachmentId.add(inlineAttachment.getId());
                saveInlineAttachments(mail, inlineAttachment, inlineAttachment.getData());
            }
            mail.setInlineAttachmentIds(JSON.toJSONString(inlineAttachmentId));
        }
        // Setting this flag makes later detail and decrypt calls skip writing the attachments
        // again.
        mail.setSaveAttachments(true);
        mailDao.updateMail(mail);
    }

    /**
     * 单个邮件
     */
    public void decryptedMail(final Mail mail, final MailOperationListener mailOperationListener) {
        // Runs on a pool thread, and the listener is called there. When attachments were saved
        // before, only the body is decrypted. Otherwise the full decryption is followed by saving
        // every attachment.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mail.isSaveAttachments()) {
                    MailUtils.decryptedMailFromPathNoAttachments(mail);
                } else {
                    MailUtils.decryptedMailFromPath(mail);
                    // 保存附件
                    saveAllAttachments(mail);
                }
                mailOperationListener.onSuccess();
            }
        });
    }


    public void updateKeyConfig(String mail) {
        // The relationship lookup gives "host" or "host:port". For example, "h:8443" sets server h
        // and port 8443, while "h" keeps the old port. The keyConfig field must already be loaded,
        // and a port that is not numeric makes Integer.valueOf throw.
        String ibc = RelationManager.getInstance().getIbcFromRelationShip(mail);
        // 更新一次websrever
        if (!TextUtils.isEmpty(ibc)) {
            String[] ibcs = ibc.split(":");
            keyConfig.setIbc_server(ibcs[0]);
            if (ibcs.length > 1) {
                keyConfig.setIbc_port(Integer.valueOf(ibcs[1]));
            }
            // setKeyConfig is passed the same object just changed, so the change is written to the
            // DAO.
            setKeyConfig(getKeyConfig());
        }
    }

    public String startAuthByServer(String mail, String authType) throws Exception {
        try {
            // The engine is pointed at the stored IBC server before the member factor is
            // requested. A SecEngineException is rethrown as a plain Exception carrying only its
            // message.
            SecurityEngineManager.setIbcServer(keyConfig.getIbc_server() + ":" + keyConfig.getIbc_port());
            return SecurityEngineManager.getMemberFactor(mail, authType);
        } catch (SecEngineException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Passes the mailbox and member factor straight to startTwoFactorAuth and returns its result.
     */
    public String getVerifyCode(String mail, String memberFactor) {
        return SecurityEngineManager.startTwoFactorAuth(mail, memberFactor);
    }

    public int getMemberStatus(String mailbox) {
        // Sets the IBC server from the keyConfig field, which must be loaded, before asking for
        // the member status.
        SecurityEngineManager.setIbcServer(keyConfig.getIbc_server() + ":" + keyConfig.getIbc_port());
        return SecurityEngineManager.getMemberStatus(mailbox);
    }

    public String registerMail(String mail, String addr) {
        // Unlike getMemberStatus, this passthrough does not call setIbcServer first.
        return SecurityEngineManager.registerMail(mail, addr);
    }
}
