/*
 * Shows the settings screen for one mail account and sends each settings row to its own screen.
 * onCreate picks the account from the "mailbox" extra, or from the selected account when that
 * extra is missing or empty. It then passes that one mailbox string to every sub-screen it starts.
 * The delete row opens a one-entry action dialog whose first entry removes the account and closes
 * the screen. onResume reads the nickname again from the AccountInfo loaded in onCreate, so it
 * relies on onCreate having set accountInfo and tv_nickname.
 */
package com.galvenia.mailui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.mail.mailfolder.FolderManagerActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.widget.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoActivity extends BaseTopbarActivity {
    /**
     * Intent extra key read back in onCreate; an intent without it falls back to the selected
     * account.
     */
    private static final String KEY_MAILBOX = "mailbox";

    /**
     * Set in onCreate from the extra or from the selected account, then used for the title, every
     * sub-screen intent and the delete action.
     */
    private String mailbox;
    /**
     * Loaded once in onCreate and read again on each onResume to show the nickname.
     */
    private AccountInfo accountInfo;
    private TextView tv_nickname;
    private View ll_nickname;
    private View ll_signature;
    private View ll_security;
    private View ll_config_server;
    private View ll_folder_manager;
    private View tv_delete;

    /**
     * 进入AccountInfoActivity
     */
    public static Intent getIntent(Context context, String mailbox) {
        Intent intent = new Intent(context, AccountInfoActivity.class);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    /**
     * Without the extra, onCreate shows whichever account is selected at that moment.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, AccountInfoActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_account_info);
        mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        // TextUtils.isEmpty is true for both a missing extra (null) and an empty string, so both
        // cases fall back to the selected account.
        if(TextUtils.isEmpty(mailbox)) {
            accountInfo = MailUIManager.getSelectedAccountManager().getAccountInfo();
            // The fallback also fills mailbox, so the title, the sub-screens and the delete action
            // all use the same address.
            mailbox = accountInfo.getMailbox();
        } else {
            accountInfo = MailUIManager.getAccountManager(mailbox).getAccountInfo();
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountInfoActivity.this.finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mailbox);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        ll_nickname = findViewById(R.id.ll_nickname);
        ll_signature = findViewById(R.id.ll_signature);
        ll_security = findViewById(R.id.ll_security);
        ll_config_server = findViewById(R.id.ll_config_server);
        ll_folder_manager = findViewById(R.id.ll_folder_manager);
        tv_delete = findViewById(R.id.tv_delete);
        // Each row below hands this screen's mailbox to its target, so the sub-screens act on the
        // account shown here, which need not be the selected one.
        ll_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ChangeNicknameActivity.getIntent(AccountInfoActivity.this, mailbox));
            }
        });
        ll_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SignatureActivity.getIntent(AccountInfoActivity.this, mailbox));
            }
        });
        ll_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SecurityActivity.getIntent(AccountInfoActivity.this, mailbox));
            }
        });
        ll_config_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ChangeServerConfigActivity.getIntent(AccountInfoActivity.this, mailbox));
            }
        });
        ll_folder_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FolderManagerActivity.getIntent(AccountInfoActivity.this, mailbox));
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists a single entry, so position 0 can only be the delete action.
                List<String> list = new ArrayList<>();
                list.add(getResources().getString(R.string.mailui_delete_account));
                new ActionDialog.Build(AccountInfoActivity.this).setDatas(list)
                        .setDeleteAction(true).setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String action) {
                        if(position == 0) {
                            MailUIManager.deleteAccount(mailbox);
                            // This check runs after the deletion and compares against whatever
                            // account the manager reports as selected at that moment; the
                            // broadcast is sent only when the two match.
                            if(mailbox.equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())) {
                                LocalBroadcastUtil.sendAccountDeleteBroadcast();
                            }
                            AccountInfoActivity.this.finish();
                        }
                    }
                }).build().show(findViewById(R.id.main));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null or empty nickname leaves the text view as it was, rather than clearing it.
        if(!TextUtils.isEmpty(accountInfo.getNickName())) {
            tv_nickname.setText(accountInfo.getNickName());
        }
    }

}
