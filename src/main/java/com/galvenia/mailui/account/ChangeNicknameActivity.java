/*
 * Screen for editing an account's nickname. It edits the account passed by address, or the
 * selected account when none is given. The text box is prefilled with the saved nickname, and save
 * writes the trimmed text back through that account's manager.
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

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;

public class ChangeNicknameActivity extends BaseTopbarActivity {

    private EditText et_content;
    private TextView tv_save;

    private AccountManager accountManager;

    private static final String KEY_MAILBOX = "mailbox";

    /**
     * A null or empty `mailbox` makes `onCreate` fall back to the currently selected account.
     */
    public static Intent getIntent(Context context, String mailbox) {
        Intent intent = new Intent(context, ChangeNicknameActivity.class);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_change_nickname);

        String mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        if (TextUtils.isEmpty(mailbox)) {
            accountManager = MailUIManager.getSelectedAccountManager();
        } else {
            accountManager = MailUIManager.getAccountManager(mailbox);
        }

        final AccountInfo accountInfo = accountManager.getAccountInfo();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_save = findViewById(R.id.tv_save);
        et_content = findViewById(R.id.et_content);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before saving, while the watcher enables save on the untrimmed text, so
                // all-space input saves an empty nickname.
                String nickName = et_content.getText().toString().trim();
                accountInfo.setNickName(nickName);
                accountManager.updateAccountInfo(accountInfo);
                finish();
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Save is allowed only while the box holds at least one character.
                if (str.isEmpty()) {
                    tv_save.setEnabled(false);
                } else {
                    tv_save.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Setting the text here fires the watcher above, so the save button's enabled state starts
        // out matching the existing nickname; the cursor is then put at the end.
        et_content.setText(accountInfo.getNickName());
        et_content.setSelection(accountInfo.getNickName().length());
    }
}
