/*
 * Tries the add-account screen with a malformed address, then a wrong password, then the right
 * one. Only the last creates an account and opens the main screen on the inbox. The final check
 * expects a folder whose path is Sent Items in the selected account's folder list.
 */
package com.galvenia.mailui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.test.MainActivity;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 2: add an account by mailbox and password, its server found by the domain. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @Test
    public void addByMailboxAndPassword() throws Exception {
        App.newProcess();
        String mailbox = App.newMailbox();
        Screens.deliver(mailbox, "Hello inbox");
        Activity add = App.launch();
        View login = add.findViewById(R.id.loadingbuttton);

        App.type(add, R.id.et_mailbox, "user.mail.test");
        App.type(add, R.id.et_password, "secret");
        // An address without @ keeps login disabled.
        assertFalse(login.isEnabled());
        App.click(login);

        App.type(add, R.id.et_mailbox, mailbox);
        App.type(add, R.id.et_password, "wrong");
        App.click(login);
        // Code 5 gives the login failure text that the toast has to show.
        String error = ErrorCodeUtil.getErrorString(add, 5);
        App.waitUntil(() -> error.equals(App.toast()));
        assertTrue(MailUIManager.getAccounts().isEmpty());
        // After the failure no account is stored and the screen stays open for another try.
        assertFalse(add.isFinishing());

        App.type(add, R.id.et_password, "secret");
        App.click(login);
        App.waitUntil(add::isFinishing);
        assertEquals(List.of(mailbox), MailUIManager.getAccounts());
        Activity main = App.next(add);
        assertEquals(MainActivity.class, main.getClass());
        App.waitUntil(() -> Screens.subjects(main).contains("Hello inbox"));
        assertEquals(add.getString(R.string.mailui_folder_inbox), Screens.text(main, R.id.tv_folder));
        assertTrue(MailUIManager.getSelectedAccountManager().getMailFolderList().stream().anyMatch(f -> f.getPath().equals("Sent Items")));
    }
}
