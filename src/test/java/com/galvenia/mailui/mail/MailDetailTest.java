/*
 * Tests reading a mail and acting on it from its detail screen, with each action checked on the
 * GreenMail server. A mail with a display name and a CC is delivered, and then the test opens it
 * from the list and checks the subject, the sender, the To and CC addresses, and the body. It
 * keeps handles to the GreenMail user, inbox and trash folder, so flags and deletes are read on
 * the server and not in the UI. The tap helper scrolls the list until a row with the given text
 * appears; the text and mailbox helpers read single views.
 */
package com.galvenia.mailui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.maildetails.MailAddressView;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;
import jp.wasabeef.richeditor.RichEditor;

/** Job 8: a mail opened from the list shows its body and addresses; unread, flag and delete reach the server. */
@RunWith(RobolectricTestRunner.class)
public class MailDetailTest {

    @Test
    public void readMarkFlagDelete() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        LocalMailServer server = App.server();
        MimeMessage m = LocalMailServer.message("Bob <bob@mail.test>", box, "Plans");
        m.setRecipients(MimeMessage.RecipientType.CC, "carol@mail.test");
        m.setText("Meet on Friday", "utf-8");
        server.deliver(box, m);
        // Handles into GreenMail let the test read the server's own flags and folders.
        GreenMailUser user = server.greenMail.getUserManager().getUserByEmail(box);
        ImapHostManager imap = server.greenMail.getManagers().getImapHostManager();
        MailFolder inbox = imap.getInbox(user);

        App.addAccount(box);
        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        tap(list, "Plans");
        Activity detail = App.next(main);
        assertEquals("Plans", text(detail, R.id.tv_subject));
        // The sender shows by its display name, not its address.
        assertEquals("Bob", text(detail, R.id.tv_from));
        assertEquals(box, mailbox(detail, R.id.tv_to_details));
        // The CC line is read only after the header details are expanded.
        App.click(detail.findViewById(R.id.tv_header_details));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_header_details).getVisibility());
        assertEquals("carol@mail.test", mailbox(detail, R.id.tv_cc_layout));
        RichEditor body = detail.findViewById(R.id.webView);
        App.waitUntil(() -> App.page(body).contains("Meet on Friday"));
        // opening it marks it read on the server
        App.waitUntil(() -> inbox.getMessages().get(0).isSet(Flags.Flag.SEEN));

        // The flag control opens a picker, and choosing mark unread clears SEEN on the server.
        App.click(detail.findViewById(R.id.v_flagged));
        App.pick(detail.getString(R.string.mailui_mark_unread));
        App.waitUntil(() -> !inbox.getMessages().get(0).isSet(Flags.Flag.SEEN));
        App.click(detail.findViewById(R.id.v_flagged));
        App.pick(detail.getString(R.string.mailui_mark_flagged));
        // Mark flagged sets FLAGGED on the server and shows the flag icon on the screen.
        App.waitUntil(() -> inbox.getMessages().get(0).isSet(Flags.Flag.FLAGGED));
        App.waitUntil(() -> detail.findViewById(R.id.iv_flagged).getVisibility() == View.VISIBLE);

        App.click(detail.findViewById(R.id.v_delete));
        // A delete from the inbox closes the screen and moves the mail: the inbox has no undeleted
        // message left and the 已删除 folder holds one.
        App.waitUntil(detail::isFinishing);
        assertTrue(inbox.getNonDeletedMessages().isEmpty());
        MailFolder trash = imap.getFolder(user, "已删除");
        assertEquals(1, trash.getMessageCount());

        // opened from the trash, delete asks first and then removes it for good
        App.click(main.findViewById(R.id.iv_menu_open));
        // Opens the drawer and picks the trash folder by its label, using the same row search as
        // the mail list.
        tap(main.findViewById(R.id.left_drawer), main.getString(R.string.mailui_folder_delete));
        tap(list, "Plans");
        Activity again = App.next(main);
        App.click(again.findViewById(R.id.v_delete));
        // In the trash the first tap only asks, so the mail is still there and the screen stays
        // open.
        assertTrue(trash.getNonDeletedMessages().size() == 1 && !again.isFinishing());
        App.pick(again.getString(R.string.mailui_sure_delete));
        App.waitUntil(again::isFinishing);
        // Once confirmed, the trash has no undeleted message left.
        assertTrue(trash.getNonDeletedMessages().isEmpty());
    }

    /** Waits for the row showing this text, scrolling down to it, and taps it. */
    private static void tap(ListView list, String text) {
        // A one-element array lets the lambda hand the found row out.
        View[] row = new View[1];
        App.waitUntil(() -> {
            // Each check scans only the children on screen; when several match, the last one is
            // kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    row[0] = list.getChildAt(i);
                }
            }
            // not shown yet: scroll on, as a finger would
            list.scrollListBy(row[0] == null ? 100 : 0);
            return row[0] != null;
        });
        App.click(row[0]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String mailbox(Activity a, int id) {
        // The first child of the address container is a MailAddressView, and the helper returns
        // the mailbox of its address.
        return ((MailAddressView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getMailAddress().getMailbox();
    }
}
