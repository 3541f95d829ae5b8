/*
 * Lets the user unlock or fetch the key of one mail account by typing a password, in login mode or
 * download mode as picked by intent extras. The static factories build those intents, and onCreate
 * reads them, picks the account manager by mailbox (or the selected one) and wires the views for
 * the chosen mode. Download runs getUnionInfo, then either registerMail or downloadPrvKey, then
 * download, which may poll the inbox through getMail on a main-looper handler. The mode, the
 * flags, the retry counter and the cached inbox are shared by these steps, and the account type
 * and flags also decide what the back key does.
 */
package com.galvenia.mailui.key;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.listener.IGetUnionInfoListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.manager.RelationManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.KeyConfig;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.AddAccountActivity;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.widget.LoadingButton;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.galvenia.mailui.widget.dialog.DialogClickListener;
import com.galvenia.mailui.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyActivity extends BaseTopbarActivity {

    /**
     * Extra keys read in onCreate. A missing type falls back to TYPE_DOWNLOAD, and the two boolean
     * flags fall back to false.
     */
    private static final String KEY_TYPE = "type";//ui显示类型
    private static final int TYPE_DOWNLOAD = 0x01;//下载
    private static final int TYPE_LOGIN = 0x02;//登录

    private static final String KEY_MAILBOX = "mailbox";//邮箱地址

    private static final String KEY_TO_MAIN = "to_main";//是否进入主页
    private static final String KEY_CHANGE_ACCOUNT = "change_account";//是否是切换账号的登录

    /**
     * No mailbox extra is set, so onCreate uses the selected account. The change-account flag
     * hides the back arrow and makes back open the account picker.
     */
    public static Intent getDownloadChangeAccountIntent(Context context){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_DOWNLOAD);
        intent.putExtra(KEY_CHANGE_ACCOUNT, true);
        return intent;
    }

    /**
     * With toMain set, a download that returns 1 on an already initialised account switches the
     * selected account to this mailbox and then opens the main screen.
     */
    public static Intent getDownloadToMainIntent(Context context, String mailbox){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_DOWNLOAD);
        intent.putExtra(KEY_MAILBOX, mailbox);
        intent.putExtra(KEY_TO_MAIN, true);
        return intent;
    }

    /**
     * Plain download for a given mailbox: the back arrow is shown when the account is initialised,
     * and nothing is opened after finishing.
     */
    public static Intent getDownloadIntent(Context context, String mailbox){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_DOWNLOAD);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    /**
     * Download for the selected account, because onCreate treats a missing mailbox like an empty
     * one.
     */
    public static Intent getDownloadIntent(Context context){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_DOWNLOAD);
        return intent;
    }

    /**
     * Login for the selected account with change-account behaviour: the back arrow is hidden and
     * back shows the account list.
     */
    public static Intent getLoginChangeAccountIntent(Context context){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LOGIN);
        intent.putExtra(KEY_CHANGE_ACCOUNT, true);
        return intent;
    }

    /**
     * A successful login with this intent calls UiUtil.transferToMain before setting RESULT_OK and
     * finishing.
     */
    public static Intent getLoginToMainIntent(Context context){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LOGIN);
        intent.putExtra(KEY_TO_MAIN, true);
        return intent;
    }

    public static Intent getLoginIntent(Context context, String mailbox){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LOGIN);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    public static Intent getLoginIntent(Context context){
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LOGIN);
        return intent;
    }

    /**
     * Set once in onCreate from the mailbox extra; every key, mail and config call below goes
     * through it.
     */
    private AccountManager accountManager;
    /**
     * The account snapshot taken in onCreate. downloadPrvKey reads its own fresh copy from the
     * manager instead.
     */
    private AccountInfo accountInfo;

    private TextView tv_title;
    private TextView tv_mailbox;
    private EditText et_password;
    private TextView tv_forgot_password;
    private TextView tv_encrypted_settings;//加密设置
    private LoadingButton loadingbuttton;

    /**
     * Starts as download, but the forgot-password dialog in login mode switches it to download at
     * run time.
     */
    private int type = TYPE_DOWNLOAD;
    private boolean toMain = false;
    private boolean changeAccount = false;
    private ImageView iv_eye;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_key);
        // Registered before anything else, so a close-key broadcast can end this screen; onDestroy
        // unregisters it.
        LocalBroadcastUtil.registerKeyCloseBroadcast(this, broadcastReceiver);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_DOWNLOAD);
        toMain = getIntent().getBooleanExtra(KEY_TO_MAIN, false);
        changeAccount = getIntent().getBooleanExtra(KEY_CHANGE_ACCOUNT, false);
        String mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        // Both a missing extra and an empty string fall through to the currently selected account.
        if (TextUtils.isEmpty(mailbox)){
            accountManager = MailUIManager.getSelectedAccountManager();
        }else {
            accountManager = MailUIManager.getAccountManager(mailbox);
        }
        accountInfo = accountManager.getAccountInfo();
        View iv_back = findViewById(R.id.iv_back);
        // The back arrow works only for an initialised account opened without toMain or
        // changeAccount. In every other case it is hidden, and leaving goes through the dialogs in
        // onBackPressed.
        if (accountInfo.getType() != AccountInfo.TYPE_UNINIT && !toMain && !changeAccount){
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else {
            iv_back.setVisibility(View.GONE);
        }

        tv_title = findViewById(R.id.tv_title);
        tv_mailbox = findViewById(R.id.tv_mailbox);
        et_password = findViewById(R.id.et_password);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_encrypted_settings = findViewById(R.id.tv_encrypted_settings);
        loadingbuttton = findViewById(R.id.loadingbuttton);
        iv_eye = findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between masked and plain text. The cursor is then put at the trimmed
                // length, so for "abc  " it lands at 3, before the trailing spaces.
                if (iv_eye.isSelected()){
                    iv_eye.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                }else {
                    iv_eye.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                }
            }
        });
        tv_mailbox.setText(accountInfo.getMailbox());

        // Binds the title, the button label and the click handlers for the chosen mode; both init
        // methods replace the button's click listener.
        if (type == TYPE_LOGIN){
            initLoginView();
        }else {
            initDownloadView();
        }

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button only for text with non-blank content: "  " keeps it disabled,
                // while " a " enables it.
                if (s.toString().trim().length() == 0){
                    loadingbuttton.setActionEnabled(false);
                }else {
                    loadingbuttton.setActionEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts disabled because the watcher fires only on edits, not for the empty initial
        // field.
        loadingbuttton.setActionEnabled(false);

    }

    /**
     * Login mode hides the encryption settings link and sends the button to login().
     */
    private void initLoginView(){
        tv_title.setText(R.string.mailui_login_key);
        loadingbuttton.setActionName(getResources().getString(R.string.mailui_login));
        tv_encrypted_settings.setVisibility(View.GONE);
        loadingbuttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TipsDialog.Build(KeyActivity.this)
                        .setCancelable(true)
                        .setContent(getResources().getString(R.string.mailui_tips_forgot_key_pass))
                        .setDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onLeftButtonClick(Dialog dialog) {
                                dialog.cancel();
                            }

                            @Override
                            public void onRightButtonClick(Dialog dialog) {
                                // Order matters: the mode switches to download and the stored key
                                // is deleted before the forgot-password page opens.
                                // initDownloadView then rebinds the button and links, so returning
                                // to this screen shows the download form.
                                dialog.cancel();
                                type = TYPE_DOWNLOAD;
                                accountManager.deleteKey();
                                gotoForgotPassword();
                                initDownloadView();
                            }

                            @Override
                            public void onRightButtonClickFromEdit(Dialog dialog, String content) {

                            }
                        })
                        .build().show();
            }
        });
    }

    /**
     * Resets the security engine config every time it runs, including after a forgot-password tap.
     * It replaces any login-mode listeners on the button and the forgot-password link.
     */
    private void initDownloadView(){
        accountManager.resetSecurityEngineConfig();
        tv_title.setText(R.string.mailui_download_key);
        loadingbuttton.setActionName(getResources().getString(R.string.mailui_download));
        tv_encrypted_settings.setVisibility(View.VISIBLE);
        tv_encrypted_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the key configuration screen for this mailbox, whose settings getUnionInfo
                // and gotoForgotPassword later read through getKeyConfig.
                startActivity(ConfigKeyActivity.getIntent(KeyActivity.this, accountInfo.getMailbox()));
            }
        });
        loadingbuttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is trimmed here as in login(), so the same text the watcher judged
                // non-blank is sent.
                String password = et_password.getText().toString().trim();
                getUnionInfo(password);
            }
        });
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling initDownloadView again resets the security engine config once more, as
                // in the login-mode dialog.
                gotoForgotPassword();
                initDownloadView();
            }
        });

    }

    /**
     * Builds the forgot-password page address, with the mailbox URI-encoded so characters such as
     * '@' or '+' survive in the query.
     */
    private void gotoForgotPassword(){
        String forgotUrl = "https://www.keyservice.example:443/wap/account/fetchPWD1.jsp?email=" + Uri.encode(accountInfo.getMailbox());
        KeyConfig keyConfig = accountManager.getKeyConfig();
        if (keyConfig != null && !TextUtils.isEmpty(keyConfig.getIbc_server()) && keyConfig.getIbc_port() != 0){
            String ibc = keyConfig.getIbc_server() + ":" + keyConfig.getIbc_port();
            forgotUrl = "https://" + ibc + "/wap/account/fetchPWD1.jsp?email=" + Uri.encode(accountInfo.getMailbox());
        }
        LogUtil.i("-----Forgotpass--- " + forgotUrl);
        startActivity(WebKeyActivity.getForgotPassIntent(KeyActivity.this, forgotUrl));
    }

    /**
     * Checks the password on a pool thread. On success it may open the main screen, then sets
     * RESULT_OK and finishes; on failure it only stops the spinner on the UI thread.
     */
    private void login(){
        loadingbuttton.startLoading();
        String password = et_password.getText().toString().trim();
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean loginRes = accountManager.loginKey(password);
                if (loginRes){
                    if (toMain){
                        UiUtil.transferToMain(KeyActivity.this);
                    }
                    setResult(RESULT_OK);
                    finish();
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingbuttton.stopLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Downloads the key on a pool thread and branches on the returned code. Any code other than 1
     * or 20 just stops the spinner.
     */
    private void download(){
        loadingbuttton.startLoading();
        String password = et_password.getText().toString().trim();
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int result = accountManager.downloadKey(password);
                LogUtil.i("-------downloadKey---- " + result + " " + accountInfo.getType());
                // For code 1 on an uninitialised account, a server config asking for a key
                // password change opens ChangeKeyActivity and returns without finishing, so this
                // screen stays underneath. Otherwise RESULT_OK is set. An initialised account
                // opened with toMain is made the selected account and sent to main, and every
                // code-1 path except the password-change one then finishes.
                if (result == 1){
                    if (accountInfo.getType() == AccountInfo.TYPE_UNINIT){
                        if (accountManager.getMailServerConfig().isChangeKeyPass()) {
                            startActivity(ChangeKeyActivity.getIntent(KeyActivity.this, accountInfo.getMailbox()));
                            return;
                        }else {
                            setResult(RESULT_OK);
                        }
                    }else {
                        if (toMain){
                            MailUIManager.changeAccount(accountInfo.getMailbox());
                            UiUtil.transferToMain(KeyActivity.this);
                        }
                    }
                    finish();
                }else if (result == 20){
                    if (accountInfo.getType() == AccountInfo.TYPE_UNINIT){
                        ToastUtils.showShortToastSafe(R.string.mailui_toast_get_activation_mail_fail);
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        handler.postDelayed(getMailRunnable, GET_MAIL_DELAY);
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingbuttton.stopLoading();
                        }
                    });
                }
            }
        });
    }


    /**
     * Inbox folder, looked up once by the first getMail call and reused on each retry.
     */
    private MailFolder inbox;
    /**
     * Set once an activation link is opened, which stops further polls.
     */
    private boolean success = false;
    /**
     * Counts rescheduled polls, compared against GET_MAIL_MAX.
     */
    private int retry = 0;
    /**
     * Bound to the main looper, so getMail runs on the UI thread even though download posts to it
     * from a pool thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable getMailRunnable = new Runnable() {
        @Override
        public void run() {
            getMail();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so getMail does not run after the activity is gone.
        handler.removeCallbacks(getMailRunnable);
        LocalBroadcastUtil.unRegisterBroadcast(this, broadcastReceiver);
    }

    /**
     * With a 3000 ms delay and a limit of 10 retries, getMail runs at most 11 times: the first
     * call at retry 0 and ten more as retry goes 1 to 10. That is about 33 seconds of waiting plus
     * network time.
     */
    private static final long GET_MAIL_DELAY = 3000;
    private static final long GET_MAIL_MAX = 10;

    //收取激活邮件
    private void getMail(){
        if (inbox == null) {
            inbox = accountManager.getMailFolderForOrder(MailFolder.ORDER_INBOX);
        }
        accountManager.updateFolderMails(inbox, new MailOperationListener() {
            @Override
            public void onSuccess() {
                LogUtil.i("------updateFolderMails--onSuccess--");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (inbox.getMailList() != null && !inbox.getMailList().isEmpty()) {
                            LogUtil.i("------getMail----- " + inbox.getMailList().size());
                            Mail mail = inbox.getMailList().get(0);
                            if (mail.getFrom().getMailbox().equals("postmaster@keyservice.example")) {
                                // An encrypted mail from that sender cannot be scanned for a link,
                                // so the poll gives up at once with the failure toast.
                                if (mail.isEncrypted()){
                                    ToastUtils.showShortToastSafe(R.string.mailui_toast_get_activation_mail_fail);
                                    finish();
                                    return;
                                }
                                // Marks the mail read and ignores the outcome of that call.
                                accountManager.markMailReaded(mail, new MailOperationListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFail(int errorCode) {

                                    }
                                });

                                if (accountManager.getMailServerConfig().isUsePop()){
                                    accountManager.getMailContent(mail, new MailOperationListener() {
                                        @Override
                                        public void onSuccess() {
                                            String content = mail.getBodySummary();
                                            int httpsIndex = content.lastIndexOf("https");
                                            if (httpsIndex < 0) {
                                                return;
                                            }
                                            String activateUrl = content.substring(httpsIndex);
                                            startActivity(WebKeyActivity.getActivateIntent(KeyActivity.this, activateUrl));
                                            success = true;
                                            loadingbuttton.stopLoading();
                                            finish();
                                        }

                                        @Override
                                        public void onFail(int errorCode) {

                                        }
                                    });
                                }else {
                                    String content = mail.getBodySummary();
                                    int httpsIndex = content.lastIndexOf("https://");
                                    // without a link the mail is looked for again below
                                    if (httpsIndex >= 0) {
                                        String activateUrl = content.substring(httpsIndex);
                                        startActivity(WebKeyActivity.getActivateIntent(KeyActivity.this, activateUrl));
                                        success = true;
                                        loadingbuttton.stopLoading();
                                        finish();
                                    }
                                }
                            }
                        }
                        // Reached on every refresh, whether or not the first mail matched. Without
                        // a success flag it retries until retry reaches GET_MAIL_MAX, then shows
                        // the failure toast and finishes.
                        if (!success){
                            if (retry < GET_MAIL_MAX){
                                retry ++;
                                handler.postDelayed(getMailRunnable, GET_MAIL_DELAY);
                            }else {
                                ToastUtils.showShortToastSafe(R.string.mailui_toast_get_activation_mail_fail);
                                finish();
                            }
                        }
                    }
                });

            }

            @Override
            public void onFail(int errorCode) {
                // A failed refresh uses the same retry budget as an empty or unmatched inbox.
                if (retry < GET_MAIL_MAX) {
                    retry ++;
                    handler.postDelayed(getMailRunnable, GET_MAIL_DELAY);
                }else {
                    ToastUtils.showShortToastSafe(R.string.mailui_toast_get_activation_mail_fail);
                    finish();
                }
            }
        });
    }

    /**
     * Closes this screen with RESULT_OK when the close-key action arrives; other actions are
     * ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcastUtil.ACTION_CLOSE_KEY_UI)){
                KeyActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // For an uninitialised account, back offers only "cancel login", which deletes the account
        // and finishes. Dismissing the dialog leaves the screen open.
        if (accountInfo.getType() == AccountInfo.TYPE_UNINIT){
            List<String> titles = new ArrayList<>();
            titles.add(getResources().getString(R.string.mailui_cancel_login));
            new ActionDialog.Build(this)
                    .setDatas(titles)
                    .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, String text) {
                            if (position == 0){
                                MailUIManager.deleteAccount(accountInfo.getMailbox());
                                finish();
                            }
                        }
                    })
                    .build().show(findViewById(R.id.main));
        }else if (changeAccount || toMain){
            // Copies the account list into a new ArrayList, so appending the "add mailbox" entry
            // leaves the source list unchanged.
            List<String> mailboxs = new ArrayList<>(MailUIManager.getAccounts());
            mailboxs.add(getResources().getString(R.string.mailui_add_mailbox));
            new ActionDialog.Build(this)
                    .setDatas(mailboxs)
                    .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, String text) {
                            // The "add mailbox" entry opens AddAccountActivity. Choosing the
                            // mailbox already shown does nothing.
                            if (text.equals(getResources().getString(R.string.mailui_add_mailbox))){
                                startActivity(AddAccountActivity.getIntent(KeyActivity.this));
                                finish();
                            }else if (!text.equals(accountInfo.getMailbox())){
                                AccountManager manager = MailUIManager.getAccountManager(text);
                                MailUIManager.changeAccount(text);
                                // A chosen account with neither forced-key nor reinforced-auth
                                // goes straight to main. Otherwise it gets a key screen again, in
                                // to-main or change-account form to match this one, and an
                                // account-change broadcast is sent.
                                if (!manager.getMailServerConfig().isForceKey() && !manager.getMailServerConfig().isReinforceAuth()){
                                    UiUtil.transferToMain(KeyActivity.this);
                                }else {
                                    if (toMain) {
                                        UiUtil.transferToKeyMain(KeyActivity.this);
                                    }else {
                                        UiUtil.transferToKeyChangeAccount(KeyActivity.this);
                                    }
                                }
                                LocalBroadcastUtil.sendAccountChangeBroadcast();
                                finish();
                            }
                        }
                    })
                    .build().show(findViewById(R.id.main));
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Message codes for uiHandler, sent from getUnionInfo's worker thread.
     */
    private static final int registerMailHandler = 1;
    private static final int errorHandler = 2;

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * activity. Every message stops the spinner first. registerMailHandler toasts and finishes;
     * errorHandler shows obj only when it is a non-empty string, so an empty message just stops
     * the spinner.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingbuttton.stopLoading();
            switch (msg.what) {
                case registerMailHandler:
                    ToastUtils.showLongToastSafe(getResources().getText(R.string.mailui_toast_get_activation_mail_fail));
                    finish();
                    break;
                case errorHandler:
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)){
                        ToastUtils.showLongToastSafe(error);
                    }
                    break;
            }
        }
    };

    /**
     * Starts the download flow. Without a configured IBC server it only posts an error hint;
     * getKeyConfig must return a config here.
     */
    private void getUnionInfo(String password){
        loadingbuttton.startLoading();
        if (TextUtils.isEmpty(accountManager.getKeyConfig().getIbc_server())){
            uiHandler.sendMessage(uiHandler.obtainMessage(errorHandler, getResources().getString(R.string.mailui_hint_input_default_ibc)));
        }else {
            // A mailbox in a relationship skips the member-status check and calls downloadPrvKey
            // on the calling thread.
            if (RelationManager.getInstance().isInRelationShip(accountInfo.getMailbox())){
                downloadPrvKey();
            }else {
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int status = accountManager.getMemberStatus(accountInfo.getMailbox());
                        // Status 1 or 3 registers the mail with the password: a non-empty error
                        // string is shown, while an empty result toasts and finishes. Status 0
                        // goes to downloadPrvKey, and any other status only stops the spinner.
                        if (status == 1 || status == 3) {
                            String error = accountManager.registerMail(accountInfo.getMailbox(), password);
                            if (!TextUtils.isEmpty(error)){
                                uiHandler.sendMessage(uiHandler.obtainMessage(errorHandler, error));
                            }else {
                                uiHandler.sendEmptyMessage(registerMailHandler);
                            }
                        }else if (status == 0){
                            downloadPrvKey();
                        }else {
                            // the error toast is already shown
                            uiHandler.sendEmptyMessage(errorHandler);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches union info, updates the key settings from it and saves them, then always calls
     * download, including when the call fails.
     */
    private void downloadPrvKey(){
        accountManager.getUnionInfo(new IGetUnionInfoListener() {
            @Override
            public void onSuccess(String msg) {
                // This local variable shadows the field, and its changes reach storage through
                // updateAccountInfo below.
                AccountInfo accountInfo = accountManager.getAccountInfo();
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int status = jsonObject.getInt("respCode");
                    // For respCode 1 the JSON must hold keyType, signServer and signScan, or a
                    // JSONException skips the rest. The key-part flag is false only for keyType 3,
                    // so {"respCode":1,"keyType":2,...} sets it to true.
                    if (status == 1){
                        int keyType = jsonObject.getInt("keyType");
                        LogUtil.i("------IBC 返回keyType---- " + keyType);
                        String signServer = jsonObject.getString("signServer");
                        int signScan = jsonObject.getInt("signScan");

                        accountInfo.setKeyType(keyType);
                        accountInfo.setSignServer(signServer);
                        accountInfo.setSignScan(signScan);
                        accountInfo.setMailEncryptedType(1);
                        if (keyType == 3){
                            accountManager.getMailServerConfig().setKeyPart(false);
                            // The config object is changed in place, then passed back to
                            // setMailServerConfig so the new flag is stored.
                            accountManager.setMailServerConfig(accountManager.getMailServerConfig());
                        }else {
                            accountManager.getMailServerConfig().setKeyPart(true);
                            accountManager.setMailServerConfig(accountManager.getMailServerConfig());
                        }
                    }else if (status == 20020){
                        accountInfo.setKeyType(3);
                        accountInfo.setSignServer("");
                        accountInfo.setSignScan(0);
                        accountInfo.setMailEncryptedType(1);
                        LogUtil.i("------IBC 返回keyType空---- ");
                        accountManager.getMailServerConfig().setKeyPart(false);
                        accountManager.setMailServerConfig(accountManager.getMailServerConfig());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for every respCode and after a JSON error too, in which case the account
                // info is saved unchanged.
                accountManager.updateAccountInfo(accountInfo);
                // The security engine config is switched after the account info is saved and
                // before download uses it.
                accountManager.changeSecurityEngineConfig();
                download();
            }

            @Override
            public void onFail() {
                LogUtil.i("----getUnionInfo----onFail-- ");
                download();
            }
        });

    }
}
