/*
 * Settings screen that turns the gesture lock on or off and opens pattern changes, with the enable
 * flag and stored pattern kept in AppSpUtil. Turning the switch on with no stored pattern shows a
 * dialog that leads to GestureActivity in set mode, and turning it off opens GestureActivity to
 * verify the pattern first. Because those steps finish in another screen, onResume re-reads the
 * stored flag and syncs the switch and the change-pattern row to it.
 */
package com.galvenia.mailui.applock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.dialog.SimpleDialogClickListener;
import com.galvenia.mailui.widget.dialog.TipsDialog;
import com.suke.widget.SwitchButton;

public class ApplockActivity extends BaseTopbarActivity {

    private View ll_change_gesture;
    private SwitchButton sb_gesture;

    /**
     * Builds the explicit intent other screens use to open this settings page.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ApplockActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_applock);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mailui_settings_protect);
        ll_change_gesture = findViewById(R.id.ll_change_gesture);
        sb_gesture = (SwitchButton) findViewById(R.id.sb_gesture);
        ll_change_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-pattern row acts only while the lock is enabled; otherwise a toast
                // asks the user to turn the lock on first.
                if (AppSpUtil.getInstance(ApplockActivity.this).getApplockGestureEnable()) {
                    Intent intent = GestureActivity.getResetIntent(ApplockActivity.this);
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(getResources().getString(R.string.mailui_toast_need_open_lock));
                }
            }
        });
        setChangeListener();
    }

    private void setChangeListener() {
        sb_gesture.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // An empty stored pattern means none has been set yet, so one must be drawn
                    // before the lock can be enabled.
                    if (AppSpUtil.getInstance(ApplockActivity.this).getKeyApplockGesturePass().equals("")) {
                        initTipsDialog();
                        tipsDialog.show();
                    } else {
                        // With a pattern already stored, enabling only flips the persisted flag
                        // and needs no new drawing.
                        AppSpUtil.getInstance(ApplockActivity.this).setApplockGestureEnable(true);
                    }
                } else {
                    // Turning off is not saved here; GestureActivity checks the current pattern
                    // first, and the switch state is refreshed from storage in onResume when the
                    // user returns.
                    Intent intent = GestureActivity.getCheckCloseIntent(ApplockActivity.this);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, so the switch matches whatever GestureActivity saved, for example
        // staying on if the close check was abandoned.
        setStatus();
    }

    private void setStatus() {
        if (AppSpUtil.getInstance(this).getApplockGestureEnable()) {
            sb_gesture.setChecked(true);
            ll_change_gesture.setVisibility(View.VISIBLE);
        } else {
            sb_gesture.setChecked(false);
            ll_change_gesture.setVisibility(View.GONE);
        }
    }

    private TipsDialog tipsDialog;

    private void initTipsDialog() {
        // A fresh dialog is built each time the switch is turned on without a pattern; it is not
        // cancelable, so the user must pick a button. The left button reverts the switch because
        // nothing was enabled, and the right button opens pattern setup.
        tipsDialog = new TipsDialog.Build(this)
                .setContent(getResources().getString(R.string.mailui_dialog_content_set_lock))
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onLeftButtonClick(Dialog dialog) {
                        super.onLeftButtonClick(dialog);
                        sb_gesture.setChecked(false);
                    }

                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                        Intent intent = GestureActivity.getSetIntent(ApplockActivity.this);
                        startActivity(intent);
                    }
                }).setCancelable(false).build();
    }
}
