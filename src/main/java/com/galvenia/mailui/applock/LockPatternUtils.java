package com.galvenia.mailui.applock;

import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.mailui.widget.LockPatternView;

import java.util.List;

/**
 * Stores and checks the gesture pattern. Only its encrypted form and key are kept, by AppSpUtil.
 */
public class LockPatternUtils {

    /**
     * Each dot as its index 0-8, row by row; e.g. the top row left to right is "012".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static void saveLockPattern(List<LockPatternView.Cell> pattern) {
        AppSpUtil.getInstance(MailUIManager.context).setKeyApplockGesturePass(patternToString(pattern));
    }

    /**
     * Encrypts the pattern with the stored key and compares it with the stored pattern.
     */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern) {
        AppSpUtil appSpUtil = AppSpUtil.getInstance(MailUIManager.context);
        List<String> encrypted = MailLibManager.checkEncryptedPass(patternToString(pattern), appSpUtil.getKeyGesturePassKey());
        return appSpUtil.getKeyApplockGesturePass().equals(encrypted.get(0));
    }

    /**
     * Removes the pattern, turns the gesture lock off and resets the failure count.
     */
    public static void clearLockPattern() {
        AppSpUtil appSpUtil = AppSpUtil.getInstance(MailUIManager.context);
        appSpUtil.setKeyApplockGesturePass("");
        appSpUtil.setApplockGestureEnable(false);
        appSpUtil.setGestureErrorCount(0);
    }
}
