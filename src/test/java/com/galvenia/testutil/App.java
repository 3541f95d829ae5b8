package com.galvenia.testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvenia.maillibrary.listener.DefaultLoginListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.test.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user and its host do: the local mail server, the server list that points
 * the test domain at it, launching screens and waiting for the main looper.
 */
public final class App {
    public static final String DOMAIN = "mail.test";
    private static LocalMailServer server;
    private static final AtomicInteger users = new AtomicInteger();

    private App() {
    }

    /** The local server, started once; hands MailUIManager the list that points DOMAIN at it. */
    public static LocalMailServer server() {
        if (server == null) {
            server = new LocalMailServer();
        }
        MailServerConfig config = server.config(false);
        config.setSuffix(DOMAIN);
        MailUIManager.setMailServerConfigList(JSON.toJSONString(Collections.singletonList(config)));
        return server;
    }

    /** A new mailbox on the local server, with its folders; the password is "secret". */
    public static String newMailbox() throws Exception {
        String mailbox = "user" + users.incrementAndGet() + "x" + System.nanoTime() % 100000 + "@" + DOMAIN;
        server().addUser(mailbox, "secret");
        return mailbox;
    }

    /** A fresh process holds no selected account from an earlier test. */
    public static void newProcess() throws Exception {
        Field f = MailUIManager.class.getDeclaredField("selectedAccountManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches SplashActivity and returns the screen it opens. */
    public static Activity launch() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The screen that from started last, opened as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks a view as a user does, 310 ms (real and looper time) after anything before it. */
    public static void click(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page a web view (the rich editor, the mail body) last loaded, or "". */
    public static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Drags the list down past the refresh distance and lets go. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this text in the action popup. */
    public static void pick(String text) {
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        int i = 0;
        while (!text.equals(items.getAdapter().getItem(i))) {
            i++;
        }
        items.performItemClick(null, i, i);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Adds and selects an account on the local server as the add-account screen does. */
    public static AccountManager addAccount(String mailbox) {
        final int[] result = {0};
        MailUIManager.loginNewAccount(mailbox, "secret", new DefaultLoginListener() {
            @Override
            public void onSuccess() {
                result[0] = 1;
            }

            @Override
            public void onFail(int code) {
                result[0] = code == 0 ? -1 : code;
            }
        });
        waitUntil(() -> result[0] != 0);
        if (result[0] < 0) {
            fail("login failed: " + result[0]);
        }
        return MailUIManager.getSelectedAccountManager();
    }
}
