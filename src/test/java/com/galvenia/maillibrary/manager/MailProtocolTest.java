package com.galvenia.maillibrary.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvenia.maillibrary.listener.GetMailsListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.testutil.LocalMailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** Logging in, folders, listing, reading and sending against GreenMail, joined as MailUIManager does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailProtocolTest {
    private final LocalMailServer server = new LocalMailServer();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the one callback a listener gets: "ok", the mail list, or the error code. */
    static class Result implements MailOperationListener, GetMailsListener {
        volatile Object value;

        public void onSuccess() { value = "ok"; }

        public void onSuccess(List<Mail> mails) { value = mails; }

        public void onFail(int errorCode) { value = errorCode; }

        Object await() throws InterruptedException {
            for (int i = 0; i < 400 && value == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return value;
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    private AccountManager account(String box, String password, MailServerConfig config) {
        LogUtil.init(context, false);
        DBManager.init(context);
        DBManager.initAccountDB(box, "db-pass");
        AccountManager am = new AccountManager(context, box);
        AccountInfo info = new AccountInfo();
        info.setMailbox(box);
        info.setPassword(password);
        info.setNickName("ann");
        am.addNewAccountInfo(info);
        am.setMailServerConfig(config);
        return am;
    }

    private static Object call(java.util.function.Consumer<Result> start) throws Exception {
        Result r = new Result();
        start.accept(r);
        return r.await();
    }

    @Test
    public void imapAccountLogsInListsReadsAndSends() throws Exception {
        server.addUser("ann@local.test", "secret");
        server.addUser("bob@local.test", "other");
        MimeMessage m = LocalMailServer.message("bob@local.test", "ann@local.test", "Quarterly");
        MimeBodyPart plain = new MimeBodyPart();
        plain.setText("Hello Ann", "utf-8");
        MimeBodyPart html = new MimeBodyPart();
        html.setText("<p>Hello <b>Ann</b></p>", "utf-8", "html");
        MimeBodyPart file = new MimeBodyPart();
        file.setContent("1,2,3", "text/csv");
        file.setFileName("numbers.csv");
        MimeMultipart mixed = new MimeMultipart(new MimeBodyPart());
        mixed.getBodyPart(0).setContent(new MimeMultipart("alternative", plain, html));
        mixed.addBodyPart(file);
        m.setContent(mixed);
        server.deliver("ann@local.test", m);

        MailServerConfig config = server.config(false);
        AccountManager am = account("ann@local.test", "secret", config);
        AccountInfo info = am.getAccountInfo();
        assertEquals("ok", call(r -> new SMTPManager(context, info, config).login(r)));
        assertEquals("ok", call(r -> new IMAPManager(context, info, config).login(r)));
        assertEquals("ok", call(am::getAllFolders));
        am.getAllNewInfo();
        assertEquals("INBOX", am.getMailFolderForOrder(1).getPath());
        assertEquals("Sent Items", am.getMailFolderForOrder(3).getPath());
        assertEquals("草稿箱", am.getMailFolderForOrder(4).getPath());
        assertEquals("垃圾邮件", am.getMailFolderForOrder(5).getPath());
        assertEquals("已删除", am.getMailFolderForOrder(6).getPath());

        MailFolder inbox = am.getMailFolderForOrder(1);
        List<?> mails = (List<?>) call(r -> am.getMailsForFolder(inbox, r));
        assertEquals(1, mails.size());
        Mail mail = (Mail) mails.get(0);
        assertEquals("Quarterly", mail.getSubject());
        assertEquals("bob@local.test", mail.getFrom().getMailbox());
        assertEquals("Hello Ann", mail.getBodySummary());
        assertEquals("numbers.csv", mail.getAttachments().get(0).getName());
        assertEquals("ok", call(r -> am.getMailContent(mail, r)));
        assertEquals("<p>Hello <b>Ann</b></p>", mail.getBodyText());

        List<MailAddress> to = Collections.singletonList(new MailAddress("bob@local.test", "Bob"));
        assertEquals("ok", call(r -> am.sendMail(to, null, null, "Re: Quarterly", "<p>Thanks</p>",
                false, null, null, false, r)));
        assertTrue(server.greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage arrived = server.greenMail.getReceivedMessagesForDomain("bob@local.test")[0];
        assertEquals("Re: Quarterly", arrived.getSubject());
        assertEquals(1, server.greenMail.getManagers().getImapHostManager()
                .getFolder(server.greenMail.getUserManager().getUser("ann@local.test"), "Sent Items")
                .getMessageCount());
    }

    @Test
    public void wrongPasswordFailsWithAuthenticationCode() throws Exception {
        server.addUser("cid@local.test", "secret");
        MailServerConfig config = server.config(false);
        AccountInfo info = account("cid@local.test", "wrong", config).getAccountInfo();
        assertEquals(5, call(r -> new SMTPManager(context, info, config).login(r)));
        assertEquals(5, call(r -> new IMAPManager(context, info, config).login(r)));
    }

    @Test
    public void popAccountLogsInAndLists() throws Exception {
        server.addUser("dan@local.test", "secret");
        for (String subject : new String[]{"first", "second"}) {
            MimeMessage m = LocalMailServer.message("bob@local.test", "dan@local.test", subject);
            m.setText("body of " + subject, "utf-8");
            server.deliver("dan@local.test", m);
        }
        MailServerConfig config = server.config(true);
        AccountManager am = account("dan@local.test", "secret", config);
        AccountInfo info = am.getAccountInfo();
        assertEquals("ok", call(r -> new POPManager(context, info, config).login(r)));
        assertEquals("ok", call(am::getAllFolders));
        MailFolder inbox = am.getMailFolderForOrder(1);
        assertEquals(2, inbox.getUidNext());
        List<?> mails = (List<?>) call(r -> am.getMailsForFolder(inbox, r));
        assertEquals(2, mails.size());
        for (Object o : mails) {
            // the POP message index is the uid; headers arrive in any order
            Mail mail = (Mail) o;
            assertEquals(mail.getUid() == 1 ? "first" : "second", mail.getSubject());
        }
    }
}
