package com.galvenia.mailui.test;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.galvenia.mailui.MailUIManager;

public class MailApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // A debuggable build runs in test mode (debug logs and the test rows of the settings).
        MailUIManager.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
