/*
 * Every public variant ends in show(), which toasts at once on the main thread and otherwise posts
 * the toast to a main-looper Handler. Resource ids are resolved with getText, so styled text is
 * kept.
 */
package com.galvenia.mailui.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galvenia.mailui.MailUIManager;

/**
 * Toasts on MailUIManager.context. Every variant may be called from any thread: off the main
 * thread the toast is posted to the main looper.
 */
public class ToastUtils {

    public static void showShortToast(int resId) {
        // The string is looked up on the calling thread; only the toast itself moves to the main
        // thread.
        show(MailUIManager.context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(MailUIManager.context.getText(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShortToastSafe(int resId) {
        showShortToast(resId);
    }

    public static void showShortToastSafe(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToastSafe(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // A thread without a looper gets null here, which also fails the test and takes the
        // posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MailUIManager.context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MailUIManager.context, text, duration).show();
                }
            });
        }
    }
}
