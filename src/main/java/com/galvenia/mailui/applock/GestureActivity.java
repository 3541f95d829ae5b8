/*
 * Draws and checks the app-lock gesture pattern on one screen whose mode comes from an intent
 * extra: setting a new pattern, changing it, checking it, checking it before the lock is turned
 * off, and checking it before the main mail UI opens. The static factories put the mode into the
 * intent, onCreate reads it, and init wires a LockPatternViewPattern listener that branches on the
 * current mode for each finished pattern. The mode field changes while the screen is in use, such
 * as set to set-again after a first drawing, or reset to set once the old pattern matches. Wrong
 * patterns go through checkError, which keeps a persisted error count and sends the user to
 * account checking at the limit.
 */
package com.galvenia.mailui.applock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.CheckAccountActivity;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.LockPatternView;
import com.galvenia.mailui.widget.dialog.SimpleDialogClickListener;
import com.galvenia.mailui.widget.dialog.TipsDialog;

import java.util.List;

public class GestureActivity extends BaseTopbarActivity {
    /**
     * TYPE_SET_AGAIN is never put in an intent; it is reached only from TYPE_SET after a first
     * valid drawing. The last two modes are public.
     */
    private static final int TYPE_SET = 1;
    private static final int TYPE_RESET = 2;
    private static final int TYPE_CHECK = 3;
    private static final int TYPE_SET_AGAIN = 4;
    public static final int TYPE_CLOSE_CHECK = 5;
    public static final  int TYPE_MAIN_CHECK = 6;

    private static final String KEY_TYPE = "type";

    /**
     * Current mode, first read from the intent extra and then reassigned by the pattern listener
     * as the flow moves on.
     */
    private int type;

    private LockPatternViewPattern lockPatternViewPattern;

    private TextView tv_tips;
    private LockPatternView lockview;
    /**
     * First drawing of a new pattern as a string, kept until the confirmation drawing is compared
     * with it.
     */
    private String pass1;
    private TextView tv_forgotpassword;
    public static Intent getSetIntent(Context context) {
        Intent intent = new Intent(context, GestureActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_SET);
        return intent;
    }

    public static Intent getCheckIntent(Context context) {
        Intent intent = new Intent(context, GestureActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_CHECK);
        return intent;
    }

    public static Intent getResetIntent(Context context) {
        Intent intent = new Intent(context, GestureActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_RESET);
        return intent;
    }

    public static Intent getCheckCloseIntent(Context context) {
        Intent intent = new Intent(context, GestureActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_CLOSE_CHECK);
        return intent;
    }

    public static Intent getMainCheckIntent(Context context) {
        Intent intent = new Intent(context, GestureActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_MAIN_CHECK);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_gesture);
        // A missing extra gives -1 and closes the screen; finish() does not return early, so the
        // rest of onCreate still runs with -1, which matches no mode branch.
        type = getIntent().getIntExtra(KEY_TYPE, -1);
        if (type == -1) {
            finish();
        }
        LogUtil.i("------GestureActivity------ " + type);
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (type == TYPE_SET) {
            title.setText(R.string.mailui_toast_set_getsture_pasword);
        } else if (type == TYPE_RESET) {
            title.setText(R.string.mailui_change_gesture_password);
        } else if (type == TYPE_CHECK || type == TYPE_CLOSE_CHECK || type == TYPE_MAIN_CHECK) {
            title.setText(R.string.mailui_check_gesture_password);
            findViewById(R.id.iv_back).setVisibility(View.GONE);
        }

        init();
    }

    private void init() {
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        lockview = (LockPatternView) findViewById(R.id.lockview);
        tv_forgotpassword = (TextView) findViewById(R.id.tv_forgotpassword);
        tv_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initForgotPasswordTipsDialog();
                forgotPasswordTipsDialog.show();
            }
        });
        // Wraps the view and reports each completed pattern to the listener set next.
        lockPatternViewPattern = new LockPatternViewPattern(lockview);
        lockPatternViewPattern.setPatternListener(new LockPatternViewPattern.onPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (type == TYPE_SET) {
                    // Fewer than 3 cells is rejected: the mode stays TYPE_SET and the drawing
                    // clears after 500 ms.
                    if (pattern.size() < 3) {
                        ToastUtils.showShortToast(R.string.mailui_toast_gesture_password_short);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                    } else {
                        // Keeps the first drawing and switches to confirmation mode; the view
                        // clears after 500 ms so the second drawing starts empty.
                        pass1 = LockPatternUtils.patternToString(pattern);
                        ToastUtils.showShortToast(R.string.mailui_toast_input_gesture_password_again);
                        tv_tips.setText(getResources().getString(R.string.mailui_toast_input_gesture_password_again));
                        type = TYPE_SET_AGAIN;
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                    }
                } else if (type == TYPE_SET_AGAIN) {
                    String pass2 = LockPatternUtils.patternToString(pattern);
                    // A matching confirmation saves the pattern, enables the lock and zeroes the
                    // error count before closing.
                    if (pass1.equals(pass2)) {
                        ToastUtils.showShortToast(R.string.mailui_toast_set_gesture_password_success);
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        LockPatternUtils.saveLockPattern(pattern);
                        AppSpUtil.getInstance(GestureActivity.this).setApplockGestureEnable(true);
                        AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(0);
                        GestureActivity.this.finish();
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        ToastUtils.showShortToast(R.string.mailui_toast_set_gesture_password_fail);
                        tv_tips.setText(getResources().getString(R.string.mailui_toast_input_gesture_password));
                        // A mismatch returns to TYPE_SET, so both drawings must be made again and
                        // the next first drawing replaces pass1.
                        type = TYPE_SET;
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                    }

                } else if (type == TYPE_CHECK) {
                    // On a correct pattern the error count is zeroed and the screen closes.
                    if (LockPatternUtils.checkPattern(pattern)) {
                        AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(0);
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        GestureActivity.this.finish();
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                } else if (type == TYPE_RESET) {
                    // The old pattern must match first; the mode then becomes TYPE_SET, so the
                    // next drawings follow the new-pattern path, including its confirmation step.
                    if (LockPatternUtils.checkPattern(pattern)) {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        ToastUtils.showShortToast(R.string.mailui_toast_input_gesture_password_new);
                        tv_tips.setText(getResources().getString(R.string.mailui_toast_input_gesture_password_new));
                        type = TYPE_SET;
                        AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(0);
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                } else if (type == TYPE_CLOSE_CHECK) {
                    // On a correct pattern the stored pattern is cleared through LockPatternUtils
                    // and the screen closes.
                    if (LockPatternUtils.checkPattern(pattern)) {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        LockPatternUtils.clearLockPattern();
                        GestureActivity.this.finish();
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                } else if (type == TYPE_MAIN_CHECK) {
                    // On a correct pattern the error count is zeroed and the mail UI is opened
                    // through MailUIManager.openUIUnCheck before this screen closes.
                    if (LockPatternUtils.checkPattern(pattern)) {
                        AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(0);
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        MailUIManager.openUIUnCheck(GestureActivity.this);
                        GestureActivity.this.finish();
                    } else {
                        lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockview.removeCallbacks(mClearPatternRunnable);
                        lockview.postDelayed(mClearPatternRunnable, 500);
                        checkError();
                    }
                }
            }
        });
        lockview.setOnPatternListener(lockPatternViewPattern);
        lockview.setTactileFeedbackEnabled(true);// 启用触动反馈
        // Tip text and the forgot-password link depend on the starting mode; TYPE_MAIN_CHECK
        // matches no branch and keeps what the layout sets.
        if (type == TYPE_SET) {
            tv_tips.setText(getResources().getString(R.string.mailui_toast_input_gesture_password));
            tv_forgotpassword.setVisibility(View.GONE);
        } else if (type == TYPE_RESET) {
            tv_tips.setText(getResources().getString(R.string.mailui_input_old_gesture_password));
            tv_forgotpassword.setVisibility(View.VISIBLE);
        } else if (type == TYPE_CHECK || type == TYPE_CLOSE_CHECK) {
            tv_tips.setText(getResources().getString(R.string.mailui_toast_input_gesture_password));
            tv_forgotpassword.setVisibility(View.VISIBLE);
        }
    }

    private void checkError() {
        // The count is stored in AppSpUtil, so failures add up across visits to this screen. If
        // MAX_ERROR_COUNT were 5, a third failure would store 3 and the toast would report 2
        // attempts left.
        int errorCount = AppSpUtil.getInstance(GestureActivity.this).getGestureErrorCount() + 1;
        AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(errorCount);
        ToastUtils.showShortToast(getResources().getString(R.string.mailui_toast_input_gesture_password_error_tips) + (AppSpUtil.MAX_ERROR_COUNT - errorCount) + getResources().getString(R.string.mailui_toast_input_gesture_password_error_tips1));
        // At the limit the count is pinned to MAX_ERROR_COUNT and account checking opens, using
        // getToMainIntent in main-check mode and getIntent otherwise, and this screen closes.
        if (errorCount >= AppSpUtil.MAX_ERROR_COUNT) {
            AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(AppSpUtil.MAX_ERROR_COUNT);
            if (type == TYPE_MAIN_CHECK) {
                startActivity(CheckAccountActivity.getToMainIntent(GestureActivity.this));
            } else {
                startActivity(CheckAccountActivity.getIntent(GestureActivity.this));
            }

            GestureActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In entry-check mode, back goes to the home screen instead of closing this screen, so the
        // check is still pending on return; other modes close normally.
        if (type == TYPE_CHECK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }

    }

    private TipsDialog forgotPasswordTipsDialog;

    private void initForgotPasswordTipsDialog() {
        // Built once and reused on later taps of the link.
        if (forgotPasswordTipsDialog == null) {
            forgotPasswordTipsDialog = new TipsDialog.Build(this)
                    .setContent(getResources().getString(R.string.mailui_dialog_content_forgot_gesture_password))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            // Confirming puts the error count at the limit, the same state
                            // checkError leaves after too many failures, then routes to account
                            // checking by the same mode rule.
                            AppSpUtil.getInstance(GestureActivity.this).setGestureErrorCount(AppSpUtil.MAX_ERROR_COUNT);
                            if (type == TYPE_MAIN_CHECK) {
                                startActivity(CheckAccountActivity.getToMainIntent(GestureActivity.this));
                            } else {
                                startActivity(CheckAccountActivity.getIntent(GestureActivity.this));
                            }
                            GestureActivity.this.finish();
                        }
                    }).build();
        }
    }

    /**
     * Shared by every branch that clears the view after a delay; callers remove it before posting,
     * so only one clear is pending at a time.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (lockview != null) {
                lockview.clearPattern();
            }
        }
    };
}
