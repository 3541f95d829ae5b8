/*
 * Lets a user set mail servers by hand for a new account, receiving by IMAP (left tab, showLeft
 * true) or POP (right tab) and sending by SMTP, then logs in with that setup. onCreate connects
 * every field and switch to a listener that writes into the shared mailServerConfig and calls
 * check(). check() enables the save button only when the active receiving protocol and SMTP are
 * complete. showLeft() refills the receiving fields for the chosen tab, and because the listeners
 * are attached before it runs, its setText calls flow back through them into the config. Saving
 * runs save(), whose login callbacks finish the screen, show an error, or open the key download or
 * factor auth screens; after a key download, onActivityResult retries the login or deletes the
 * account.
 */
package com.galvenia.mailui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.listener.DefaultLoginListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.ChannelUtil;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.key.AuthFactorActivity;
import com.galvenia.mailui.key.KeyActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.dialog.LoadingDialog;
import com.suke.widget.SwitchButton;

/**
 * Returns RESULT_OK to its caller when login succeeds or when the close broadcast arrives; the
 * back button finishes with the default result.
 */
public class ConfigServerActivity extends BaseTopbarActivity {

    private static final String KEY_MAILBOX = "mailbox";

    private static final String KEY_PASSWORD = "password";

    private String mailbox;

    private String password;

    private View v_reinforce_auth;

    private View rl_reinforce_auth;

    private View ll_tabs;

    private View ll_receiver_ssl;

    private View ll_sent_ssl;

    private SwitchButton sb_reinforce_auth;

    private TextView tv_tab_left;

    private TextView tv_tab_right;

    private SwitchButton sb_receiver;

    private SwitchButton sb_sent;

    private TextView tv_save;

    private EditText et_mailbox_1;

    private EditText et_mailbox_2;

    private EditText et_mailbox_3;

    private EditText et_password_1;

    private EditText et_password_2;

    private EditText et_receiver_port;

    private EditText et_sent_port;

    private EditText et_sent_server;

    private EditText et_receiver_server;

    /**
     * True while the IMAP tab is shown, false for POP; the watchers on the shared receiving fields
     * read it at each edit to decide whether text goes to the IMAP or the POP settings.
     */
    private boolean showLeft = true;

    private MailServerConfig mailServerConfig;

    private LoadingDialog loadingDialog;

    /**
     * Ports are kept as strings because they are written into the port fields; the port watchers
     * parse them back into mailServerConfig.
     */
    private static final String pop_port = "110";

    private static final String pop_ssl_port = "995";

    private static final String imap_port = "143";

    private static final String imap_ssl_port = "993";

    private static final String smtp_port = "25";

    private static final String smtp_ssl_port = "465";

    /**
     * Matched in onActivityResult to recognise the return from the key download screen.
     */
    private static final int REQUEST_CODE_DOWNLOAD_KEY = 0x135;

    /**
     * The two extras are read back in onCreate through the activity's no-argument getIntent();
     * this static overload takes different parameters, so it does not replace that method.
     */
    public static Intent getIntent(Context context, String mailbox, String password) {
        Intent intent = new Intent(context, ConfigServerActivity.class);
        intent.putExtra(KEY_MAILBOX, mailbox);
        intent.putExtra(KEY_PASSWORD, password);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_config_server);
        // Unregistered in onDestroy, so the close broadcast can end this screen for as long as it
        // exists.
        LocalBroadcastUtil.registerConfigCloseBroadcast(this,broadcastReceiver);
        loadingDialog = new LoadingDialog(this);
        mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        password = getIntent().getStringExtra(KEY_PASSWORD);
        mailServerConfig = new MailServerConfig();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_tabs = findViewById(R.id.ll_tabs);
        ll_receiver_ssl = findViewById(R.id.ll_receiver_ssl);
        ll_sent_ssl = findViewById(R.id.ll_sent_ssl);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_tab_left = (TextView) findViewById(R.id.tv_tab_left);
        tv_tab_right = (TextView) findViewById(R.id.tv_tab_right);
        // Tab clicks act only when switching tabs, so tapping the current tab does not refill its
        // fields.
        tv_tab_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showLeft) {
                    showLeft(true);
                }
            }
        });
        tv_tab_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showLeft) {
                    showLeft(false);
                }
            }
        });
        et_mailbox_1 = (EditText) findViewById(R.id.et_mailbox_1);
        v_reinforce_auth = findViewById(R.id.v_reinforce_auth);
        rl_reinforce_auth = findViewById(R.id.rl_reinforce_auth);
        sb_reinforce_auth = findViewById(R.id.sb_reinforce_auth);
        // The switch is shown only when the channel flag is set, but its listener is attached
        // either way and writes into the config on each toggle.
        if(ChannelUtil.REINFORCE_AUTH) {
            v_reinforce_auth.setVisibility(View.VISIBLE);
            rl_reinforce_auth.setVisibility(View.VISIBLE);
        } else {
            v_reinforce_auth.setVisibility(View.GONE);
            rl_reinforce_auth.setVisibility(View.GONE);
        }
        sb_reinforce_auth.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mailServerConfig.setReinforceAuth(isChecked);
            }
        });
        et_receiver_server = (EditText) findViewById(R.id.et_receiver_server);
        et_mailbox_2 = (EditText) findViewById(R.id.et_mailbox_2);
        et_password_1 = (EditText) findViewById(R.id.et_password_1);
        et_receiver_port = (EditText) findViewById(R.id.et_receiver_port);
        sb_receiver = (SwitchButton) findViewById(R.id.sb_receiver);
        et_sent_server = (EditText) findViewById(R.id.et_sent_server);
        et_mailbox_3 = (EditText) findViewById(R.id.et_mailbox_3);
        et_password_2 = (EditText) findViewById(R.id.et_password_2);
        et_sent_port = (EditText) findViewById(R.id.et_sent_port);
        sb_sent = (SwitchButton) findViewById(R.id.sb_sent);

        // The fields are filled before any watcher is attached, so these setText calls do not
        // reach the config or check().
        et_mailbox_1.setText(mailbox);
        et_mailbox_2.setText(mailbox);
        et_mailbox_3.setText(mailbox);
        et_password_1.setText(password);
        et_password_2.setText(password);

        // Stays disabled until check() first runs, which at the latest happens through showLeft()
        // at the end of onCreate.
        tv_save.setEnabled(false);

        et_mailbox_1.addTextChangedListener(mailTextWatcher);
        et_mailbox_2.addTextChangedListener(mailTextWatcher);
        et_mailbox_3.addTextChangedListener(mailTextWatcher);
        et_password_1.addTextChangedListener(passwordTextWatcher);
        et_password_2.addTextChangedListener(passwordTextWatcher);
        et_receiver_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (showLeft) {
                    mailServerConfig.setImapServer(charSequence.toString());
                } else {
                    mailServerConfig.setPopServer(charSequence.toString());
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_receiver_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty receiving port is stored as the protocol's plain default (143 for IMAP,
                // 110 for POP) rather than 0, so unlike an empty sending port it never blocks
                // saving.
                if (!charSequence.toString().equals("")) {
                    // a number too long for a port counts as 0, which keeps saving off
                    int port;
                    try {
                        port = Integer.parseInt(charSequence.toString());
                    } catch (NumberFormatException e) {
                        port = 0;
                    }
                    if (showLeft) {
                        mailServerConfig.setImapPort(port);
                    } else {
                        mailServerConfig.setPopPort(port);
                    }
                } else {
                    if (showLeft) {
                        mailServerConfig.setImapPort(Integer.valueOf(imap_port));
                    } else {
                        mailServerConfig.setPopPort(Integer.valueOf(pop_port));
                    }
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_sent_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mailServerConfig.setSmtpServer(charSequence.toString());
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_sent_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().equals("")) {
                    try {
                        mailServerConfig.setSmtpPort(Integer.parseInt(charSequence.toString()));
                    } catch (NumberFormatException e) {
                        // too long for a port: treated as missing
                        mailServerConfig.setSmtpPort(0);
                    }
                } else {
                    // Stores 0, which check() treats as incomplete, so a blank sending port keeps
                    // saving off.
                    mailServerConfig.setSmtpPort(0);
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Turning SSL on or off writes the matching default port into the field; for example, IMAP
        // with SSL on puts "993" there, and the port watcher parses it into the config.
        sb_receiver.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (showLeft) {
                    mailServerConfig.setImapSSL(isChecked);
                    et_receiver_port.setText(isChecked ? imap_ssl_port : imap_port);
                } else {
                    mailServerConfig.setPopSSL(isChecked);
                    et_receiver_port.setText(isChecked ? pop_ssl_port : pop_port);
                }
            }
        });
        sb_sent.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mailServerConfig.setSmtpSSL(isChecked);
                et_sent_port.setText(isChecked ? smtp_ssl_port : smtp_port);
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An account that already exists is rejected before any login attempt.
                if(MailUIManager.checkAccountExists(mailbox)) {
                    ToastUtils.showLongToast(R.string.mailui_tips_account_exists);
                    return;
                }
                // The protocol is fixed only here, from the tab shown at save time, even though
                // both IMAP and POP settings may hold values.
                mailServerConfig.setUsePop(!showLeft);
                save(false);
            }
        });
        // Mailboxes for which isInRelationShip is true get POP only: tabs and SSL switches are
        // hidden and SSL is forced off, so showLeft(false) below fills in ports 110 and 25.
        if (!TextUtils.isEmpty(mailbox) && MailUIManager.isInRelationShip(mailbox)) {
            showLeft = false;
            ll_tabs.setVisibility(View.GONE);
            ll_sent_ssl.setVisibility(View.GONE);
            ll_receiver_ssl.setVisibility(View.GONE);
            mailServerConfig.setPopSSL(false);
            mailServerConfig.setSmtpSSL(false);
        }
        // Must come last: every listener is attached by now, so the text it sets reaches
        // mailServerConfig and check() settles the save button.
        showLeft(showLeft);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets another screen close this one with RESULT_OK.
            if (intent.getAction().equals(LocalBroadcastUtil.ACTION_CLOSE_CONFIG_UI)) {
                ConfigServerActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastUtil.unRegisterBroadcast(this,broadcastReceiver);
    }

    private void save(boolean afterKeyDownload) {
        // The dialog stays up until one of the four callbacks below hides it.
        loadingDialog.show();
        MailUIManager.fetchSpecialConfig(mailbox, mailServerConfig);
        MailUIManager.loginNewAccount(mailbox, password, true, mailServerConfig, new DefaultLoginListener() {
            @Override
            public void onSuccess() {
                // Each callback moves to the UI thread with runOnUiThread before touching the
                // dialog or starting screens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        ToastUtils.showShortToastSafe(ErrorCodeUtil.getErrorString(ConfigServerActivity.this,errorCode));
                    }
                });
            }

            @Override
            public void onForceKey() {
                super.onForceKey();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        // Started for a result so that onActivityResult can check the key and
                        // retry the login.
                        startActivityForResult(KeyActivity.getDownloadIntent(ConfigServerActivity.this,mailbox), REQUEST_CODE_DOWNLOAD_KEY);
                    }
                });
            }

            @Override
            public void onFactorAuth(String key) {
                super.onFactorAuth(key);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        // Started without a result; this screen stays open and can still be closed
                        // by the close broadcast.
                        startActivity(AuthFactorActivity.startAuthIntent(ConfigServerActivity.this, mailbox,key));
                    }
                });
            }
        });
    }

    /**
     * Disables first, then enables only if mailbox, password, SMTP server and a non-zero SMTP port
     * are present and the active tab's server and port are too. Example: IMAP tab,
     * "imap.example.org", port 143, SMTP port 0 gives disabled.
     */
    private void check() {
        tv_save.setEnabled(false);
        if (!TextUtils.isEmpty(mailbox) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(mailServerConfig.getSmtpServer()) && mailServerConfig.getSmtpPort() != 0) {
            if (showLeft) {
                if (!TextUtils.isEmpty(mailServerConfig.getImapServer()) && mailServerConfig.getImapPort() != 0) {
                    tv_save.setEnabled(true);
                }
            } else {
                if (!TextUtils.isEmpty(mailServerConfig.getPopServer()) && mailServerConfig.getPopPort() != 0) {
                    tv_save.setEnabled(true);
                }
            }
        }
    }

    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String _s = s.toString();
            // Writing the same text back into both fields runs this watcher again, but password
            // already equals the new text then, so the nested calls stop here instead of
            // recursing.
            if (!_s.equals(password)) {
                password = _s;
                et_password_1.setText(password);
                et_password_2.setText(password);
                // setText moves the cursor to the start, so it is put back at the end of whichever
                // field the user is typing in.
                if (et_password_1.hasFocus()) {
                    et_password_1.setSelection(password.length());
                } else if (et_password_2.hasFocus()) {
                    et_password_2.setSelection(password.length());
                }
                check();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher mailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String _s = s.toString();
            // The guard stops the recursion caused by copying the text into the other two fields,
            // since their watcher calls see an unchanged mailbox.
            if (!mailbox.equals(_s)) {
                mailbox = _s;
                // Only the focused field is copied to the others; if none has focus, mailbox
                // changes but the three fields are not synchronised.
                if (et_mailbox_1.hasFocus()) {
                    et_mailbox_2.setText(mailbox);
                    et_mailbox_3.setText(mailbox);
                } else if (et_mailbox_2.hasFocus()) {
                    et_mailbox_1.setText(mailbox);
                    et_mailbox_3.setText(mailbox);
                } else if (et_mailbox_3.hasFocus()) {
                    et_mailbox_1.setText(mailbox);
                    et_mailbox_2.setText(mailbox);
                }
                check();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void showLeft(boolean left) {
        String domain = null;
        if (mailbox != null) {
            String[] s = mailbox.split("@");
            if (s.length > 1) {
                domain = s[1];
            }
        }
        if (domain != null) {
            et_sent_server.setText("smtp." + domain);
        }
        // showLeft is assigned before any setText so the receiving watchers file the text under
        // the right protocol.
        if (left) {
            showLeft = true;
            tv_tab_left.setSelected(true);
            tv_tab_right.setSelected(false);
            if (!TextUtils.isEmpty(mailServerConfig.getImapServer())) {
                et_receiver_server.setText(mailServerConfig.getImapServer());
            } else {
                et_receiver_server.setText("");
            }
            // Whenever the mailbox has a domain, this replaces any stored IMAP server, so a value
            // typed earlier is lost on each switch back to this tab.
            if (domain != null) {
                et_receiver_server.setText("imap." + domain);
            }
            et_receiver_server.setHint("imap.example.com");
            if (mailServerConfig.getImapPort() == 0) {
                et_receiver_port.setText("");
            } else {
                et_receiver_port.setText("" + mailServerConfig.getImapPort());
            }
            // The port set just above is always replaced below by 993 or 143, according to the SSL
            // switch, whatever the SSL listener did.
            sb_receiver.setChecked(mailServerConfig.isImapSSL());
            if (sb_receiver.isChecked()) {
                et_receiver_port.setText(imap_ssl_port);
            } else {
                et_receiver_port.setText(imap_port);
            }
        } else {
            showLeft = false;
            tv_tab_left.setSelected(false);
            tv_tab_right.setSelected(true);
            if (!TextUtils.isEmpty(mailServerConfig.getPopServer())) {
                et_receiver_server.setText(mailServerConfig.getPopServer());
            } else {
                // Unlike IMAP, a stored POP server is kept; the domain guess is used only when
                // none is stored.
                if (domain != null) {
                    et_receiver_server.setText("pop3." + domain);
                }
            }
            et_receiver_server.setHint("pop.example.com");
            if (mailServerConfig.getPopPort() == 0) {
                et_receiver_port.setText("");
            } else {
                et_receiver_port.setText("" + mailServerConfig.getPopPort());
            }
            sb_receiver.setChecked(mailServerConfig.isPopSSL());
            if (sb_receiver.isChecked()) {
                et_receiver_port.setText(pop_ssl_port);
            } else {
                et_receiver_port.setText(pop_port);
            }
        }
        // The sending port is reset to 465 or 25 on every tab switch, so a custom SMTP port must
        // be typed again after switching.
        sb_sent.setChecked(mailServerConfig.isSmtpSSL());
        if (sb_sent.isChecked()) {
            et_sent_port.setText(smtp_ssl_port);
        } else {
            et_sent_port.setText(smtp_port);
        }
        check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for an accepted key download; any other result leaves the account as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DOWNLOAD_KEY) {
            int keyStatus = MailLibManager.getKeyStatus(mailbox);
            if (keyStatus == AccountManager.KEY_STATUS_NORMAL) {
                save(true);
            } else {
                // If the key is still not in normal status after the download, the account is
                // deleted instead of logging in again.
                MailUIManager.deleteAccount(mailbox);
            }
        }
    }
}
