/*
 * Tests KeyActivity as reached from SecurityActivity: registering, downloading, logging in with a
 * wrong PIN and with the right one, and the forgotten-PIN path. One helper opens a fresh security
 * screen, checks that the chosen entry is visible, taps it and returns the key screen; another
 * types a PIN and taps the action button. The key server is set up in the test's own config screen
 * and points at a closed local port, as in Keys. The steps run in order, and the asserted key
 * status values follow each step: 3 after a download, 3 still after a wrong PIN, 2 after the
 * forgotten-PIN path, and 1 after a login.
 */
package com.galvenia.mailui.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.SecurityActivity;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: SecurityActivity > KeyActivity: register, download, wrong and right PIN, forgotten PIN page. */
@RunWith(RobolectricTestRunner.class)
public class KeyLoginTest {

    /** Opens the security screen, checks the entry is shown, taps it and returns the key screen. */
    private static Activity open(String mailbox, int entry) {
        Activity security = App.start(SecurityActivity.class,
                SecurityActivity.getIntent(RuntimeEnvironment.getApplication(), mailbox));
        View view = security.findViewById(entry);
        // Checking visibility before the tap makes a missing entry fail here, not at a later step.
        assertEquals(View.VISIBLE, view.getVisibility());
        App.click(view);
        return App.next(security);
    }

    private static void submit(Activity key, String pin) {
        App.type(key, R.id.et_password, pin);
        // The action button's id is loadingbuttton, as the layout names it.
        App.click(key.findViewById(R.id.loadingbuttton));
    }

    @Test
    public void registerDownloadLoginAndForgottenPin() throws Exception {
        App.newProcess();
        String mailbox = App.newMailbox();
        AccountManager am = App.addAccount(mailbox);
        Activity key = open(mailbox, R.id.tv_download);
        App.click(key.findViewById(R.id.tv_encrypted_settings));
        Activity config = App.next(key);
        App.type(config, R.id.et_ibc_server, "127.0.0.1");
        App.type(config, R.id.et_ibc_port, String.valueOf(Keys.closedPort()));
        App.click(config.findViewById(R.id.tv_save));
        submit(key, "pin-1"); // not yet a member: registers the mailbox
        App.waitUntil(key::isFinishing);
        // After the first submit, the account's member status for the mailbox reads 0.
        assertEquals(0, am.getMemberStatus(mailbox));

        // Downloading with the same PIN sets the key status to 3.
        key = open(mailbox, R.id.tv_download);
        submit(key, "pin-1");
        App.waitUntil(key::isFinishing);
        assertEquals(3, am.getKeyStatus());

        key = open(mailbox, R.id.tv_login);
        // A wrong PIN ends in a toast and leaves the screen open, and the key status stays at 3.
        submit(key, "wrong");
        App.waitUntil(() -> "Wrong key PIN".equals(App.toast()));
        assertFalse(key.isFinishing());
        assertEquals(3, am.getKeyStatus());

        // forgotten PIN: confirmed, the local key is deleted and the key server's page opens
        App.click(key.findViewById(R.id.tv_forgot_password));
        // Confirms with the right-hand dialog button.
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_button));
        Activity web = App.next(key);
        // The key server's page is loaded over https from the configured host and from the port
        // read back from the key config.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("https://127.0.0.1:" + am.getKeyConfig().getIbc_port() + "/"));
        // The local key is deleted, key status 2, and the same screen switches its title to
        // download, so the next submit downloads the key again.
        assertEquals(2, am.getKeyStatus());
        assertEquals(key.getString(R.string.mailui_download_key), ((TextView) key.findViewById(R.id.tv_title)).getText());
        submit(key, "pin-1");
        App.waitUntil(key::isFinishing);

        key = open(mailbox, R.id.tv_login);
        submit(key, "pin-1");
        App.waitUntil(key::isFinishing);
        // A login with the right PIN sets the key status to 1.
        assertEquals(1, am.getKeyStatus());
    }
}
