package com.galvenia.mailui.test;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.galvenia.mailui.MailUIManager;
import com.zhy.autolayout.config.AutoLayoutConifg;

public class MailApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the design size that AutoUtils scales from, read from the manifest
        AutoLayoutConifg.getInstance().init(this);
        // A debuggable build runs in test mode (debug logs and the test rows of the settings).
        MailUIManager.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
