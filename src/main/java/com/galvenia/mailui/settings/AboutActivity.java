/*
 * Shows the about layout and fills its version view with the installed package's versionName.
 */
package com.galvenia.mailui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;

/**
 * About screen: the layout shows the app, the code fills in its version name.
 */
public class AboutActivity extends BaseTopbarActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_about);
        TextView tv_version = findViewById(R.id.tv_version);
        try {
            // Flags 0 is enough because only versionName is read; on NameNotFoundException the
            // view keeps whatever text the layout gave it.
            tv_version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
