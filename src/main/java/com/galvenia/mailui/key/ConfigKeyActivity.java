/*
 * Edits one mailbox's key server settings on two tabs: the left tab holds an IBC server and port,
 * and the right tab holds an Exchange server with SSL and HTTP ports plus an optional default IBC
 * server. Each text field's watcher writes its trimmed value straight into the shared keyConfig
 * and then calls check(), which enables Save only when the visible tab has its required values.
 * Save records which tab is showing, hands the config to the AccountManager, asks it to apply the
 * security engine change, and closes the screen.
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
import com.galvenia.maillibrary.model.entity.KeyConfig;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.suke.widget.SwitchButton;

public class ConfigKeyActivity extends BaseTopbarActivity {

    /**
     * Intent extra key that carries the mailbox address from getIntent(Context, String) to
     * onCreate.
     */
    private static final String KEY_MAILBOX = "mailbox";

    private AccountManager accountManager;
    private TextView tv_save;
    private TextView tv_tab_left;
    private TextView tv_tab_right;
    private View layout_set_exchange_server;
    private View layout_set_ibc_server;
    private EditText et_ibc_server;
    private EditText et_ibc_port;
    private EditText et_exchange_server;
    private EditText et_ssl_port;
    private EditText et_http_port;
    private SwitchButton sb_default_ibc;
    private EditText et_default_ibc_server;
    private EditText et_default_ibc_port;

    /**
     * True while the IBC tab is shown, false for the Exchange tab; check() and Save both read it.
     */
    private boolean showLeft = true;

    /**
     * Watchers change this instance in place, and Save passes the same instance back to the
     * account manager.
     */
    private KeyConfig keyConfig;

    /**
     * Static factory for starting this screen; the no-argument getIntent() used in onCreate is the
     * Activity method that returns the launching intent.
     */
    public static Intent getIntent(Context context, String mailbox){
        Intent intent = new Intent(context,ConfigKeyActivity.class);
        intent.putExtra(KEY_MAILBOX,mailbox);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_config_key);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_tab_left = (TextView) findViewById(R.id.tv_tab_left);
        tv_tab_right = (TextView) findViewById(R.id.tv_tab_right);
        layout_set_exchange_server = findViewById(R.id.layout_set_exchange_server);
        layout_set_ibc_server = findViewById(R.id.layout_set_ibc_server);
        et_ibc_server = (EditText) findViewById(R.id.et_ibc_server);
        et_ibc_port = (EditText) findViewById(R.id.et_ibc_port);
        et_exchange_server = (EditText) findViewById(R.id.et_exchange_server);
        et_ssl_port = (EditText) findViewById(R.id.et_ssl_port);
        et_http_port = (EditText) findViewById(R.id.et_http_port);
        sb_default_ibc = (SwitchButton) findViewById(R.id.sb_default_ibc);
        et_default_ibc_server = (EditText) findViewById(R.id.et_default_ibc_server);
        et_default_ibc_port = (EditText) findViewById(R.id.et_default_ibc_port);

        tv_tab_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the re-layout and re-check when the tab is already selected.
                if (showLeft == false){
                    showLeft(true);
                }
            }
        });
        tv_tab_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showLeft){
                    showLeft(false);
                }
            }
        });

        et_ibc_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs when a setText call in initData changes the text, not only when the user
                // types, so keyConfig must be assigned before initData runs.
                keyConfig.setIbc_server(s.toString().trim());
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_ibc_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or blank field falls back to 443 rather than 0. For example, clearing
                // the port keeps Save enabled as long as the server is filled in, because check()
                // only rejects a port of 0.
                if (!s.toString().trim().equals("")){
                    keyConfig.setIbc_port(Integer.parseInt(s.toString().trim()));
                } else {
                    keyConfig.setIbc_port(443);
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_exchange_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyConfig.setX_exchange_server(s.toString().trim());
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_ssl_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().equals("")){
                    keyConfig.setSsl_port(Integer.parseInt(s.toString().trim()));
                } else {
                    // Same fallback as the IBC port: an empty SSL field is stored as 443.
                    keyConfig.setSsl_port(443);
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_http_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().equals("")){
                    keyConfig.setHttp_port(Integer.parseInt(s.toString().trim()));
                } else {
                    // An empty HTTP field is also stored as 443, not 0, so only a typed 0 fails
                    // check().
                    keyConfig.setHttp_port(443);
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_default_ibc_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyConfig.setDefault_ibc_server(s.toString().trim());
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_default_ibc_port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().equals("")){
                    keyConfig.setDefault_ibc_port(Integer.parseInt(s.toString().trim()));
                } else {
                    // Clearing this field, including the clear done by the switch listener, stores
                    // 443 here.
                    keyConfig.setDefault_ibc_port(443);
                }
                check();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The default IBC fields start disabled and stay that way until the switch is turned on.
        et_default_ibc_server.setEnabled(false);
        et_default_ibc_port.setEnabled(false);
        sb_default_ibc.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    et_default_ibc_server.setEnabled(true);
                    et_default_ibc_port.setEnabled(true);
                } else {
                    et_default_ibc_server.setEnabled(false);
                    et_default_ibc_port.setEnabled(false);
                    // These setText("") calls fire the watchers, which store an empty default
                    // server and port 443. An empty server is what initData later reads as "switch
                    // off".
                    et_default_ibc_server.setText("");
                    et_default_ibc_port.setText("");
                }
                check();
            }
        });

        // Save starts disabled; check() decides its state once data is loaded.
        tv_save.setEnabled(false);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Exchange tab is the right one, so useExchange is true exactly when the left
                // tab is not showing.
                keyConfig.setUseExchange(!showLeft);
                accountManager.setKeyConfig(keyConfig);
                accountManager.changeSecurityEngineConfig();
                finish();
            }
        });

        // accountManager and keyConfig are assigned after every listener is registered but before
        // initData. The watchers only fire once text is set, so they find keyConfig ready.
        accountManager = MailUIManager.getAccountManager(getIntent().getStringExtra(KEY_MAILBOX));
        keyConfig = accountManager.getKeyConfig();
        initData();
    }

    /**
     * Fills the form from keyConfig. Each setText fires its watcher, which writes the same value
     * back and re-runs check(), before the tab is chosen from useExchange.
     */
    private void initData() {
        et_ibc_server.setText(keyConfig.getIbc_server());
        // Appending "" turns the int port into text, and the watcher parses it back to the same
        // number.
        et_ibc_port.setText(keyConfig.getIbc_port() + "");
        // Puts the cursor at the end of the loaded server name.
        et_ibc_server.setSelection(keyConfig.getIbc_server().length());
        et_exchange_server.setText(keyConfig.getX_exchange_server());
        et_ssl_port.setText(keyConfig.getSsl_port() + "");
        et_http_port.setText(keyConfig.getHttp_port() + "");
        // A non-empty saved default IBC server means the option was in use, so the switch is
        // turned on and its fields are filled.
        if (!TextUtils.isEmpty(keyConfig.getDefault_ibc_server())){
            sb_default_ibc.setChecked(true);
            et_default_ibc_server.setText(keyConfig.getDefault_ibc_server());
            et_default_ibc_port.setText(keyConfig.getDefault_ibc_port() + "");
        } else {
            sb_default_ibc.setChecked(false);
        }
        // The IBC tab is shown unless the saved config says to use Exchange. Calling showLeft here
        // also runs check() for the chosen tab.
        if (keyConfig.isUseExchange() == false){
            showLeft(true);
        } else {
            showLeft(false);
        }
    }

    /**
     * Sets the tab flag, the selected state of both tab labels and which settings layout is
     * visible. It ends with check() because the required fields differ between tabs.
     */
    private void showLeft(boolean flag){
        if (flag){
            showLeft = true;
            tv_tab_left.setSelected(true);
            tv_tab_right.setSelected(false);
            layout_set_exchange_server.setVisibility(View.GONE);
            layout_set_ibc_server.setVisibility(View.VISIBLE);
        } else {
            showLeft = false;
            tv_tab_left.setSelected(false);
            tv_tab_right.setSelected(true);
            layout_set_ibc_server.setVisibility(View.GONE);
            layout_set_exchange_server.setVisibility(View.VISIBLE);
        }
        check();
    }

    /**
     * Disables Save first and then re-enables it only if every rule for the visible tab passes, so
     * each call recomputes the state from scratch.
     */
    private void check(){
        tv_save.setEnabled(false);
        if (showLeft){
            // On the IBC tab, Save needs a non-empty server and a port other than 0.
            if (!TextUtils.isEmpty(keyConfig.getIbc_server())
                    && keyConfig.getIbc_port()!=0){
                tv_save.setEnabled(true);
            }
        } else {
            // On the Exchange tab, Save needs a non-empty server and non-zero SSL and HTTP ports.
            if (!TextUtils.isEmpty(keyConfig.getX_exchange_server())
            && keyConfig.getSsl_port()!=0
            && keyConfig.getHttp_port()!=0){
                // With the default IBC switch on, its server must also be non-empty and its port
                // non-zero. For example, switching it on while its fields are blank keeps Save
                // disabled until a server is typed, because the blank port is already stored as
                // 443.
                if (sb_default_ibc.isChecked()){
                    if (!TextUtils.isEmpty(keyConfig.getDefault_ibc_server())
                    && keyConfig.getDefault_ibc_port()!=0){
                        tv_save.setEnabled(true);
                    }
                } else {
                    tv_save.setEnabled(true);
                }
            }
        }
    }
}
