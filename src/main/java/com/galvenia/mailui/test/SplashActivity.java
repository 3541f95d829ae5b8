package com.galvenia.mailui.test;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.mailui.MailUIManager;

/**
 * The launcher: MailUIManager.openUI picks the gesture check, the add-account, key or main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MailUIManager.openUI(this);
        finish();
    }
}
