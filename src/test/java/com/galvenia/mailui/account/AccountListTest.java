/*
 * Sets up two mailboxes on the local server, each with one mail, and gives only the first account
 * a contact. The mail list and the contacts tab therefore show which account is selected. The
 * second account is added through settings, which selects it. The first account is then picked
 * again from the mail tab's drawer.
 */
package com.galvenia.mailui.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 4: add a second account from settings > mailbox list, switch back to the first. */
@RunWith(RobolectricTestRunner.class)
public class AccountListTest {

    @Test
    public void addAnotherThenSwitch() throws Exception {
        App.newProcess();
        String a = App.newMailbox();
        String b = App.newMailbox();
        Screens.deliver(a, "Mail for A");
        Screens.deliver(b, "Mail for B");
        Contact alice = new Contact();
        alice.setId("c1");
        alice.setName("Alice");
        alice.setFirstLetter("A");
        alice.setWholeSpell("alice");
        alice.setSimpleSpell("a");
        alice.setMailbox("alice@mail.test");
        App.addAccount(a).addContact(alice);
        Activity main = App.launch();
        // The mail list fills asynchronously, so the test waits until it shows exactly A's mail.
        App.waitUntil(() -> Screens.subjects(main).equals(List.of("Mail for A")));

        App.click(main.findViewById(R.id.ll_main_settings));
        App.click(main.findViewById(R.id.ll_mailbox));
        Activity list = App.next(main);
        ListView rows = list.findViewById(R.id.listview);
        // With one account the list has two rows; the second, clicked next, opens the add screen.
        assertEquals(2, rows.getAdapter().getCount());
        App.click(rows.getAdapter().getView(1, null, rows));
        Activity add = App.next(list);
        App.type(add, R.id.et_mailbox, b);
        App.type(add, R.id.et_password, "secret");
        App.click(add.findViewById(R.id.loadingbuttton));
        App.waitUntil(add::isFinishing);
        // Accounts keep the order in which they were added.
        assertEquals(List.of(a, b), MailUIManager.getAccounts());
        App.waitUntil(() -> Screens.subjects(main).equals(List.of("Mail for B")));
        App.click(main.findViewById(R.id.ll_main_contacts));
        // The new account has no contacts, because Alice belongs only to the first.
        assertEquals(List.of(), Screens.contacts(main));

        // the first account, picked in the mail tab's drawer
        App.click(main.findViewById(R.id.ll_main_mail));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 0 is the first account, a, as the next assertion confirms.
        App.click(drawer.getAdapter().getView(0, null, drawer));
        assertEquals(a, MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox());
        App.waitUntil(() -> Screens.subjects(main).equals(List.of("Mail for A")));
        App.click(main.findViewById(R.id.ll_main_contacts));
        assertEquals(List.of("Alice"), Screens.contacts(main));
    }
}
