/*
 * Checks reply, reply all and forward started from the detail screen of one received mail. The
 * test builds a mixed message with an HTML body and a binary file, delivers it to the account
 * owner, and opens it from the main list. Each answer() call opens the reply popup, picks a choice
 * and returns the new write screen. Each send is checked through Landed: the subject prefix, the
 * quoted text, the To and Cc lists, and for the forward the file bytes.
 */
package com.galvenia.mailui.writemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Job 11: reply, reply all and forward from the mail's screen quote the original and reach the
 * right recipients.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest {
    /**
     * The bytes are plain ASCII with bare line feeds, and the forwarded copy must match them byte
     * for byte, so any line-ending change fails.
     */
    private static final byte[] AGENDA = "Agenda\n1. plans\n2. budget\n3. dates\n".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void replyReplyAllAndForward() throws Exception {
        App.newProcess();
        String me = App.newMailbox(), alice = App.newMailbox(), bob = App.newMailbox(), carol = App.newMailbox(), dave = App.newMailbox();
        // Alice sends to me and bob with carol on Cc, which gives reply all three kinds of address
        // to rebuild.
        MimeMessage original = LocalMailServer.message(alice, me + ", " + bob, "Plans");
        original.setRecipients(Message.RecipientType.CC, carol);
        MimeBodyPart html = new MimeBodyPart();
        html.setText("<p>Original text</p>", "utf-8", "html");
        // a binary file whose bytes happen to be ASCII, with bare line feeds
        MimeBodyPart agenda = new MimeBodyPart();
        agenda.setDataHandler(new DataHandler(new ByteArrayDataSource(AGENDA, "application/octet-stream")));
        // Forcing base64 lets the bytes travel untouched, whatever line endings they contain.
        agenda.setHeader("Content-Transfer-Encoding", "base64");
        agenda.setFileName("agenda.bin");
        original.setContent(new MimeMultipart("mixed", html, agenda));
        // The mail is delivered before the account is added, so it is already on the server when
        // the list first loads.
        App.server().deliver(me, original);
        App.addAccount(me);

        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        App.click(list.getAdapter().getView(0, null, list));
        Activity detail = App.next(main);
        WebView body = detail.findViewById(R.id.webView);
        // The detail web view must have loaded the original body before any answer can quote it.
        App.waitUntil(() -> App.page(body).contains("Original text"));

        WriteMailActivity reply = answer(detail, R.string.mailui_reply);
        // The prefix is "Re:" with no space after the colon.
        assertEquals("Re:Plans", ((TextView) reply.findViewById(R.id.et_subject)).getText().toString());
        // old_editor holds the quoted original, separate from the new_editor the reply text goes
        // into.
        assertTrue(App.page(reply.findViewById(R.id.old_editor)).contains("Original text"));
        ((RichEditor) reply.findViewById(R.id.new_editor)).onPageInput("Sounds good");
        App.waitUntil(() -> true);
        App.click(reply.findViewById(R.id.tv_send));
        App.waitUntil(reply::isFinishing);
        MimeMessage got = Landed.in(alice, "INBOX").get(0);
        // Landed.addresses formats the From header; only the account owner may appear.
        assertEquals("[" + me + "]", Landed.addresses(got.getFrom()));
        String parts = Landed.parts(got);
        // The part tree is passed as the failure message so a mismatch shows the whole structure.
        assertTrue(parts, parts.contains("Sounds good") && parts.contains("Original text"));

        WriteMailActivity all = answer(detail, R.string.mailui_reply_all);
        App.click(all.findViewById(R.id.tv_send));
        App.waitUntil(all::isFinishing);
        got = Landed.in(carol, "INBOX").get(0);
        assertEquals("Re:Plans", got.getSubject());
        // To lists the original sender first, then every original To address, including the
        // account's own.
        assertEquals("[" + alice + ", " + me + ", " + bob + "]", Landed.addresses(got.getRecipients(Message.RecipientType.TO)));
        // The original Cc is carried over unchanged.
        assertEquals("[" + carol + "]", Landed.addresses(got.getRecipients(Message.RecipientType.CC)));
        // Bob holds exactly one mail, the reply all; the plain reply went only to alice.
        assertEquals(1, Landed.in(bob, "INBOX").size());

        WriteMailActivity forward = answer(detail, R.string.mailui_forward);
        // Forward uses "Fw:", again with no space.
        assertEquals("Fw:Plans", ((TextView) forward.findViewById(R.id.et_subject)).getText().toString());
        ((TextView) forward.findViewById(R.id.et_tos)).append(dave + ";");
        // Send is tapped only after tv_editor_tips is gone.
        App.waitUntil(() -> forward.findViewById(R.id.tv_editor_tips).getVisibility() == View.GONE);
        App.click(forward.findViewById(R.id.tv_send));
        App.waitUntil(forward::isFinishing);
        got = Landed.in(dave, "INBOX").get(0);
        assertTrue(Landed.parts(got).contains("Original text"));
        assertArrayEquals(AGENDA, Landed.attached(got));
        // Alice has two mails, the reply and the reply all; the forward went only to dave.
        assertEquals(2, Landed.in(alice, "INBOX").size());
    }

    /** Taps the reply button and the given choice, and opens the write screen it starts. */
    private static WriteMailActivity answer(Activity detail, int choice) {
        App.click(detail.findViewById(R.id.v_reply));
        // pick walks the popup's items until one equals the choice's text.
        App.pick(detail.getString(choice));
        WriteMailActivity write = (WriteMailActivity) App.next(detail);
        // Idles the main looper once so the write screen's start-up tasks run before the caller
        // reads it.
        App.waitUntil(() -> true);
        return write;
    }
}
