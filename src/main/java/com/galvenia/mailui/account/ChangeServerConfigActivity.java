/*
 * Lets the user edit the incoming and outgoing mail server settings of the account named by the
 * mailbox extra, then submits them through MailUIManager.changeLoginAccountInfo. onCreate attaches
 * a text watcher to each editable field first and only then fills the fields from the account's
 * AccountManager, so the loading itself fills the mirror fields below. Each watcher copies its
 * text into a field and calls check(), which enables the save button only while every required
 * value is present. The save click sends the mirror fields and either closes the screen on success
 * or shows the error as a toast.
 */
package com.galvenia.mailui.account;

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

import com.galvenia.maillibrary.listener.DefaultLoginListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.dialog.LoadingDialog;
import com.suke.widget.SwitchButton;

public class ChangeServerConfigActivity extends BaseTopbarActivity {

    /**
     * Intent extra key: getIntent writes the mailbox under it and onCreate reads it back.
     */
    private static final String KEY_MAILBOX = "mailbox";

    private TextView tv_save;
    private TextView et_mailbox_1;
    private TextView tv_receiver_server;
    private EditText et_receiver_server;
    private TextView et_mailbox_2;
    private EditText et_password_1;
    private EditText et_receiver_port;
    private SwitchButton sb_receiver;
    private TextView tv_sent_server;
    private EditText et_sent_server;
    private TextView et_mailbox_3;
    private EditText et_password_2;
    private EditText et_sent_port;
    private SwitchButton sb_sent;

    private String mailbox;
    private LoadingDialog loadingDialog;


    /**
     * Copies of the editable values, kept current by the watchers, tested by check() and sent by
     * the save click; a port of 0 stands for empty or unparseable input.
     */
    private String password;
    private String receiver_server;
    private int receiver_port;
    private boolean receiver_ssl;
    private String sent_server;
    private int sent_port;
    private boolean sent_ssl;

    /**
     * The mailbox must name an account that MailUIManager.getAccountManager can resolve, because
     * onCreate uses the returned manager and its config directly.
     */
    public static Intent getIntent(Context context, String mailbox) {
        Intent intent = new Intent(context, ChangeServerConfigActivity.class);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_change_server_config);

        mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Looked up before any watcher is attached, since every watcher calls check(), which uses
        // tv_save, and the loading code at the end of onCreate fires those watchers.
        tv_save = findViewById(R.id.tv_save);
        et_mailbox_1 = findViewById(R.id.et_mailbox_1);
        tv_receiver_server = findViewById(R.id.tv_receiver_server);
        et_receiver_server = findViewById(R.id.et_receiver_server);
        et_mailbox_2 = findViewById(R.id.et_mailbox_2);
        et_password_1 = findViewById(R.id.et_password_1);
        et_receiver_port = findViewById(R.id.et_receiver_port);
        sb_receiver = findViewById(R.id.sb_receiver);
        tv_sent_server = findViewById(R.id.tv_sent_server);
        et_sent_server = findViewById(R.id.et_sent_server);
        et_mailbox_3 = findViewById(R.id.et_mailbox_3);
        et_password_2 = findViewById(R.id.et_password_2);
        et_sent_port = findViewById(R.id.et_sent_port);
        sb_sent = findViewById(R.id.sb_sent);

        // Tracks the incoming server host and re-evaluates whether saving is allowed after each
        // edit.
        et_receiver_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                receiver_server = charSequence.toString();
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The two password boxes (receiving and sending sections) mirror each other and share the
        // single password field.
        et_password_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String pass = charSequence.toString();
                // This guard stops the mirroring from looping: typing "ab" here sets password to
                // "ab" and copies it into et_password_2, whose watcher then sees "ab" equal to
                // password and does nothing.
                if (!pass.equals(password)) {
                    password = pass;
                    et_password_2.setText(password);
                    // Puts the cursor at the end of whichever password box has focus after the
                    // text has been mirrored.
                    if (et_password_1.hasFocus()) {
                        et_password_1.setSelection(password.length());
                    } else if (et_password_2.hasFocus()) {
                        et_password_2.setSelection(password.length());
                    }
                    check();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_password_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String pass = charSequence.toString();
                if (!pass.equals(password)) {
                    password = pass;
                    et_password_1.setText(password);
                    if (et_password_1.hasFocus()) {
                        et_password_1.setSelection(password.length());
                    } else if (et_password_2.hasFocus()) {
                        et_password_2.setSelection(password.length());
                    }
                    check();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Parses the incoming port, for example "993" gives 993; check() then treats any nonzero
        // value as present.
        et_receiver_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the box makes the port 0, which keeps saving disabled.
                if (!charSequence.toString().equals("")) {
                    try {
                        receiver_port = Integer.parseInt(charSequence.toString());
                    } catch (NumberFormatException e) {
                        // too long for a port: treated as missing, so saving stays off
                        receiver_port = 0;
                    }
                } else {
                    receiver_port = 0;
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tracks the outgoing server host the same way as the incoming one.
        et_sent_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sent_server = charSequence.toString();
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
                        sent_port = Integer.parseInt(charSequence.toString());
                    } catch (NumberFormatException e) {
                        // too long for a port: treated as missing, so saving stays off
                        sent_port = 0;
                    }
                } else {
                    sent_port = 0;
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The SSL switches only record their state and do not call check(), because SSL has no
        // effect on whether saving is allowed.
        sb_receiver.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                receiver_ssl = isChecked;
            }
        });

        sb_sent.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                sent_ssl = isChecked;
            }
        });

        // Sends the current mirror fields as they are; nothing is re-read from the views at this
        // point.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request starts; both callbacks hide it again.
                loadingDialog.show();
                MailUIManager.changeLoginAccountInfo(mailbox, password, receiver_server, receiver_port, receiver_ssl, sent_server, sent_port, sent_ssl, new DefaultLoginListener() {
                    @Override
                    public void onSuccess() {
                        // Callback UI work goes through runOnUiThread, so it runs on the main
                        // thread whatever thread the listener is called on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(final int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                // Turns the numeric failure code into a readable message and keeps
                                // the screen open so the user can correct the values.
                                ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(ChangeServerConfigActivity.this, errorCode));
                            }
                        });
                    }
                });
            }
        });

        // Runs after every listener is in place, so each setText below fires the matching watcher:
        // the mirror fields get filled and check() decides the initial state of the save button.
        AccountManager accountManager = MailUIManager.getAccountManager(mailbox);
        MailServerConfig mailServerConfig = accountManager.getMailServerConfig();
        AccountInfo accountInfo = accountManager.getAccountInfo();

        // The mailbox is only shown, in the label of each of the three sections; it is passed to
        // the save call from the intent extra instead.
        et_mailbox_1.setText(accountInfo.getMailbox());
        et_mailbox_2.setText(accountInfo.getMailbox());
        et_mailbox_3.setText(accountInfo.getMailbox());
        et_password_1.setText(accountInfo.getPassword());
        et_password_2.setText(accountInfo.getPassword());
        // The receiving section shows either the POP or the IMAP settings depending on isUsePop;
        // the save call carries no protocol value, only host, port and SSL.
        if (mailServerConfig.isUsePop()) {
            et_receiver_server.setText(mailServerConfig.getPopServer());
            // The int is turned into text, for example 995 becomes "995", and the port watcher
            // parses it back into receiver_port.
            et_receiver_port.setText(mailServerConfig.getPopPort() + "");
            sb_receiver.setChecked(mailServerConfig.isPopSSL());
            // Assigned directly as well, so the field matches the loaded config without relying on
            // the switch listener.
            receiver_ssl = mailServerConfig.isPopSSL();
            tv_receiver_server.setText(getResources().getString(R.string.mailui_receiver_server) + "(POP3)");
        } else {
            et_receiver_server.setText(mailServerConfig.getImapServer());
            et_receiver_port.setText(mailServerConfig.getImapPort() + "");
            sb_receiver.setChecked(mailServerConfig.isImapSSL());
            receiver_ssl = mailServerConfig.isImapSSL();
            tv_receiver_server.setText(getResources().getString(R.string.mailui_receiver_server) + "(IMAP)");
        }
        // Moves the cursor to the end of the loaded host name.
        et_receiver_server.setSelection(et_receiver_server.getText().length());

        // The sending section always uses SMTP.
        tv_sent_server.setText(getResources().getString(R.string.mailui_send_server) + "(SMTP)");
        et_sent_server.setText(mailServerConfig.getSmtpServer());
        et_sent_port.setText(mailServerConfig.getSmtpPort() + "");
        sb_sent.setChecked(mailServerConfig.isSmtpSSL());
        sent_ssl = mailServerConfig.isSmtpSSL();
    }

    /**
     * Starts from disabled and re-enables only when all five values are present. For example, host
     * "mail.x", port 0 and a password still leave the button off until a nonzero port is entered;
     * the SSL flags play no part.
     */
    private void check() {
        tv_save.setEnabled(false);
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(receiver_server) && receiver_port != 0 && !TextUtils.isEmpty(sent_server) && sent_port != 0) {
            tv_save.setEnabled(true);
        }
    }
}
