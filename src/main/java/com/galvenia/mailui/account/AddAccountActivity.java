/*
 * Screen for signing in a new mail account. Address and password edits keep the fields `mailbox`
 * and `password` current, and `check` enables the login button only for a valid address with a
 * non-empty password. In normal mode a filter under the address box suggests full addresses built
 * from the server-config suffixes. In special mode the user types only the local part, and a fixed
 * suffix is shown and appended. The login callbacks hand off to the key-download, server-config or
 * factor-auth screens. `onActivityResult` finishes those flows by moving to the main screen or by
 * retrying the login.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.listener.DefaultLoginListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.ChannelUtil;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.key.AuthFactorActivity;
import com.galvenia.mailui.key.KeyActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.util.ValidateUtil;
import com.galvenia.mailui.widget.LoadingButton;
import com.galvenia.mailui.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AddAccountActivity extends BaseTopbarActivity {
    /**
     * Intent extra key for special mode; `getIntent(Context)` leaves it unset, which `onCreate`
     * reads as false.
     */
    private static final String KEY_SPECIAL = "special";
    private EditText et_mailbox;
    private View v_mailbox;
    private EditText et_password;
    private View v_password;
    private View tv_config;
    private TextView tv_special_suffix;
    private ImageView iv_eye;
    private ListView listview;
    private LoadingButton loadingbuttton;
    private LoadingDialog loadingDialog;

    private MailBoxAdapter mailBoxAdapter;
    private List<MailServerConfig> mailServerConfigs;
    /**
     * Full address as sent to login and to the other screens; in special mode it already includes
     * `ChannelUtil.SPECIAL_MAIL_SUFFIX`.
     */
    private String mailbox = "";
    private String password = "";
    private static final int REQUEST_CODE_CONFIGSERVER = 9098;
    private static final int REQUEST_CODE_DOWNLOAD_KEY = 9099;
    private AccountManager accountManager;
    private boolean isSpecial = false;

    public static Intent getIntent(Context context, boolean isSpecial) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(KEY_SPECIAL, isSpecial);
        return intent;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, AddAccountActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_add_account);
        // Registered before any view setup and unregistered in `onDestroy`, so the close-login
        // broadcast can end this screen while it exists.
        LocalBroadcastUtil.registerLoginCloseBroadcast(this, broadcastReceiver);
        isSpecial = getIntent().getBooleanExtra(KEY_SPECIAL, false);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.mailui_title_add_account);

        et_mailbox = findViewById(R.id.et_mailbox);
        v_mailbox = findViewById(R.id.v_mailbox);

        et_password = findViewById(R.id.et_password);
        v_password = findViewById(R.id.v_password);

        tv_special_suffix = findViewById(R.id.tv_special_suffix);

        tv_config = findViewById(R.id.tv_config);
        iv_eye = findViewById(R.id.iv_eye);
        listview = findViewById(R.id.listview);
        listview.setVisibility(View.GONE);
        iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected state means the password is visible: deselecting masks it again, and
                // selecting shows plain text.
                if (iv_eye.isSelected()) {
                    iv_eye.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the cursor to the end of the trimmed text after the transformation
                    // changes.
                    et_password.setSelection(et_password.getText().toString().trim().length());
                } else {
                    iv_eye.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().trim().length());
                }
            }
        });
        loadingbuttton = findViewById(R.id.loadingbuttton);
        loadingbuttton.setActionName(R.string.mailui_login);
        et_mailbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v_mailbox.setSelected(hasFocus);
                // The suggestion list is shown only while the address box has focus, and never in
                // special mode.
                if (!isSpecial) {
                    listview.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v_password.setSelected(hasFocus);
            }
        });
        et_mailbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt from the raw text on every change, so the suffix is appended once rather
                // than accumulating. For example, typing "jo" in special mode gives "jo" plus the
                // special suffix.
                mailbox = s.toString();
                if (!isSpecial) {
                    // Each keystroke gets a fresh filter from `getFilter`. This depends on
                    // `mailBoxAdapter`, which is created later in `onCreate`, before any user
                    // input can arrive.
                    mailBoxAdapter.getFilter().filter(s);
                } else {
                    mailbox += ChannelUtil.SPECIAL_MAIL_SUFFIX;
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadingbuttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an address already signed in before any network login starts.
                if (MailUIManager.checkAccountExists(mailbox)) {
                    ToastUtils.showLongToast(R.string.mailui_tips_account_exists);
                    return;
                }
                login();
            }
        });
        tv_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current address and password so the config screen can prefill them. A
                // RESULT_OK from it is handled in `onActivityResult`.
                startActivityForResult(ConfigServerActivity.getIntent(AddAccountActivity.this, mailbox, password), REQUEST_CODE_CONFIGSERVER);
            }
        });
        // The button starts disabled until `check` sees valid input.
        setButtonEnable(false);
        // The config list is read once here. The suggestion filter scans it in this order, so the
        // order affects which suffixes are suggested.
        mailServerConfigs = MailUIManager.getMailServerConfigList();
        mailBoxAdapter = new MailBoxAdapter();
        listview.setAdapter(mailBoxAdapter);
        if (isSpecial) {
            // INVISIBLE rather than GONE keeps the link's space in the layout while hiding manual
            // server setup in special mode.
            tv_config.setVisibility(View.INVISIBLE);
            tv_special_suffix.setText(ChannelUtil.SPECIAL_MAIL_SUFFIX);
        } else {
            tv_special_suffix.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastUtil.unRegisterBroadcast(this, broadcastReceiver);
    }

    private void setButtonEnable(boolean enable) {
        loadingbuttton.setEnabled(enable);
        loadingbuttton.setActionEnabled(enable);
    }

    /**
     * Enables the button only when `mailbox` is non-empty, passes `ValidateUtil.isEmail`, and
     * `password` is non-empty. In special mode the check runs on the address with the suffix
     * appended.
     */
    private void check() {
        if (TextUtils.isEmpty(mailbox) || !ValidateUtil.isEmail(mailbox)
                || TextUtils.isEmpty(password)) {
            setButtonEnable(false);
        } else {
            setButtonEnable(true);
        }
    }

    /**
     * Each listener callback hops to the UI thread before touching views, because it may be called
     * off the main thread. Every outcome hides the loading dialog first.
     */
    private void login() {
        loadingDialog.show();
        MailUIManager.loginNewAccount(mailbox, password, new DefaultLoginListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        LogUtil.i("-------getAccounts----- " + MailUIManager.getAccounts().size());
                        // More than one account means this is an extra account, so open screens
                        // are told by broadcast. With only this account, the app moves to the main
                        // screen instead.
                        if (MailUIManager.getAccounts().size() > 1) {
                            LocalBroadcastUtil.sendAccountAddBroadcast();
                        } else {
                            UiUtil.transferToMain(AddAccountActivity.this);
                        }
                        finish();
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
                        loadingbuttton.stopLoading();
                        // The key is downloaded in `KeyActivity`. On RESULT_OK, `onActivityResult`
                        // checks the key status and either logs in again or deletes the account.
                        startActivityForResult(KeyActivity.getDownloadIntent(AddAccountActivity.this, mailbox), REQUEST_CODE_DOWNLOAD_KEY);
                    }
                });
            }

            @Override
            public void onNoConfig() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        loadingbuttton.stopLoading();
                        // 跳转到配置服务器页面
                        startActivityForResult(ConfigServerActivity.getIntent(AddAccountActivity.this, mailbox, password), REQUEST_CODE_CONFIGSERVER);
                    }
                });
            }

            @Override
            public void onFail(int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        ToastUtils.showLongToast(ErrorCodeUtil.getErrorString(AddAccountActivity.this, code));
                        loadingbuttton.stopLoading();
                    }
                });
            }

            @Override
            public void onFactorAuth(String factors) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        loadingbuttton.stopLoading();
                        // Started without a request code, so this screen gets no result back from
                        // factor auth. It can still be closed by the close-login broadcast.
                        startActivity(AuthFactorActivity.startAuthIntent(AddAccountActivity.this, mailbox, factors));
                    }
                });
            }
        });
    }

    /**
     * Finishes this screen when `ACTION_CLOSE_LOGIN_UI` arrives, for example when another screen
     * completes the sign-in.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcastUtil.ACTION_CLOSE_LOGIN_UI)) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("-------onActivityResult---- " + requestCode + " " + resultCode);
        // Results other than RESULT_OK are ignored for both requests.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CONFIGSERVER) {
                LogUtil.i("-------getAccounts----- " + MailUIManager.getAccounts().size());
                // After manual server config, a broadcast is sent only when other accounts exist,
                // but the main screen is opened in every case.
                if (MailUIManager.getAccounts().size() > 1) {
                    LocalBroadcastUtil.sendAccountAddBroadcast();
                }
                UiUtil.transferToMain(this);
                finish();
            } else if (requestCode == REQUEST_CODE_DOWNLOAD_KEY) {
                // Retries the login only if the key is now in normal state; otherwise the
                // half-added account for this address is removed.
                if (MailLibManager.getKeyStatus(mailbox) == AccountManager.KEY_STATUS_NORMAL) {
                    login();
                } else {
                    MailUIManager.deleteAccount(mailbox);
                }
            }
        }
    }

    /**
     * 输入框的搜索的listviewAdapter
     */
    private class MailBoxAdapter extends BaseAdapter implements Filterable {
        /**
         * Current suggestions, replaced wholesale on each `publishResults`; indexes into it back
         * `getItem`, `getView` and the row clicks.
         */
        private List<String> datas = new ArrayList<>();

        public MailBoxAdapter() {

        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row every time instead of reusing `convertView`.
            convertView = LayoutInflater.from(AddAccountActivity.this).inflate(R.layout.mailui_item_mailbox, null, false);
            TextView tv_mailbox = convertView.findViewById(R.id.tv_mailbox);
            tv_mailbox.setText(datas.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user = datas.get(position);
                    // Setting the text fires the address watcher, which updates `mailbox`,
                    // refilters and re-runs `check`. Focus then moves on to the password.
                    et_mailbox.setText(user);
                    et_password.requestFocus();
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new MyFilter();
        }

        private class MyFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Builds suggestions from the typed text. Without an "@", the text is paired with
                // every config suffix. With an "@", the part after it is matched against each
                // suffix in order.
                String realContent = constraint.toString();
                List<String> results = new ArrayList<>();
                if (!TextUtils.isEmpty(realContent)) {
                    int aIndex = realContent.indexOf("@");
                    if (aIndex != -1) {
                        String prefixContent = realContent.substring(0, aIndex + 1);
                        String suffixContent = realContent.substring(aIndex + 1, realContent.length());
                        for (MailServerConfig config : mailServerConfigs) {
                            if (config.getSuffix().equals(suffixContent)) {
                                break;
                            }
                            if (config.getSuffix().contains(suffixContent)) {
                                results.add(prefixContent + config.getSuffix());
                            }
                        }
                    } else {
                        for (MailServerConfig config : mailServerConfigs) {
                            results.add(realContent + "@" + config.getSuffix());
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // `performFiltering` always returns a list, so empty input clears the suggestions
                // rather than keeping stale ones.
                List<String> list = (List<String>) results.values;
                if (list != null) {
                    datas.clear();
                    datas.addAll(list);
                    notifyDataSetChanged();
                }
            }
        }
    }
}
