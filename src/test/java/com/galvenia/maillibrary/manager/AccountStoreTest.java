/*
 * Stores one account through the mail library's AccountManager and reads it back through a second
 * AccountManager for the same mailbox. The stored data are account info, server config, folders, a
 * mail with a part and an attachment, and a contact. DBManager.init and initAccountDB run before
 * each manager is built, and the database file is all the two managers share. The mail list
 * arrives through an asynchronous listener that the test polls via the main looper. The read-back
 * mail is then quoted into a reply built by MailUtils.getMail.
 */
package com.galvenia.maillibrary.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvenia.maillibrary.listener.GetMailsListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.model.entity.MailPart;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.MailUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    /**
     * One mailbox names the account, the database file and the recipient of the stored mail.
     */
    private static final String BOX = "me@example.com";

    @Test
    public void newAccountIsStoredAndReadBackAndRepliedTo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as MailUIManager.init / addNewAccount do
        DBManager.init(context);
        // The account database has to be opened for the mailbox before an AccountManager for it is
        // created, here and again before the second manager.
        DBManager.initAccountDB(BOX, "db-pass");
        AccountManager am = new AccountManager(context, BOX);
        AccountInfo info = new AccountInfo();
        info.setMailbox(BOX);
        info.setPassword("pw");
        info.setNickName("Me");
        am.addNewAccountInfo(info);
        MailServerConfig config = new MailServerConfig();
        config.setImapServer("127.0.0.1");
        am.setMailServerConfig(config);
        // The second MailFolder argument is the order that getMailFolderForOrder looks up below:
        // order 1 returns INBOX.
        am.setMailFolders(new ArrayList<>(Arrays.asList(new MailFolder("INBOX", 1), new MailFolder("Sent", 3),
                new MailFolder("Drafts", 4), new MailFolder("Trash", 6))));

        MailPart part = new MailPart();
        part.setId("part-1");
        part.setPartId("1.2");
        MailAttachment att = new MailAttachment();
        att.setId("att-1");
        att.setName("report.pdf");
        Mail mail = new Mail();
        mail.setUid(7);
        mail.setFolder("INBOX");
        MailAddress from = new MailAddress("ann@example.org", "Ann");
        mail.setFrom(from);
        mail.setSender(from);
        mail.setTo(Collections.singletonList(new MailAddress(BOX, "Me")));
        // A fixed instant, so the read-back date and the date quoted in the reply can be compared
        // exactly.
        Date date = new Date(1700000000000L);
        mail.setDate(date);
        mail.setSubject("Plans");
        mail.setParts(Collections.singletonList(part));
        mail.setAttachments(Collections.singletonList(att));
        // The part id 1.2 and the attachment name report.pdf are stored with the mail and checked
        // after it is read back.
        am.addMail(mail);

        Contact contact = new Contact();
        contact.setId("c-1");
        contact.setName("Bob");
        contact.setMailbox("bob@example.org");
        am.addContact(contact);

        assertTrue(context.getDatabasePath("mail_" + BOX + ".db").exists());

        // a fresh manager reads everything from the database
        DBManager.initAccountDB(BOX, "db-pass");
        AccountManager again = new AccountManager(context, BOX);
        assertEquals("pw", again.getAccountInfo().getPassword());
        assertEquals("127.0.0.1", again.getMailServerConfig().getImapServer());
        assertEquals(5, again.getMailFolderList().size());
        MailFolder inbox = again.getMailFolderForOrder(1);
        assertEquals("INBOX", inbox.getPath());

        final List<List<Mail>> got = new ArrayList<>();
        // The result comes to a listener, not as a return value; onSuccess appends the list to got
        // so the loop below can see it.
        again.getMailsForFolder(inbox, new GetMailsListener() {
            @Override
            public void onSuccess(List<Mail> mails) {
                got.add(mails);
            }

            @Override
            public void onFail(int errorCode) {
                // A failure reported to the listener throws an AssertionError that carries the
                // code.
                throw new AssertionError("onFail " + errorCode);
            }
        });
        // Waits at most 500 rounds of 10 ms, so at least about 5 seconds, and idles the main
        // looper each round so callbacks posted to it run; it stops as soon as got holds a list.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop ran out, got is empty and get(0) throws, failing the test.
        Mail back = got.get(0).get(0);
        again.transferToDetailsMail(back);
        assertEquals("Plans", back.getSubject());
        assertEquals(date, back.getDate());
        assertEquals("Ann", back.getFrom().getDisplayName());
        assertEquals("1.2", back.getParts().get(0).getPartId());
        assertEquals("report.pdf", back.getAttachments().get(0).getName());
        assertEquals("Bob", again.getContact("bob@example.org").getName());

        // the reply quotes the original's sender, date (on the 24-hour clock), subject and text
        back.setBodyText("<p>See you at noon</p>");
        // Builds a reply from back, passing its To list, the subject Re: Plans, the HTML text
        // <p>OK</p> and the stored account info.
        Mail reply = MailUtils.getMail(context, back, back.getTo(), null, null, "Re: Plans", "<p>OK</p>",
                null, null, again.getAccountInfo());
        String body = reply.getBodyText();
        assertTrue(body.contains("<p>OK</p>"));
        assertTrue(body.contains("Ann"));
        assertTrue(body.contains("ann@example.org"));
        assertTrue(body.contains(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date)));
        assertTrue(body.contains("Plans"));
        assertTrue(body.contains("<p>See you at noon</p>"));
        // Besides its body text, the reply also gets a path for its HTML body.
        assertNotNull(reply.getBodyHtmlPath());
    }
}
