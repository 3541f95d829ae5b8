/*
 * Hides the soft keyboard through InputMethodManager, using the window token of a given view or of
 * the activity's focused view.
 */
package com.galvenia.mailui.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHideUtil {

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void hideKeyboard(Context context, View view) {
        hideKeyboard(context, view.getWindowToken());
    }

    /**
     * Hides the keyboard of whatever view has the focus in the activity's window.
     */
    public static void hideAllKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view is used instead; it belongs to the same window and
        // so carries the same token.
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }
}
