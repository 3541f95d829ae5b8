/*
 * Settings screen with an update-time row and a contact-first switch. Tapping the row opens
 * UpdateTimeSettingsActivity, and the label beside it is refreshed from UpdateTimeUtil in
 * onResume. The switch takes its state from AppSpUtil and writes each toggle straight back, so the
 * screen has no separate save step.
 */
package com.galvenia.mailui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.mailui.util.UpdateTimeUtil;
import com.suke.widget.SwitchButton;

public class OtherSettingsActivity extends BaseTopbarActivity {

    private View ll_update_time;
    private TextView tv_update_time;
    private SwitchButton sb_contact_first;

    public static Intent getIntent(Context context) {
        return new Intent(context, OtherSettingsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_other_settings);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mailui_settings_other);
        ll_update_time = findViewById(R.id.ll_update_time);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        sb_contact_first = (SwitchButton) findViewById(R.id.sb_contact_first);

        ll_update_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UpdateTimeSettingsActivity.getIntent(OtherSettingsActivity.this));
            }
        });

        // The stored value is applied before the listener is attached, so loading it does not
        // trigger a write back to AppSpUtil.
        sb_contact_first.setChecked(AppSpUtil.getInstance(this).getContactFirst());
        sb_contact_first.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                AppSpUtil.getInstance(OtherSettingsActivity.this).setContactFirst(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, not in onCreate, so the label shows the level picked in
        // UpdateTimeSettingsActivity as soon as this screen is back in front.
        tv_update_time.setText(UpdateTimeUtil.getLevelText());
    }
}
