/*
 * Drives the account info screen through the UI: settings, the mailbox list, then the first
 * account, which is renamed, given new server settings and password, then deleted. Each change is
 * checked on screen and in storage through stored(), which builds a new AccountManager for the
 * mailbox. The password change is verified by the local mail server, which refuses a password
 * until the test sets it there.
 */
package com.galvenia.mailui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: account info: nickname, server settings and password, delete the last account. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @Test
    public void nicknamePasswordDelete() throws Exception {
        App.newProcess();
        String mailbox = App.newMailbox();
        App.addAccount(mailbox);
        Activity main = App.launch();
        App.click(main.findViewById(R.id.ll_main_settings));
        App.click(main.findViewById(R.id.ll_mailbox));
        Activity list = App.next(main);
        ListView rows = list.findViewById(R.id.listview);
        App.click(rows.getAdapter().getView(0, null, rows));
        Activity info = App.next(list);

        App.click(info.findViewById(R.id.ll_nickname));
        Activity change = App.next(info);
        App.type(change, R.id.et_content, "");
        assertFalse(change.findViewById(R.id.tv_save).isEnabled());
        // The saved nickname is trimmed: typing " Tom " shows and stores Tom.
        App.type(change, R.id.et_content, " Tom ");
        App.click(change.findViewById(R.id.tv_save));
        assertTrue(change.isFinishing());
        // The info screen is resumed by hand so the nickname view checked next reflects the saved
        // value.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        assertEquals("Tom", Screens.text(info, R.id.tv_nickname));
        assertEquals("Tom", stored(mailbox).getAccountInfo().getNickName());

        // a password the server does not know yet is refused and changes nothing
        App.click(info.findViewById(R.id.ll_config_server));
        Activity server = App.next(info);
        // The receiver port field starts filled with the local server's IMAP port.
        int imapPort = App.server().config(false).getImapPort();
        assertEquals("" + imapPort, Screens.text(server, R.id.et_receiver_port));
        // ports too long for a number keep saving off
        App.type(server, R.id.et_receiver_port, "99999999999");
        assertFalse(server.findViewById(R.id.tv_save).isEnabled());
        App.type(server, R.id.et_receiver_port, "" + imapPort);
        // The send port is kept here so it can be restored after the same check.
        String sentPort = Screens.text(server, R.id.et_sent_port);
        App.type(server, R.id.et_sent_port, "99999999999");
        assertFalse(server.findViewById(R.id.tv_save).isEnabled());
        App.type(server, R.id.et_sent_port, sentPort);
        App.type(server, R.id.et_password_1, "secret2");
        App.click(server.findViewById(R.id.tv_save));
        // Code 5 gives the login failure text, expected as a toast because the server still has
        // the old password.
        String error = ErrorCodeUtil.getErrorString(server, 5);
        App.waitUntil(() -> error.equals(App.toast()));
        // The refused save left the stored password at the one the account was added with.
        assertEquals("secret", stored(mailbox).getAccountInfo().getPassword());
        // Once the server accepts secret2, the same save succeeds and finishes the screen, and the
        // changed send host is saved with it.
        App.server().greenMail.getUserManager().getUserByEmail(mailbox).setPassword("secret2");
        App.type(server, R.id.et_sent_server, "localhost");
        App.click(server.findViewById(R.id.tv_save));
        App.waitUntil(server::isFinishing);
        MailServerConfig config = stored(mailbox).getMailServerConfig();
        assertEquals("secret2", stored(mailbox).getAccountInfo().getPassword());
        assertEquals("localhost", config.getSmtpServer());
        assertEquals(imapPort, config.getImapPort());
        assertFalse(config.isUsePop());

        App.click(info.findViewById(R.id.tv_delete));
        PopupWindow dialog = shadowOf(info.getApplication()).getLatestPopupWindow();
        ListView actions = dialog.getContentView().findViewById(R.id.listview);
        // The first action in the delete popup carries out the deletion.
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        assertTrue(info.isFinishing());
        assertTrue(MailUIManager.getAccounts().isEmpty());
        assertNull(stored(mailbox).getAccountInfo());
        // Main opens the add-account screen and finishes, as a launch with no account does.
        assertEquals(AddAccountActivity.class, App.next(main).getClass());
        assertTrue(main.isFinishing());
    }

    /** The account as stored in its database, read afresh. */
    private static AccountManager stored(String mailbox) {
        return new AccountManager(MailUIManager.context, mailbox);
    }
}
