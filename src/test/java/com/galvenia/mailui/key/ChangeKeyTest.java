/*
 * Tests a key PIN change made through ChangeKeyActivity, which is opened from SecurityActivity,
 * and then deletes the key. The security helper starts a fresh SecurityActivity for a mailbox each
 * time, so each screen reads the current state. The server helper rewrites two flags of the
 * account's MailServerConfig, and the next security screen reads them to decide whether to show
 * the delete entry. The single test depends on its order: a wrong old PIN, a refusal by the key
 * server, a successful change, the config cases, and finally the delete.
 */
package com.galvenia.mailui.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.SecurityActivity;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: ChangeKeyActivity changes the key PIN; SecurityActivity deletes the key. */
@RunWith(RobolectricTestRunner.class)
public class ChangeKeyTest {

    private static Activity security(String mailbox) {
        return App.start(SecurityActivity.class, SecurityActivity.getIntent(RuntimeEnvironment.getApplication(), mailbox));
    }

    /**
     * Reads the config, changes both flags and stores it back; only security screens started
     * afterwards see the change.
     */
    private static void server(AccountManager am, boolean forceKey, boolean reinforceAuth) {
        MailServerConfig config = am.getMailServerConfig();
        config.setForceKey(forceKey);
        config.setReinforceAuth(reinforceAuth);
        am.setMailServerConfig(config);
    }

    @Test
    public void changePinThenDeleteKey() throws Exception {
        App.newProcess();
        String mailbox = App.newMailbox();
        // The account starts with a key registered and downloaded under pin-1.
        AccountManager am = Keys.account(mailbox, "pin-1");
        assertTrue(am.loginKey("pin-1"));

        Activity security = security(mailbox);
        App.click(security.findViewById(R.id.rl_change_key_pass));
        Activity change = App.next(security);
        // A wrong old PIN ends in the wrong-PIN toast, and the screen stays open with its fields
        // kept for the retries below.
        App.type(change, R.id.et_old_pass, "wrong");
        App.type(change, R.id.et_new_pass1, "pin-2");
        App.type(change, R.id.et_new_pass2, "pin-2");
        App.click(change.findViewById(R.id.tv_save));
        App.waitUntil(() -> "Wrong key PIN".equals(App.toast()));
        assertFalse(change.isFinishing());
        // the key server holds another password and refuses: the key keeps its PIN
        assertNull(am.registerMail(mailbox, "elsewhere"));
        // With the right local PIN the change still fails, now with the key-server-password toast,
        // because the server holds the password set above.
        App.type(change, R.id.et_old_pass, "pin-1");
        App.click(change.findViewById(R.id.tv_save));
        App.waitUntil(() -> "Wrong key server password".equals(App.toast()));
        assertFalse(change.isFinishing());
        am.logoutKey();
        // Registering again with pin-1 makes the server password match the old PIN, so the same
        // typed fields now save and close the screen.
        assertTrue(am.loginKey("pin-1"));
        assertNull(am.registerMail(mailbox, "pin-1"));
        App.click(change.findViewById(R.id.tv_save));
        assertTrue(change.isFinishing());
        // After a logout, the old PIN no longer logs in and the new one does, which proves the PIN
        // changed.
        am.logoutKey();
        assertFalse(am.loginKey("pin-1"));
        assertTrue(am.loginKey("pin-2"));

        // a server config that forces the key hides the delete entry
        server(am, true, false);
        assertEquals(View.GONE, security(mailbox).findViewById(R.id.tv_delete).getVisibility());
        server(am, false, true);
        assertEquals(View.GONE, security(mailbox).findViewById(R.id.tv_delete).getVisibility());
        server(am, false, false);
        security = security(mailbox);
        App.click(security.findViewById(R.id.tv_delete));
        ListView actions = shadowOf(security.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // Item 0 of the popup confirms the delete and closes the screen.
        actions.performItemClick(null, 0, 0);
        assertTrue(security.isFinishing());
        assertEquals(2, am.getKeyStatus());
        // A fresh security screen offers the download entry again once the key is gone.
        assertEquals(View.VISIBLE, security(mailbox).findViewById(R.id.tv_download).getVisibility());
    }
}
