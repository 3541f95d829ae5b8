/*
 * Runs the second-factor step for adding or first logging into a mail account: it masks the mobile
 * number passed in, asks the account manager to send an SMS code, then downloads a key with that
 * code and the stored password, and logs the account in when the download returns 1. Network calls
 * run on the CachedThreadPoolUtils pool. Results come back to the UI thread through runOnUiThread
 * or through the handler, which hides the loading dialog and toasts any error text. onCreate picks
 * the account manager and its AccountInfo, and every later step reads them. Leaving through the
 * back view deletes the account.
 */
package com.galvenia.mailui.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galvenia.maillibrary.listener.DefaultLoginListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.SmsTimeUtils;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.widget.ClearEditText;
import com.galvenia.mailui.widget.LoadingButton;
import com.galvenia.mailui.widget.dialog.LoadingDialog;

public class AuthFactorActivity extends BaseTopbarActivity {

    private static final String KEY_MAIL_MOBILE = "mail_mobile";
    private static final String KEY_MAILBOX = "mail_mailbox";
    /**
     * A null or empty mailbox makes onCreate use the selected account manager instead of looking
     * one up by mailbox.
     */
    public static Intent startAuthIntent(Context context,String mailbox,String mobile){
        Intent intent = new Intent(context,AuthFactorActivity.class);
        intent.putExtra(KEY_MAIL_MOBILE,mobile);
        intent.putExtra(KEY_MAILBOX,mailbox);
        return intent;
    }

    /**
     * 加载对话框
     */
    private  LoadingDialog loadingDialog;
    private ClearEditText mobileText;
    private ClearEditText codeText;
    private LoadingButton codeButton;

    private AccountManager accountManager;
    private AccountInfo accountInfo;
    private String currentMobile;


    /**
     * The only message type: obj holds error text, and an empty string just hides the loading
     * dialog without a toast.
     */
    private static final int Show_Error_Handler = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Show_Error_Handler) {
                loadingDialog.hide();
                String errorText = (String) msg.obj;
                if (!TextUtils.isEmpty(errorText)) {
                    ToastUtils.showLongToastSafe(errorText);
                }
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_auth_factor);
        loadingDialog = new LoadingDialog(AuthFactorActivity.this);
        mobileText = findViewById(R.id.et_auth_mobile);
        codeText = (ClearEditText) findViewById(R.id.et_auth_mobile_code);
        codeButton = (LoadingButton) findViewById(R.id.code_button);
        codeButton.setActionName(getBaseContext().getString(R.string.mailui_send_code));

        View backView = findViewById(R.id.iv_back);
        String mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**账号添加后需要手动登录，此时先删除*/
                MailUIManager.deleteAccount(mailbox);
                finish();
            }
        });

        // 如果mailbox为空，意味着首次登录，从内存中获取。如果mailbox不为空，则是登录到第二个账户
        if (TextUtils.isEmpty(mailbox)) {
            accountManager = MailUIManager.getSelectedAccountManager();
        } else {
            accountManager = MailUIManager.getAccountManager(mailbox);
        }
        // Read once; the password and mailbox used by every later request come from this object.
        accountInfo = accountManager.getAccountInfo();
        currentMobile = getIntent().getStringExtra(KEY_MAIL_MOBILE);
        String mobile = currentMobile;
        if (!TextUtils.isEmpty(mobile)) {
            // 隐藏手机号第4到7位
            int mobileSize = mobile.length();
            // Keeps the first three characters and everything from index 7 on, so 12345678901 is
            // shown as 123****8901.
            String mobileStr = mobile.substring(0, 3) + "****" + mobile.substring(7, mobileSize);
            mobileText.setText(mobileStr);
        }
        /**
         * 发送短信事件
         */
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        /**
         *下载key
         */
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPrivateKey();
            }
        });
        // Starts the resend countdown on the code button as soon as the screen opens, the same
        // call sendCode makes after a successful request.
        SmsTimeUtils.startCountdown(getBaseContext(),codeButton);
    }

    /**
     * 请求发送验证码，成功后开始倒计时
     */
    private void sendCode(){
        loadingDialog.show();
        // getVerifyCode runs off the UI thread, and its result is handed back with runOnUiThread
        // before any view is touched.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String pwd = accountInfo.getPassword();
                String error = accountManager.getVerifyCode(accountInfo.getMailbox(), pwd);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        // A null or empty string from getVerifyCode counts as success and restarts
                        // the countdown; any other string is the error shown to the user.
                        if (TextUtils.isEmpty(error)) {
                            SmsTimeUtils.startCountdown(getBaseContext(),codeButton);
                        } else {
                            ToastUtils.showLongToastSafe(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载人证合一的private key
     */
    private void downloadPrivateKey(){
        final String code = codeText.getText().toString();
        // An empty code never reaches the network; it posts the "code is empty" string resource
        // through the handler instead.
        if (!TextUtils.isEmpty(code)) {
            loadingDialog.show();
            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String pwd = accountInfo.getPassword();
                    try {
                        // Only status 1 goes on to login; any other status posts an empty error,
                        // so the dialog is hidden with no message, and a thrown exception posts
                        // its message.
                        int status = accountManager.downloadKeyWithCode(pwd, code);
                        if (status == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Login starts with the loading dialog still showing; each
                                    // callback in doLoginAction hides it.
                                    doLoginAction();
                                }
                            });
                        }
                        else{
                            Message msg = handler.obtainMessage(Show_Error_Handler, "");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                        Message msg = handler.obtainMessage(Show_Error_Handler, e.getMessage());
                        handler.sendMessage(msg);
                    }
                }
            });

        } else {
            Message msg = handler.obtainMessage(Show_Error_Handler, getResources().getText(R.string.mailui_send_code_isnull));
            handler.sendMessage(msg);
        }
    }

    private void doLoginAction(){
        // Logs in with the stored mailbox and password and the manager's server config; every
        // callback switches back to the UI thread before touching views.
        MailUIManager.loginNewAccount(accountInfo.getMailbox(), accountInfo.getPassword(), false, accountManager.getMailServerConfig(), new DefaultLoginListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 账号配置信息设置完毕，进行下一步操作
                        loadingDialog.hide();
                        LogUtil.i("-------getAccounts----- " + MailUIManager.getAccounts().size());
                        // More than one account means this one joins others, so the login and
                        // config screens are closed by broadcast and an account change is
                        // announced; with only this account the app goes straight to the main
                        // screen. This screen finishes in both cases.
                        if(MailUIManager.getAccounts().size() > 1){
                            // 已有账户账户，需要刷新主界面
                            LocalBroadcastUtil.sendCloseLoginView();
                            LocalBroadcastUtil.sendCloseConfigView();
                            LocalBroadcastUtil.sendAccountChangeBroadcast();
                        }else{
                            UiUtil.transferToMain(AuthFactorActivity.this);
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
                        // 密钥验证失败，等待动态密码进行验证
                        loadingDialog.hide();
                        // The key download screen is opened for this mailbox while this screen
                        // stays open underneath.
                        startActivity(KeyActivity.getDownloadIntent(AuthFactorActivity.this, accountInfo.getMailbox()));
                    }
                });

            }

            @Override
            public void onNoConfig() {
                // Only the dialog is hidden here, so the user stays on this screen with no
                // message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 无此账号的服务配置信息，需要用户手动配置
                        loadingDialog.hide();
                    }
                });


            }

            @Override
            public void onFail(int errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 登录故障
                        loadingDialog.hide();
                        // The error code is turned into a user-facing message with ErrorCodeUtil.
                        ToastUtils.showLongToast(ErrorCodeUtil.getErrorString(AuthFactorActivity.this, errCode));
                    }
                });

            }
        });
    }
}
