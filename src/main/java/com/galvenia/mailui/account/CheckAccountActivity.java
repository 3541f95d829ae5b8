/*
 * A gate screen that asks for the password of the selected account before the mail UI opens. It
 * compares the trimmed input with the stored password. On a match it clears the saved lock
 * pattern, opens the main UI by one of two routes chosen by the intent extra, and closes. The
 * top-bar back icon is hidden and the system back key is ignored, so leaving this screen needs the
 * password.
 */
package com.galvenia.mailui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.applock.LockPatternUtils;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.test.MainActivity;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.LoadingButton;

public class CheckAccountActivity extends BaseTopbarActivity {

    /**
     * Boolean extra: getToMainIntent sets it, and onCreate reads it to choose where a successful
     * check leads.
     */
    private static final String KEY_TOMAIN = "tomain";

    private TextView tv_mailbox;
    private EditText et_password;
    private LoadingButton loadingbuttton;
    private ImageView iv_eye;
    private AccountManager accountManager;
    private boolean toMain = false;
    private AccountInfo accountInfo;

    public static Intent getIntent(Context context) {
        return new Intent(context, CheckAccountActivity.class);
    }

    public static Intent getToMainIntent(Context context) {
        Intent intent = new Intent(context, CheckAccountActivity.class);
        intent.putExtra(KEY_TOMAIN, true);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_check_account);

        // Defaults to false, so intents built with getIntent open MainActivity after a successful
        // check.
        toMain = getIntent().getBooleanExtra(KEY_TOMAIN, false);

        tv_mailbox = findViewById(R.id.tv_mailbox);
        et_password = findViewById(R.id.et_password);
        loadingbuttton = findViewById(R.id.loadingbuttton);
        iv_eye = findViewById(R.id.iv_eye);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.mailui_check_account);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between masked and plain display and keeps the cursor at the trimmed
                // length, so for "pw  " it lands after "pw" and not after the trailing spaces.
                if (iv_eye.isSelected()) {
                    iv_eye.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                } else {
                    iv_eye.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                }
            }
        });

        // The password is checked against the account currently selected in MailUIManager, not one
        // passed in the intent.
        accountManager = MailUIManager.getSelectedAccountManager();
        accountInfo = accountManager.getAccountInfo();
        tv_mailbox.setText(accountInfo.getMailbox());

        loadingbuttton.setActionName(getResources().getString(R.string.mailui_login));
        loadingbuttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the input is trimmed: an entry of "secret " matches a stored "secret".
                if (et_password.getText().toString().trim().equals(accountInfo.getPassword())) {
                    // The lock pattern is cleared before navigation, once the password has been
                    // confirmed.
                    LockPatternUtils.clearLockPattern();
                    // With the extra set, the main UI opens through MailUIManager.openUIUnCheck;
                    // otherwise MainActivity is started directly.
                    if (toMain) {
                        MailUIManager.openUIUnCheck(CheckAccountActivity.this);
                    } else {
                        startActivity(MainActivity.getIntent(CheckAccountActivity.this));
                    }
                    finish();
                } else {
                    ToastUtils.showShortToast(R.string.mailui_password_error);
                }
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The login action is enabled only while the input holds something other than
                // whitespace.
                if (charSequence.toString().trim().length() == 0) {
                    loadingbuttton.setActionEnabled(false);
                } else {
                    loadingbuttton.setActionEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Starts disabled because the watcher fires only on edits and the field begins empty.
        loadingbuttton.setActionEnabled(false);
    }

    /**
     * Left empty so the back key does nothing and the screen cannot be dismissed without the
     * password.
     */
    @Override
    public void onBackPressed() {

    }
}
