/*
 * Changes the key password of the account named by the mailbox in the launch intent. Three text
 * watchers copy the trimmed field text into fields and call check, which enables save only when
 * all three are filled and the two new entries match. Save calls changeKeyPass. For an account of
 * type TYPE_UNINIT, success also switches to that account and sends broadcasts, and the back key
 * offers a cancel-login dialog that deletes the account.
 */
package com.galvenia.mailui.key;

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

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.widget.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class ChangeKeyActivity extends BaseTopbarActivity {
    private static final String KEY_MAILBOX = "mailbox";
    private AccountManager accountManager;
    private String oldPass;
    private String newPass1;
    private String newPass2;
    private EditText et_old_pass;
    private EditText et_new_pass1;
    private EditText et_new_pass2;
    private TextView tv_save;
    /**
     * The mailbox is needed because onCreate looks up the account manager by it.
     */
    public  static Intent getIntent(Context context,String mailbox){
        Intent intent = new Intent(context,ChangeKeyActivity.class);
        intent.putExtra(KEY_MAILBOX,mailbox);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_change_key);
        String mailBox =  getIntent().getStringExtra(KEY_MAILBOX);
        accountManager = MailUIManager.getAccountManager(mailBox);
        View leftIv =  findViewById(R.id.iv_back);
        // 类型103：首次设置key密码
        if (accountManager.getAccountInfo().getType() == AccountInfo.TYPE_UNINIT) {
            leftIv.setVisibility(View.GONE);
        } else {
            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv .setText(R.string.mailui_change_key_password);
        et_old_pass = (EditText) findViewById(R.id.et_old_pass);
        et_new_pass1 = (EditText) findViewById(R.id.et_new_pass1);
        et_new_pass2 = (EditText) findViewById(R.id.et_new_pass2);
        tv_save = (TextView) findViewById(R.id.tv_save);
        // Stays disabled until check finds valid input.
        tv_save.setEnabled(false);
        et_old_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input is trimmed, so whitespace-only text counts as empty and surrounding spaces
                // never reach changeKeyPass.
                oldPass = s.toString().trim();
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_new_pass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPass1 = s.toString().trim();
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_new_pass2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPass2 = s.toString().trim();
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the UI thread; when it returns false nothing else happens and the screen
                // stays open.
                boolean changeflag = accountManager.changeKeyPass(oldPass,newPass1);
                if (changeflag) {
                    /**
                     *
                     * 判断是不是首次设置，是的话就直接登录
                     * */
                    if (accountManager.getAccountInfo().getType() == AccountInfo.TYPE_UNINIT) {
                        MailUIManager.changeAccount(accountManager.getAccountInfo().getMailbox());
                        LogUtil.i("-------getAccounts----- " + MailUIManager.getAccounts().size());
                        // The add broadcast is sent only when other accounts exist; the key view
                        // is closed by broadcast either way.
                        if (MailUIManager.getAccounts().size() > 1) {
                            LocalBroadcastUtil.sendAccountAddBroadcast();
                        }
                        LocalBroadcastUtil.sendCloseKeyView();
                    }
                    finish();
                }
            }
        });
    }

    private void check(){
        boolean flag = true;
        // Example: old "a", new "b" and " b " trim to matching values, so save is enabled; "b" and
        // "c" keep it disabled.
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass1) || TextUtils.isEmpty(newPass2)) {
            flag = false;
        } else {
            if (!newPass1.equals(newPass2)) {
                flag = false;
            }
        }
        tv_save.setEnabled(flag);
    }

    @Override
    public void onBackPressed() {
        // During first-time setup, back asks before leaving, because leaving cancels the login by
        // deleting the account.
        if (accountManager.getAccountInfo().getType() == AccountInfo.TYPE_UNINIT) {
            List<String> datas = new ArrayList<>();
            datas.add(getResources().getString(R.string.mailui_cancel_login));
            new ActionDialog.Build(this).setDatas(datas).setDeleteAction(true).setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int which, String value) {
                    // The list holds one entry, so index 0 is the cancel-login item; dismissing
                    // the dialog leaves the account and screen as they were.
                    if (which == 0) {
                        MailUIManager.deleteAccount(accountManager.getAccountInfo().getMailbox());
                        finish();
                    }
                }
            }).build().show(findViewById(R.id.main));
        } else {
            super.onBackPressed();
        }
    }
}
