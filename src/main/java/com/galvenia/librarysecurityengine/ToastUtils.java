package com.galvenia.librarysecurityengine;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread: the toast is posted to the main looper and shown with the
 * application context kept by SecurityEngineManager.initLibrary.
 */
public class ToastUtils {

    public static void showShortToastSafe(final String msg) {
        // callers pass e.getMessage(), which may be null
        if (msg == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SecurityEngineManager.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
