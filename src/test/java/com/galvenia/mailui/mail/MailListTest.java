/*
 * Drives the main screen against a local mail server and checks the list against what its rows
 * show. Two read mails are put straight into the server's store: one in the inbox and one in a
 * folder named "Sent Items". The test then checks the inbox list, a pulled refresh, the unread
 * filter and picking a folder in the drawer. Rows are found by the text they show rather than by
 * position, through subjects and row, and text reads one TextView of a row. App.newProcess and
 * App.newMailbox run first, because every later step uses the mailbox and server they set up.
 */
package com.galvenia.mailui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Job 7: the mail tab lists the inbox (sender, subject, summary), pull to refresh brings new mail,
 * the unread filter and a folder picked in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {

    @Test
    public void inboxRefreshFilterFolder() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        LocalMailServer server = App.server();
        // The user record for the new box lets mails be appended straight into its IMAP folders
        // without sending them.
        GreenMailUser user = server.greenMail.getUserManager().getUserByEmail(box);
        ImapHostManager imap = server.greenMail.getManagers().getImapHostManager();
        long now = System.currentTimeMillis();
        // Appended with the SEEN flag, so the row must show no unread mark; the sent date is one
        // hour back (3600000 ms).
        imap.getInbox(user).appendMessage(mail(box, "Lunch", "See you at noon", now - 3600000),
                new Flags(Flags.Flag.SEEN), new Date());
        // Two hours back (7200000 ms) and only in "Sent Items", so it must stay out of the inbox
        // list until that folder is picked.
        imap.getFolder(user, "Sent Items").appendMessage(mail(box, "Report", "Done", now - 7200000),
                new Flags(Flags.Flag.SEEN), new Date());
        App.addAccount(box);
        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        // Comparing against a one-item list also proves that "Report" from the other folder is not
        // shown.
        App.waitUntil(() -> subjects(list).equals(Arrays.asList("Lunch")));
        View row = row(list, "Lunch");
        assertEquals("Bob", text(row, R.id.tv_name));
        assertEquals("See you at noon", text(row, R.id.tv_content));
        assertTrue(row.findViewById(R.id.iv_unread).getVisibility() != View.VISIBLE);
        // Kept to compare with the same rows after the pull and the filter have drawn them again.
        float subjectSize = ((TextView) row.findViewById(R.id.tv_subject)).getTextSize();

        // new mail with no text part, so no summary; pulling the list down fetches it
        MimeMessage invoice = mail(box, "Invoice", null, now);
        MimeBodyPart file = new MimeBodyPart();
        file.setContent(new byte[]{1, 2, 3}, "application/octet-stream");
        file.setFileName("invoice.bin");
        // The multipart holds only the binary part, which carries a file name, so the row should
        // show the attachment mark and no summary.
        invoice.setContent(new MimeMultipart(file));
        // Delivered without the SEEN flag, so the rows below should show it as unread.
        server.deliver(box, invoice);
        // a pull while the start-up update still runs is turned away, so wait for it as a user would
        App.waitUntil(() -> MailUIManager.getSelectedAccountManager().getMailFolderList().stream().noneMatch(MailFolder::isUpdating));
        App.pull(main.findViewById(R.id.pullrefreshlayout));
        // Its sent date is now, later than Lunch's, so it is expected above Lunch.
        App.waitUntil(() -> subjects(list).equals(Arrays.asList("Invoice", "Lunch")));
        // the new top row reuses the view that showed "Lunch": no stale summary is left in it
        assertSame(row, row(list, "Invoice"));
        assertEquals("", text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_attachment).getVisibility());

        App.click(main.findViewById(R.id.iv_filter));
        App.click(main.findViewById(R.id.tv_filter_unread));
        // Lunch was seeded as seen, so only Invoice passes the unread filter.
        App.waitUntil(() -> subjects(list).equals(Arrays.asList("Invoice")));
        // A second tap on the filter icon is expected to bring back both mails.
        App.click(main.findViewById(R.id.iv_filter));
        App.waitUntil(() -> subjects(list).size() == 2);
        // the rows, drawn again after the pull and the filter, keep their size
        assertEquals(subjectSize, ((TextView) row(list, "Lunch").findViewById(R.id.tv_subject)).getTextSize(), 0);
        assertEquals(subjectSize, ((TextView) row(list, "Invoice").findViewById(R.id.tv_subject)).getTextSize(), 0);

        App.click(main.findViewById(R.id.iv_menu_open));
        ListView drawer = main.findViewById(R.id.left_drawer);
        String sent = main.getString(R.string.mailui_folder_sent);
        // The drawer fills in later, so the test waits for a row with the sent folder's label
        // before tapping it.
        App.waitUntil(() -> row(drawer, sent) != null);
        App.click(row(drawer, sent));
        // The label mailui_folder_sent opens the server folder "Sent Items", since only "Report"
        // is then listed.
        App.waitUntil(() -> subjects(list).equals(Arrays.asList("Report")));
        assertEquals(sent, ((TextView) main.findViewById(R.id.tv_folder)).getText().toString());
    }

    /**
     * A null body leaves the content unset, so the caller can attach a multipart instead.
     */
    private static MimeMessage mail(String to, String subject, String body, long date) throws Exception {
        MimeMessage m = LocalMailServer.message("Bob <bob@mail.test>", to, subject);
        m.setSentDate(new Date(date));
        if (body != null) {
            m.setText(body, "utf-8");
        }
        return m;
    }

    /**
     * Reads only the rows currently laid out, in screen order; a child without tv_subject is
     * skipped.
     */
    private static List<String> subjects(ListView list) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(R.id.tv_subject);
            if (v != null) {
                s.add(v.getText().toString());
            }
        }
        return s;
    }

    /** The shown row holding a text view with this text, or null. */
    private static View row(ListView list, String text) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text that contains the given string,
        // ignoring case, and the first matching row is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            r.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return r;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
