/*
 * Shows and edits the security settings of one mailbox, which arrives as an intent extra. onCreate
 * fetches that mailbox's AccountManager and AccountInfo, then binds the controls. Each switch
 * writes the shared AccountInfo back through updateAccountInfo as soon as it is toggled. Which key
 * rows appear (download, log in, delete, change password) depends on the key status, the server
 * config and RelationManager, and is decided once in onCreate. Download, log in and delete all
 * close this screen.
 */
package com.galvenia.mailui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.manager.RelationManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.key.ChangeKeyActivity;
import com.galvenia.mailui.key.KeyActivity;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SecurityActivity extends BaseTopbarActivity
{

    private SwitchButton sb_security;
    private TextView tv_delete;
    private TextView tv_download;
    private TextView tv_login;
    private View rl_change_key_pass;
    private AccountManager accountManager;

    /**
     * Extra name written by getIntent and read back in onCreate; both must use the same key or the
     * mailbox arrives as null.
     */
    private static final String KEY_MAILBOX = "mailbox";
    private String mailbox;
    private TextView rl_key_type_pass_textview;
    private AccountInfo accountInfo;
    private View rl_security_type;

    /**
     * Callers should build the intent here so the mailbox extra that onCreate passes to
     * MailUIManager.getAccountManager is present.
     */
    public static Intent getIntent(Context context, String mailbox)
    {
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_security);
        // The mailbox must be read first, because the manager and the AccountInfo below are both
        // looked up from it.
        mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        accountManager = MailUIManager.getAccountManager(mailbox);
        // One AccountInfo object is shared by both switch listeners; each mutates it and then
        // persists the whole object.
        accountInfo = accountManager.getAccountInfo();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        sb_security = (SwitchButton)findViewById(R.id.sb_security);
        // The initial state is set before the listener is attached, so showing the stored value
        // triggers no update.
        sb_security.setChecked(accountInfo.isSendEncrypted());
        sb_security.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked)
            {
                // There is no save step: every toggle is persisted at once.
                accountInfo.setSendEncrypted(isChecked);
                accountManager.updateAccountInfo(accountInfo);
            }
        });

        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<String> actions = new ArrayList<>();
                actions.add(getResources().getString(R.string.mailui_delete_key));
                ActionDialog dialog =
                    new ActionDialog.Build(SecurityActivity.this).setDatas(actions)
                        .setDeleteAction(true)
                        .setOnItemClickListener(new ActionDialog.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(int position, String text)
                            {
                                // The dialog holds a single entry, so position 0 is the delete
                                // action. The screen then closes, because the row visibility is
                                // only computed in onCreate and would otherwise be stale.
                                if(position == 0)
                                {
                                    accountManager.deleteKey();
                                    finish();
                                }
                            }
                        })
                        .build();
                dialog.show(findViewById(R.id.main));
            }
        });

        tv_download = (TextView)findViewById(R.id.tv_download);
        tv_download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(KeyActivity.getDownloadIntent(SecurityActivity.this, mailbox));
                finish();
            }
        });

        tv_login = (TextView)findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(KeyActivity.getLoginIntent(SecurityActivity.this, mailbox));
                finish();
            }
        });

        rl_change_key_pass = findViewById(R.id.rl_change_key_pass);
        rl_change_key_pass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the other rows, this screen stays open, so it is shown again unchanged
                // after ChangeKeyActivity returns.
                startActivity(ChangeKeyActivity.getIntent(SecurityActivity.this, mailbox));
            }
        });

        // KEY_STATUS_NULL shows only download and KEY_STATUS_PRE shows only log in. Any other
        // status shows delete, unless the server config forces the key or reinforced auth, and
        // shows change password, unless the mailbox is in a relationship.
        if(accountManager.getKeyStatus() == AccountManager.KEY_STATUS_NULL)
        {
            tv_download.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.GONE);
            tv_login.setVisibility(View.GONE);
            rl_change_key_pass.setVisibility(View.GONE);
        }
        else if(accountManager.getKeyStatus() == AccountManager.KEY_STATUS_PRE)
        {
            tv_download.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
            rl_change_key_pass.setVisibility(View.GONE);
        }
        else
        {
            tv_download.setVisibility(View.GONE);
            if(accountManager.getMailServerConfig().isForceKey() || accountManager.getMailServerConfig().isReinforceAuth())
            {
                tv_delete.setVisibility(View.GONE);
            }
            else
            {
                tv_delete.setVisibility(View.VISIBLE);
            }
            tv_login.setVisibility(View.GONE);
            if(RelationManager.getInstance().isInRelationShip(mailbox))
            {
                rl_change_key_pass.setVisibility(View.GONE);
            }
            else
            {
                rl_change_key_pass.setVisibility(View.VISIBLE);
            }
        }

        rl_key_type_pass_textview = (TextView)findViewById(R.id.rl_key_type_pass_textview);
        // A key type of 1 shows SM9_PCS; every other value, including 0, shows SM9_FULL.
        rl_key_type_pass_textview.setText(
            accountInfo.getKeyType() == 1 ? "SM9_PCS" : "SM9_FULL");

        // rl_security_type is only looked up here, so the field stays null when test mode is off.
        if(MailUIManager.testMode)
        {
            rl_security_type = findViewById(R.id.rl_security_type);
            rl_security_type.setVisibility(View.VISIBLE);
            SwitchButton securityType = (SwitchButton)findViewById(R.id.sb_security_type);
            // Type 1 maps to checked. Toggling writes 1 for on and 0 for off, so any other stored
            // value becomes 0 or 1 after the first toggle.
            securityType.setChecked(accountInfo.getMailEncryptedType() == 1);
            securityType.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked)
                {
                    accountInfo.setMailEncryptedType(isChecked ? 1 : 0);
                    accountManager.updateAccountInfo(accountInfo);
                }
            });
        }
        // This runs after the status branches and overrides them. For example, with a key present
        // and no forced key, delete was made VISIBLE above but is hidden here for a mailbox in a
        // relationship.
        if(RelationManager.getInstance().isInRelationShip(mailbox))
        {
            tv_delete.setVisibility(View.GONE);
        }
    }
}
