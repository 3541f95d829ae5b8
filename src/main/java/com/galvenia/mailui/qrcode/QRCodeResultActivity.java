/*
 * Starts an external scanner once, when the activity is first created. A successful scan sends the
 * scanned text, the selected account's mailbox and the server config's isKeyPart flag to
 * MailLibManager.doAuthAction. The listener's success or failure sets the result text through
 * showResult. A cancelled scan or missing data closes the screen, and a device without a scanner
 * app gets a message instead.
 */
package com.galvenia.mailui.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;

/**
 * Scan-to-sign-in: asks a scanner app for a QR code, hands the scanned challenge of the
 * selected account to MailLibManager.doAuthAction and shows how it went.
 */
public class QRCodeResultActivity extends BaseTopbarActivity {
    // the common scanner-app intent; the scanned text comes back in SCAN_RESULT
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    private TextView tv_result;

    public static Intent getIntent(Context context) {
        return new Intent(context, QRCodeResultActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_qrcode_result);
        tv_result = findViewById(R.id.tv_result);
        // A recreated activity, for example after rotation, has already launched the scanner, so
        // it is not started again.
        if (savedInstanceState == null) {
            try {
                // startActivityForResult throws ActivityNotFoundException when no installed app
                // handles the scan action.
                startActivityForResult(new Intent(ACTION_SCAN), 1);
            } catch (ActivityNotFoundException e) {
                tv_result.setText(R.string.mailui_qrcode_no_scanner);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // nothing scanned: leave
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        AccountManager accountManager = MailUIManager.getSelectedAccountManager();
        // The scanned text is passed on unchanged; checking its format is left to doAuthAction.
        MailLibManager.doAuthAction(accountManager.getAccountInfo().getMailbox(), data.getStringExtra(EXTRA_SCAN_RESULT),
                accountManager.getMailServerConfig().isKeyPart(), new MailOperationListener() {
                    @Override
                    public void onSuccess() {
                        showResult(R.string.mailui_qrcode_auth_success);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        showResult(R.string.mailui_qrcode_auth_fail);
                    }
                });
    }

    // doAuthAction answers on a pool thread
    private void showResult(final int resId) {
        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise, so a caller on either thread may use this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_result.setText(resId);
            }
        });
    }
}
