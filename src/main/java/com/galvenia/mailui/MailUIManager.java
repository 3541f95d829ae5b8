/*
 * A static front end for the mail UI, holding state shared by every screen: the application
 * context, the saved mailboxes, a map from each mailbox to its AccountManager, the selected
 * account and the cached list of server configurations. init must run first. It starts the mail
 * library, registers lifecycle callbacks that show the gesture lock when the app returns to the
 * foreground, copies asset files in the background, opens the database and reloads saved accounts.
 * A login matches a server configuration to the mailbox's domain and registers the account as
 * uninitialised. It then tests SMTP, then POP or IMAP, then loads folders, and marks the account
 * selected with changeAccount. Any failure along the way removes the account again.
 */
package com.galvenia.mailui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.listener.LoginListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.manager.DBManager;
import com.galvenia.maillibrary.manager.IMAPManager;
import com.galvenia.maillibrary.manager.POPManager;
import com.galvenia.maillibrary.manager.RelationManager;
import com.galvenia.maillibrary.manager.SMTPManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.AssetsUtil;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.account.CheckAccountActivity;
import com.galvenia.mailui.applock.GestureActivity;
import com.galvenia.mailui.applock.LockPatternUtils;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.mailui.util.UiUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailUIManager {
    /**
     * Set by init from its argument; the same value is passed to MailLibManager.init.
     */
    public static boolean testMode;

    /**
     * The Application passed to init. It is null until init runs, and the asset loading,
     * preferences and every manager built here depend on it.
     */
    public static Context context;
    public static Mail currentMail;
    public static Contact currentContact;
    /**
     * Either replaced outright by setMailServerConfigList or filled lazily from the bundled asset.
     * It stays null while loading fails.
     */
    private static List<MailServerConfig> mailServerConfigList;
    /**
     * Mailboxes in saved order, mirrored to preferences as a comma-separated string through
     * setKeyAccount. A mailbox whose stored DB password is empty stays here without an entry in
     * accountManagers.
     */
    private static List<String> accounts;
    /**
     * Holds only the accounts that passed checkAccounts at startup or were added by addNewAccount,
     * keyed by the exact mailbox string.
     */
    private static Map<String, AccountManager> accountManagers;

    /**
     * Number of started but not yet stopped activities. The change from 0 to 1 marks the app
     * coming to the foreground, and the return to 0 marks it going to the background.
     */
    private static int activityCount = 0;

    private MailUIManager() {

    }

    /**
     * Expects a JSON array of MailServerConfig objects. Once it is set, getMailServerConfigList
     * never reads the asset file.
     */
    public static void setMailServerConfigList(String jsonStr) {
        mailServerConfigList = JSON.parseArray(jsonStr, MailServerConfig.class);
    }

    /**
     * Loads lazily: it reads the whole asset into a buffer sized by available(), decodes it with
     * the platform default charset and parses it as JSON. On any exception it prints the trace and
     * returns null, and the next call tries again because the field is still null.
     */
    public static List<MailServerConfig> getMailServerConfigList() {
        if (mailServerConfigList == null) {
            try {
                InputStream in = context.getAssets().open("mail_server_configs.txt");
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                String jsonStr = new String(buffer);
                mailServerConfigList = JSON.parseArray(jsonStr, MailServerConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mailServerConfigList;
    }

    /**
     * The first configuration whose suffix equals the text after the first "@", compared
     * case-insensitively, is chosen. The mailbox must contain "@" or indexing [1] throws. A clone
     * is returned so callers can edit it without touching the cached list, and null is returned
     * when nothing matched.
     */
    private static MailServerConfig matchDefaultMailServerConfig(String mailbox) {
        // Called only for its side effect of filling mailServerConfigList; the loops below read
        // the field directly.
        getMailServerConfigList();
        MailServerConfig tempMailServerConfig = null;
        for (MailServerConfig mailServerConfig : mailServerConfigList) {
            String suffix = mailServerConfig.getSuffix();
            if (mailbox.split("@")[1].toLowerCase().equals(suffix.toLowerCase())) {
                tempMailServerConfig = mailServerConfig;
                break;
            }
        }
        if (isInRelationShip(mailbox)) {
            for (MailServerConfig mailServerConfig : mailServerConfigList) {
                if ("htkg.casic.com".equals(mailServerConfig.getSuffix())) {
                    try {
                        String[] temp = mailbox.split("@");
                        String suffix = temp[1].toLowerCase();
                        // Cloned so the template entry in the shared list keeps its own host
                        // names.
                        MailServerConfig cloneConfig = (MailServerConfig) mailServerConfig.clone();
                        cloneConfig.setImapServer("imap." + suffix);
                        cloneConfig.setPopServer("pop3." + suffix);
                        cloneConfig.setSmtpServer("smtp." + suffix);
                        cloneConfig.setSmtpPort(mailServerConfig.getSmtpPort());
                        cloneConfig.setPopPort(mailServerConfig.getPopPort());
                        cloneConfig.setImapPort(mailServerConfig.getImapPort());
                        cloneConfig.setSuffix(temp[1]);
                        cloneConfig.setUsePop(mailServerConfig.isUsePop());
                        tempMailServerConfig = cloneConfig;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Cloned once more so that even the plain suffix match is returned as a private copy.
        if (tempMailServerConfig != null) {
            try {
                return (MailServerConfig) tempMailServerConfig.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Turns on authFactor in the given configuration only when the mailbox is in a relationship
     * and the cached list holds the same fixed-suffix entry used by matchDefaultMailServerConfig.
     * It reads mailServerConfigList directly, so the list must already be loaded.
     */
    public static void fetchSpecialConfig(String mailbox, MailServerConfig mailServerConfig) {
        if (isInRelationShip(mailbox)) {
            for (MailServerConfig mailServerConfigTemp : mailServerConfigList) {
                if ("htkg.casic.com".equals(mailServerConfigTemp.getSuffix())) {
                    mailServerConfig.setAuthFactor(true);
                }
            }
        }

    }

    /**
     * Membership is decided entirely by RelationManager.
     */
    public static boolean isInRelationShip(String mailbox) {
        return RelationManager.getInstance().isInRelationShip(mailbox);
    }

    /**
     * Set by checkAccounts to the stored TYPE_SELECTED account and by changeAccount. A null value
     * is treated by openUIUnCheck as no one being logged in.
     */
    private static AccountManager selectedAccountManager;

    public static AccountManager getSelectedAccountManager() {
        return selectedAccountManager;
    }

    /**
     * With the gesture lock on, reaching MAX_ERROR_COUNT failed attempts sends the user to account
     * verification, and any lower count sends them to the gesture check. Both use the "to main"
     * intent variants. With the lock off it goes straight to openUIUnCheck.
     */
    public static void openUI(Activity activity) {
        if (AppSpUtil.getInstance(activity).getApplockGestureEnable()) {
            if (AppSpUtil.getInstance(activity).getGestureErrorCount() >= AppSpUtil.MAX_ERROR_COUNT) {
                activity.startActivity(CheckAccountActivity.getToMainIntent(activity));
            } else {
                activity.startActivity(GestureActivity.getMainCheckIntent(activity));
            }
        } else {
            MailUIManager.openUIUnCheck(activity);
        }
    }

    /**
     * Goes to login when no account is selected or the selected one is flagged deleted. Accounts
     * whose configuration forces a key or reinforced authentication first try the key main screen
     * and fall back to the normal main screen when transferToKeyMain returns false.
     */
    public static void openUIUnCheck(Activity activity) {
        if (selectedAccountManager == null || selectedAccountManager.isDeleted) {
            UiUtil.transferToLogin(activity);
        } else {
            MailServerConfig mailServerConfig = selectedAccountManager.getMailServerConfig();
            LogUtil.i("------openUI----- " + mailServerConfig);
            if (mailServerConfig.isForceKey() || mailServerConfig.isReinforceAuth()) {
                if (!UiUtil.transferToKeyMain(activity)) {
                    UiUtil.transferToMain(activity);
                }
            } else {
                UiUtil.transferToMain(activity);
            }
        }
    }

    /**
     * Returns null for an unknown mailbox, since the map only holds registered accounts.
     */
    public static AccountManager getAccountManager(String mailbox) {
        return accountManagers.get(mailbox);
    }

    /**
     * An exact, case-sensitive comparison with the selected account's mailbox, so a selected
     * account must exist.
     */
    public static boolean isSelectedMailbox(String mailbox){
        if (selectedAccountManager.getAccountInfo().getMailbox().equals(mailbox)){
            return true;
        }
        return false;
    }

    /**
     * The account's own data is deleted and auto-loading stopped only when it has account info.
     * The mailbox is then dropped from both collections and the list saved again. Once no accounts
     * remain, the lock pattern is cleared as well.
     */
    private static void deleteAccount(String mailbox, AccountManager accountManager){
        LogUtil.i("--------deleteAccount1---- " + mailbox);
        if (accountManager.getAccountInfo() != null) {
            accountManager.deleteAccount();
            accountManager.closeAutoLoading();
        }
        accounts.remove(mailbox);
        accountManagers.remove(mailbox);
        AppSpUtil.getInstance(context).setKeyAccount(accounts);
        if (accounts.isEmpty()){
            LockPatternUtils.clearLockPattern();
        }
    }

    /**
     * Does nothing for a mailbox with no manager. The login failure paths below call it to undo a
     * half-registered account.
     */
    public static void deleteAccount(String mailbox) {
        LogUtil.i("--------deleteAccount---- " + mailbox);
        AccountManager accountManager = getAccountManager(mailbox);
        if (accountManager != null) {
            deleteAccount(mailbox, accountManager);
        }
    }

    /**
     * Returns the live list, so any change by a caller alters the shared state.
     */
    public static List<String> getAccounts() {
        return accounts;
    }

    /**
     * The order matters. The library is initialised first, context is set before the callbacks and
     * account loading use it, and DBManager.init runs before fetchAllAccount because checkAccounts
     * opens each account's database.
     */
    public static void init(Application application, boolean testMode) {
        MailLibManager.init(application, testMode);
        MailUIManager.testMode = testMode;
        context = application;
        LogUtil.i("-----------MailUIManager-----init--- ");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtil.i("----onActivityCreated--- " + activity);

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count only goes from 0 to 1 when the first activity starts after all were
                // stopped, which is when the lock check runs.
                activityCount++;
                if (activityCount == 1) {
                    // 说明程序已到前台
                    LogUtil.i("------APP在前台了-----");
                    // Activities whose class name contains "SplashActivity" are skipped, so the
                    // lock is not shown over the splash screen.
                    if (AppSpUtil.getInstance(context).getApplockGestureEnable()
                            && !activity.getComponentName().getClassName().contains("SplashActivity")) {
                        // Same threshold as openUI, but this uses the plain intents rather than
                        // the "to main" variants.
                        if (AppSpUtil.getInstance(context).getGestureErrorCount() >= AppSpUtil.MAX_ERROR_COUNT) {
                            activity.startActivity(CheckAccountActivity.getIntent(activity));
                        } else {
                            activity.startActivity(GestureActivity.getCheckIntent(activity));
                        }
                    }
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.i("----onActivityResumed--- " + activity);

            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.i("----onActivityPaused--- " + activity);

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Balances the increment in onActivityStarted; reaching 0 only logs.
                activityCount--;
                if (activityCount == 0) {
                    // 说明程序已到后台
                    LogUtil.i("------APP在后台了-----");

                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.i("----onActivityDestroyed--- " + activity);

            }
        });
        // The three asset files are copied on a pool thread, and init returns without waiting for
        // the copy.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AssetsUtil.writeFile(context, "zdm.template");
                AssetsUtil.writeFile(context, "body.html");
                AssetsUtil.writeFile(context, "evp.jpg");
            }
        });
        DBManager.init(context);
        // Rebuilds the account collections from preferences once the database layer is ready.
        fetchAllAccount();

    }

    private static void fetchAllAccount() {
        accounts = new ArrayList<>();
        accountManagers = new HashMap<>();
        String mailboxes = AppSpUtil.getInstance(context).getKeyAccount();
        LogUtil.i("-----fetchAllAccount--- " + mailboxes);
        if (!TextUtils.isEmpty(mailboxes)) {
            String[] temp = mailboxes.split(",");
            for (String mailbox : temp) {
                accounts.add(mailbox);
            }
            checkAccounts();
        }
    }

    /**
     * Each mailbox with a stored DB password gets its database opened and a manager built.
     * Accounts with no info or still TYPE_UNINIT, as left by a login that never finished, are
     * deleted. The rest are refreshed and registered, and whichever is TYPE_SELECTED becomes
     * selected; if several are, the last one in the list wins.
     */
    private static void checkAccounts() {
        // iterate over a copy, deleteAccount removes entries from accounts
        for (String mailbox : new ArrayList<>(accounts)) {
            String dbPassword = AppSpUtil.getInstance(context).getDBPassword(mailbox);
            if (!TextUtils.isEmpty(dbPassword)) {
                DBManager.initAccountDB(mailbox, dbPassword);
                AccountManager accountManager = new AccountManager(context, mailbox);
                AccountInfo accountInfo = accountManager.getAccountInfo();
                // type 103: account not yet initialized
                if (accountInfo == null || accountInfo.getType() == AccountInfo.TYPE_UNINIT) {
                    LogUtil.i("-------删除账户--TYPE_UNINIT-- " + mailbox);
                    deleteAccount(mailbox, accountManager);
                } else {
                    // Refreshes the account's data before it is registered.
                    accountManager.getAllNewInfo();
                    accountManagers.put(mailbox, accountManager);
                    LogUtil.i("-----当前存在账户----- " + accountInfo.getMailbox() + " " + accountInfo.getType());
                    // type 100: selected account
                    if (accountInfo.getType() == AccountInfo.TYPE_SELECTED) {
                        selectedAccountManager = accountManager;
                    }
                }
            }
        }
    }

    /**
     * Opens the account database with the stored password, saves the account info and server
     * configuration, applies default key settings, then registers and persists the mailbox. The
     * account keeps whatever type the caller set until changeAccount runs.
     */
    private static AccountManager addNewAccount(AccountInfo accountInfo, MailServerConfig mailServerConfig) {
        String mailbox = accountInfo.getMailbox();
        LogUtil.i("------addNewAccount---- " + mailbox);
        DBManager.initAccountDB(mailbox, AppSpUtil.getInstance(context).getDBPassword(mailbox));
        AccountManager accountManager = new AccountManager(context, mailbox);
        accountManager.addNewAccountInfo(accountInfo);
        accountManager.setMailServerConfig(mailServerConfig);
        accountManager.setDefaultKeyConfig();
        accountManagers.put(mailbox, accountManager);
        accounts.add(mailbox);
        AppSpUtil.getInstance(context).setKeyAccount(accounts);
        return accountManager;
    }

    /**
     * The mailbox must already have a manager. reAuth is read before the loop because the loop
     * logs out the key of the currently selected account, which may be this same manager. Every
     * account, the new one included, is reset to TYPE_NORMAL and saved, and only then is the new
     * one marked selected.
     */
    public static void changeAccount(String mailbox) {
        AccountManager newAccountManager = accountManagers.get(mailbox);
        int keyStatus = newAccountManager.getKeyStatus();
        // key status 1: key logged in
        boolean reAuth = keyStatus == AccountManager.KEY_STATUS_NORMAL;
        for (AccountManager accountManager : accountManagers.values()) {
            AccountInfo accountInfo = accountManager.getAccountInfo();
            if (accountInfo.getType() == AccountInfo.TYPE_SELECTED) {
                accountManager.closeAutoLoading();
                accountManager.logoutKey();
            }
            // type 101: not selected
            accountInfo.setType(AccountInfo.TYPE_NORMAL);
            accountManager.updateAccountInfo(accountInfo);
        }
        AccountInfo newAccountInfo = newAccountManager.getAccountInfo();
        newAccountInfo.setType(AccountInfo.TYPE_SELECTED);
        newAccountManager.updateAccountInfo(newAccountInfo);
        // Only an account whose key was logged in before the switch logs in again, using its
        // stored key.
        if (reAuth) {
            newAccountManager.loginKey(newAccountInfo.getKey());
        }
        // Refreshes the new account before it becomes visible as selected.
        newAccountManager.getAllNewInfo();
        selectedAccountManager = newAccountManager;
    }

    /**
     * An exact, case-sensitive search of accounts, so it also finds mailboxes that were saved but
     * have no manager.
     */
    public static boolean checkAccountExists(String userMailAccount) {
        for (String mailbox : accounts) {
            if (mailbox.equals(userMailAccount)) {
                return true;
            }
        }
        return false;
    }

    public static void loginNewAccount(final String mail, final String pass, boolean existRelationship, final MailServerConfig mailServerConfig, final LoginListener loginListener) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setMailbox(mail);
        accountInfo.setPassword(pass);
        // type 103: not yet initialized until login succeeds
        accountInfo.setType(AccountInfo.TYPE_UNINIT);
        int index = mail.lastIndexOf("@");
        if (index != -1) {
            accountInfo.setNickName(mail.substring(0, index));
        }
        if (getAccountManager(mail) == null) {
            addNewAccount(accountInfo, mailServerConfig);
        }
        final AccountManager accountManager = getAccountManager(mail);
        // The factor route runs only when a relationship lookup is allowed and returns an ibc
        // value; otherwise it falls back to a direct login.
        if (mailServerConfig.isAuthFactor()) {
            String ibc = null;
            if (existRelationship) {
                ibc = RelationManager.getInstance().getIbcFromRelationShip(mail);
            }
            if (ibc != null) {
                // Runs on the pool thread because the server calls block, so the listener is
                // called back on that thread.
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        accountManager.updateKeyConfig(mail);
                        try {
                            String factor = accountManager.startAuthByServer(mail, pass);
                            // An empty factor undoes the registration. A non-empty factor with no
                            // verification code is handed to the listener, and the account stays
                            // TYPE_UNINIT until a later step.
                            if (TextUtils.isEmpty(factor)) {
                                deleteAccount(mail);
                                loginListener.onFail(ErrorCodeUtil.ErrorGetAuthFactor);
                            } else {
                                String verifyCode = accountManager.getVerifyCode(mail, pass);
                                if (TextUtils.isEmpty(verifyCode)) {
                                    loginListener.onFactorAuth(factor);
                                } else {
                                    deleteAccount(mail);
                                    loginListener.onFail(ErrorCodeUtil.ErrorGetAuthFactor);
                                }
                            }
                        } catch (Exception e){
                            deleteAccount(mail);
                            loginListener.onFail(ErrorCodeUtil.ErrorGetAuthPasswordError);
                        }
                    }
                });

            } else {
                connectToMailServer(mail, accountManager, accountInfo, mailServerConfig, loginListener);
            }
        } else if (mailServerConfig.isForceKey() || mailServerConfig.isReinforceAuth()) {
            int status = MailLibManager.getKeyStatus(mail);
            if (status == AccountManager.KEY_STATUS_NORMAL) {
                connectToMailServer(mail, accountManager, accountInfo, mailServerConfig, loginListener);
            } else {
                loginListener.onForceKey();
            }
        } else {
            connectToMailServer(mail, accountManager, accountInfo, mailServerConfig, loginListener);
        }

    }

    /**
     * Logs in to SMTP first, then POP or IMAP as the configuration selects, then loads all
     * folders. The protocol managers are built from the given info and configuration, not from the
     * copies stored in the manager. A failure at any step deletes the account and passes the error
     * code on unchanged.
     */
    private static void connectToMailServer(String mail, final AccountManager accountManager, final AccountInfo accountInfo, final MailServerConfig mailServerConfig, final LoginListener loginListener) {
        LogUtil.i("-----loginNewAccount---- " + mail + " " + mailServerConfig);
        SMTPManager smtpManager = new SMTPManager(context, accountInfo, mailServerConfig);
        smtpManager.login(new MailOperationListener() {
            @Override
            public void onSuccess() {
                if (mailServerConfig.isUsePop()) {
                    POPManager popManager = new POPManager(context, accountInfo, mailServerConfig);
                    popManager.login(new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            accountManager.getAllFolders(new MailOperationListener() {
                                @Override
                                public void onSuccess() {
                                    // changeAccount runs before onSuccess so that the listener
                                    // already sees the new account as selected.
                                    changeAccount(mail);
                                    loginListener.onSuccess();
                                }

                                @Override
                                public void onFail(int errorCode) {
                                    deleteAccount(mail);
                                    loginListener.onFail(errorCode);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // accountInfo's mailbox is the same value as mail, so this removes the
                            // same registration.
                            deleteAccount(accountInfo.getMailbox());
                            loginListener.onFail(errorCode);
                        }
                    });
                } else {
                    IMAPManager imapManager = new IMAPManager(context, accountInfo, mailServerConfig);
                    imapManager.login(new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            accountManager.getAllFolders(new MailOperationListener() {
                                @Override
                                public void onSuccess() {
                                    // Same ordering as the POP route: select the account, then
                                    // report success.
                                    changeAccount(mail);
                                    loginListener.onSuccess();
                                }

                                @Override
                                public void onFail(int errorCode) {
                                    deleteAccount(mail);
                                    loginListener.onFail(errorCode);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // A failed IMAP login undoes the registration just like a failed POP
                            // login.
                            deleteAccount(accountInfo.getMailbox());
                            loginListener.onFail(errorCode);
                        }
                    });

                }
            }

            @Override
            public void onFail(int errorCode) {
                // SMTP is checked first, so a bad outgoing server fails before any incoming login
                // is tried.
                deleteAccount(accountInfo.getMailbox());
                loginListener.onFail(errorCode);
            }
        });
    }

    /**
     * Uses the domain-matched configuration and always allows a relationship lookup. When no
     * configuration matches, only onNoConfig is called and nothing is registered.
     */
    public static void loginNewAccount(final String mailbox, final String password, final LoginListener loginListener) {
        LogUtil.i("-----loginNewAccount---- " + mailbox);
        final MailServerConfig mailServerConfig = matchDefaultMailServerConfig(mailbox);
        LogUtil.i("-------mailServerConfig--- " + mailServerConfig);
        if (mailServerConfig != null) {
            loginNewAccount(mailbox, password, true, mailServerConfig, loginListener);
        } else {
            loginListener.onNoConfig();
        }
    }


    /**
     * New settings are tested with a fresh AccountInfo and MailServerConfig carrying only the
     * mailbox, password and endpoints. The stored account is changed only after both SMTP and the
     * incoming login succeed. Failures never delete the account, unlike a new login. The mailbox
     * must already have a manager.
     */
    public static void changeLoginAccountInfo(final String mailbox, final String password, String receiver_server, int receiver_port, boolean receiver_ssl, String sent_server, int sent_port, boolean sent_ssl, final LoginListener loginListener) {
        LogUtil.i("------changeLoginAccountInfo--- ");
        final AccountManager accountManager = getAccountManager(mailbox);
        final AccountInfo currentAccountInfo = accountManager.getAccountInfo();
        final MailServerConfig currentMailServerConfig = accountManager.getMailServerConfig();
        final AccountInfo accountInfo = new AccountInfo();
        accountInfo.setMailbox(currentAccountInfo.getMailbox());
        accountInfo.setPassword(password);
        final MailServerConfig mailServerConfig = new MailServerConfig();
        // The incoming protocol is kept from the current configuration, so receiver_server,
        // receiver_port and receiver_ssl go into the POP fields when POP is in use and into the
        // IMAP fields otherwise.
        if (currentMailServerConfig.isUsePop()) {
            mailServerConfig.setUsePop(true);
            mailServerConfig.setPopServer(receiver_server);
            mailServerConfig.setPopPort(receiver_port);
            mailServerConfig.setPopSSL(receiver_ssl);
        } else {
            mailServerConfig.setUsePop(false);
            mailServerConfig.setImapServer(receiver_server);
            mailServerConfig.setImapPort(receiver_port);
            mailServerConfig.setImapSSL(receiver_ssl);
        }
        mailServerConfig.setSmtpServer(sent_server);
        mailServerConfig.setSmtpPort(sent_port);
        mailServerConfig.setSmtpSSL(sent_ssl);
        LogUtil.i("-------mailServerConfig--- " + mailServerConfig);
        SMTPManager smtpManager = new SMTPManager(context, accountInfo, mailServerConfig);
        smtpManager.login(new MailOperationListener() {
            @Override
            public void onSuccess() {
                if (currentMailServerConfig.isUsePop()) {
                    POPManager popManager = new POPManager(context, accountInfo, mailServerConfig);
                    popManager.login(new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            // The password and servers are copied into the stored objects only
                            // now, after both logins worked.
                            currentAccountInfo.setPassword(password);
                            accountManager.updateAccountInfo(currentAccountInfo);
                            // Checks the same usePop flag that chose this POP route, so the
                            // receiver settings land in the same fields that were just tested.
                            if (currentMailServerConfig.isUsePop()) {
                                currentMailServerConfig.setUsePop(true);
                                currentMailServerConfig.setPopServer(receiver_server);
                                currentMailServerConfig.setPopPort(receiver_port);
                                currentMailServerConfig.setPopSSL(receiver_ssl);
                            } else {
                                currentMailServerConfig.setUsePop(false);
                                currentMailServerConfig.setImapServer(receiver_server);
                                currentMailServerConfig.setImapPort(receiver_port);
                                currentMailServerConfig.setImapSSL(receiver_ssl);
                            }
                            currentMailServerConfig.setSmtpServer(sent_server);
                            currentMailServerConfig.setSmtpPort(sent_port);
                            currentMailServerConfig.setSmtpSSL(sent_ssl);
                            // Saves the updated configuration, then getAllNewInfo refreshes the
                            // account against the new servers.
                            accountManager.setMailServerConfig(currentMailServerConfig);
                            accountManager.getAllNewInfo();
                            loginListener.onSuccess();
                        }

                        @Override
                        public void onFail(int errorCode) {
                            loginListener.onFail(errorCode);
                        }
                    });
                } else {
                    IMAPManager imapManager = new IMAPManager(context, accountInfo, mailServerConfig);
                    imapManager.login(new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            // The IMAP route applies the tested settings exactly as the POP route
                            // does.
                            currentAccountInfo.setPassword(password);
                            accountManager.updateAccountInfo(currentAccountInfo);
                            if (currentMailServerConfig.isUsePop()) {
                                currentMailServerConfig.setUsePop(true);
                                currentMailServerConfig.setPopServer(receiver_server);
                                currentMailServerConfig.setPopPort(receiver_port);
                                currentMailServerConfig.setPopSSL(receiver_ssl);
                            } else {
                                currentMailServerConfig.setUsePop(false);
                                currentMailServerConfig.setImapServer(receiver_server);
                                currentMailServerConfig.setImapPort(receiver_port);
                                currentMailServerConfig.setImapSSL(receiver_ssl);
                            }
                            currentMailServerConfig.setSmtpServer(sent_server);
                            currentMailServerConfig.setSmtpPort(sent_port);
                            currentMailServerConfig.setSmtpSSL(sent_ssl);
                            accountManager.setMailServerConfig(currentMailServerConfig);
                            accountManager.getAllNewInfo();
                            loginListener.onSuccess();
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // A failed incoming login leaves the stored account as it was.
                            loginListener.onFail(errorCode);
                        }
                    });

                }
            }

            @Override
            public void onFail(int errorCode) {
                // An SMTP failure stops before any incoming server is tried.
                loginListener.onFail(errorCode);
            }
        });
    }

}
