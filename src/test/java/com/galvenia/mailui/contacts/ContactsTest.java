/*
 * Runs one long walk through the contacts tab under Robolectric, against a local mail server that
 * holds a single mail from Dan. Each step builds on the last: contacts are added, Dan is added
 * from his mail, the list order is checked, Dan is edited and then deleted, the list is searched,
 * a contact is picked as a recipient, and a second account is checked for contacts of its own.
 * Several helpers read list rows straight from the adapter, so rows that are off screen can be
 * read too. Another helper forwards each finished screen's result by hand through the Robolectric
 * shadow of the screen that started it.
 */
package com.galvenia.mailui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Address;
import jakarta.mail.internet.MimeMessage;

/**
 * Job 16: contacts: the list by letter, add, edit, delete, details, search, the sender's details,
 * and contacts picked (after a search) as recipients of a new mail; stored per account.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactsOfAnAccount() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        // Dan's mail is delivered before the account exists, so the inbox already holds it when
        // the mail tab loads.
        MimeMessage m = LocalMailServer.message("Dan <dan@mail.test>", box, "Hi");
        m.setText("Hello there", "utf-8");
        App.server().deliver(box, m);
        App.addAccount(box);
        Activity main = App.launch();
        App.click(main.findViewById(R.id.ll_main_contacts));
        // This contacts list view is kept for the whole test and read again after more contacts
        // are added.
        ListView list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tag_contacts")
                .getView().findViewById(R.id.listview);

        App.click(main.findViewById(R.id.iv_add));
        Activity add = App.next(main);
        App.type(add, R.id.et_name, "Ann Lee");
        // With only a name typed, save stays disabled, so the mailbox field gates it.
        assertFalse(add.findViewById(R.id.tv_save).isEnabled());
        App.type(add, R.id.et_mailbox, "ann@mail");
        // The screen refuses this address with the mailbox error toast and stays open, so the
        // later type into the same field replaces it.
        App.click(add.findViewById(R.id.tv_save));
        assertEquals(add.getString(R.string.mailui_toast_mailbox_error), App.toast());
        App.type(add, R.id.et_mailbox, "ann@mail.test");
        App.click(add.findViewById(R.id.tv_save));
        assertTrue(add.isFinishing());
        // A Chinese name and a name starting with a digit exercise the Z and # groups checked
        // below.
        add(main, "张三", "zhangsan@mail.test");
        add(main, "9 Lives", "cat@mail.test");

        // the sender of a mail: its details, then added as a contact from there
        App.click(main.findViewById(R.id.ll_main_mail));
        ListView mails = main.findViewById(R.id.listview);
        // Waits until the mail list has more than one child before tapping the first.
        App.waitUntil(() -> mails.getChildCount() > 1);
        App.click(mails.getChildAt(0));
        Activity detail = App.next(main);
        // Tapping the header of the mail opens the sender's screen, filled from the From address.
        App.click(detail.findViewById(R.id.tv_head));
        Activity sender = App.next(detail);
        assertEquals("Dan", text(sender, R.id.tv_name));
        assertEquals("dan@mail.test", text(sender, R.id.tv_mailbox));
        App.click(sender.findViewById(R.id.tv_add));
        add = App.next(sender);
        // The add screen arrives prefilled with the sender's display name.
        assertEquals("Dan", text(add, R.id.et_name));
        App.click(add.findViewById(R.id.tv_save));
        // Once the result is handed back, the sender screen goes on to start the contact details
        // screen, which shows the contact now exists.
        back(sender, add);
        Activity details = App.next(sender);
        assertEquals("dan@mail.test", text(details, R.id.tv_mailbox));
        // Danny reuses Dan's mailbox under another name and is refused with the contact-exists
        // toast, so a duplicate is found by mailbox and not by name.
        add(main, "Danny", "dan@mail.test");
        assertEquals(main.getString(R.string.mailui_toast_contact_exist), App.toast());

        App.click(main.findViewById(R.id.ll_main_contacts));
        // A group letter shows only on the first row of its group: Ann Lee under A, Dan under D,
        // 张三 under Z, and 9 Lives under # at the end. Danny is absent because that add was
        // refused.
        assertEquals(List.of("A Ann Lee", "D Dan", "Z 张三", "# 9 Lives"), rows(list));

        // Index 1 is Dan in the order above; the row helper adds the header count for it.
        App.click(row(list, 1));
        details = App.next(main);
        App.click(details.findViewById(R.id.tv_edit));
        Activity edit = App.next(details);
        App.type(edit, R.id.et_name, "Daniel");
        App.type(edit, R.id.et_company, "Acme");
        App.click(edit.findViewById(R.id.tv_save));
        back(details, edit);
        assertEquals("Daniel", text(details, R.id.tv_name));
        assertEquals("Acme", text(details, R.id.tv_company));
        // The edit reaches the account's store, where the contact is looked up by mailbox.
        assertEquals("Daniel", MailUIManager.getAccountManager(box).getContact("dan@mail.test").getName());

        App.click(details.findViewById(R.id.tv_edit));
        edit = App.next(details);
        App.click(edit.findViewById(R.id.tv_delete));
        // Delete asks in a popup whose list is read from the latest popup window; item 0 confirms.
        ListView actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        actions.performItemClick(null, 0, 0);
        back(details, edit);
        assertTrue(details.isFinishing());
        assertNull(MailUIManager.getAccountManager(box).getContact("dan@mail.test"));

        // The search entry sits in the first child of the contacts list, not in a contact row.
        App.click(list.getChildAt(0).findViewById(R.id.ll_search));
        Activity search = App.next(main);
        ListView found = search.findViewById(R.id.listview);
        App.type(search, R.id.et_search, "zs");
        // The Latin query zs finds the Chinese name 张三 and nothing else, so search matches more
        // than the literal text of a name.
        App.waitUntil(() -> rows(found).equals(List.of("Z 张三")));

        // a new mail: pick the contact found by a search as its recipient
        App.click(main.findViewById(R.id.ll_main_mail));
        App.click(main.findViewById(R.id.iv_write_mail));
        Activity write = App.next(main);
        App.click(write.findViewById(R.id.iv_add_mailaddress_tos));
        Activity select = App.next(write);
        ListView picks = select.findViewById(R.id.listview);
        App.type(select, R.id.et_search, "zhang");
        // Filtering for zhang leaves two adapter entries; position 1 is the contact to tap.
        App.waitUntil(() -> picks.getAdapter().getCount() == 2);
        // the tapped row of the filtered list, not the first contact of the whole list
        picks.performItemClick(null, 1, 1);
        App.click(select.findViewById(R.id.tv_done));
        back(write, select);
        // Send becomes enabled only once the picked recipient is back in the write screen.
        App.waitUntil(() -> write.findViewById(R.id.tv_send).isEnabled());
        App.type(write, R.id.et_subject, "Picked");
        App.click(write.findViewById(R.id.tv_send));
        App.waitUntil(write::isFinishing);
        // The server must hold the mail with exactly one To address, the picked contact.
        Address[] to = received("Picked").getRecipients(MimeMessage.RecipientType.TO);
        assertEquals(1, to.length);
        assertTrue(to[0].toString().contains("zhangsan@mail.test"));

        // another account has its own contacts
        App.addAccount(App.newMailbox());
        // The newly added account is the selected one and starts with no contacts.
        assertTrue(MailUIManager.getSelectedAccountManager().getContactList().isEmpty());
        // The first account keeps 3 contacts: Ann Lee, 张三 and 9 Lives, because Dan was deleted and
        // Danny was never saved.
        assertEquals(3, MailUIManager.getAccountManager(box).getContactList().size());
    }

    /** Adds a contact from the contacts tab. */
    private static void add(Activity main, String name, String mailbox) {
        // This helper does not wait or assert; a caller checks the toast itself when the save is
        // refused.
        App.click(main.findViewById(R.id.iv_add));
        Activity add = App.next(main);
        App.type(add, R.id.et_name, name);
        App.type(add, R.id.et_mailbox, mailbox);
        App.click(add.findViewById(R.id.tv_save));
    }

    /** Hands the result of a finished screen back to the one that started it. */
    private static void back(Activity to, Activity from) {
        // Replays the finished screen's own intent, result code and result data into the starter,
        // as the platform would on return.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        App.waitUntil(() -> true);
    }

    private static MimeMessage received(String subject) throws Exception {
        // Scans every message GreenMail received and returns the first whose subject matches
        // exactly.
        for (MimeMessage m : App.server().greenMail.getReceivedMessages()) {
            if (subject.equals(m.getSubject())) {
                return m;
            }
        }
        // A missing mail fails the test with the subject in the message.
        throw new AssertionError("not received: " + subject);
    }

    private static View row(ListView list, int i) {
        // Offsets by the header count, so i counts contact rows from zero, and asks the adapter
        // for a fresh view, so the row need not be on screen.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The contact rows: the letter shown above a row (if any) and the name. */
    private static List<String> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        // The bound leaves out the headers: with one header and four contacts, getCount is 5 and i
        // runs from 0 to 3.
        for (int i = 0; i < a.getCount() - list.getHeaderViewsCount(); i++) {
            View r = row(list, i);
            TextView index = r.findViewById(R.id.tv_index);
            // The prefix is added only when the index letter is visible, giving "A Ann Lee" for
            // the first row of a group and a bare name for the others.
            out.add((index.getVisibility() == View.VISIBLE ? index.getText() + " " : "") + text(r, R.id.tv_name));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
