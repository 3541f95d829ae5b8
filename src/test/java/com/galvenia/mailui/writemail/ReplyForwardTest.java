package com.galvenia.mailui.writemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Job 11: reply, reply all and forward from the mail's screen quote the original and reach the
 * right recipients; the original's inline image goes out as a related part.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest {

    @Test
    public void replyReplyAllAndForward() throws Exception {
        App.newProcess();
        String me = App.newMailbox(), alice = App.newMailbox(), bob = App.newMailbox(), carol = App.newMailbox(), dave = App.newMailbox();
        MimeMessage original = LocalMailServer.message(alice, me + ", " + bob, "Plans");
        original.setRecipients(Message.RecipientType.CC, carol);
        MimeBodyPart html = new MimeBodyPart();
        html.setText("<p>Original text</p><img src=\"cid:logo1\">", "utf-8", "html");
        MimeBodyPart logo = new MimeBodyPart();
        logo.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[]{-1, -40, 1, 2, 3}, "image/jpeg")));
        logo.setContentID("<logo1>");
        logo.setDisposition(Part.INLINE);
        MimeBodyPart related = new MimeBodyPart();
        related.setContent(new MimeMultipart("related", html, logo));
        MimeBodyPart notes = new MimeBodyPart();
        notes.setText("meeting notes");
        notes.setFileName("notes.txt");
        original.setContent(new MimeMultipart("mixed", related, notes));
        App.server().deliver(me, original);
        App.addAccount(me);

        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        App.click(list.getAdapter().getView(0, null, list));
        Activity detail = App.next(main);
        WebView body = detail.findViewById(R.id.webView);
        App.waitUntil(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null
                && shadowOf(body).getLastLoadDataWithBaseURL().data.contains("src=\"data:image/jpeg;base64,/9gBAgM=\""));

        WriteMailActivity reply = answer(detail, R.string.mailui_reply);
        assertEquals("Re:Plans", ((TextView) reply.findViewById(R.id.et_subject)).getText().toString());
        assertTrue(((RichEditor) reply.findViewById(R.id.old_editor)).getHtml().contains("Original text"));
        ((RichEditor) reply.findViewById(R.id.new_editor)).onPageInput("Sounds good");
        App.waitUntil(() -> true);
        App.click(reply.findViewById(R.id.tv_send));
        App.waitUntil(reply::isFinishing);
        MimeMessage got = Landed.in(alice, "INBOX").get(0);
        assertEquals("[" + me + "]", Landed.addresses(got.getFrom()));
        String parts = Landed.parts(got);
        assertTrue(parts, parts.contains("Sounds good") && parts.contains("Original text"));
        // The original's inline image, shown expanded, goes out as a related part again.
        assertTrue(parts, parts.startsWith("[related ") && parts.contains("<img src=\"cid:logo1\">") && parts.endsWith(":<logo1>]"));
        assertFalse(parts, parts.contains("data:image"));

        WriteMailActivity all = answer(detail, R.string.mailui_reply_all);
        App.click(all.findViewById(R.id.tv_send));
        App.waitUntil(all::isFinishing);
        got = Landed.in(carol, "INBOX").get(0);
        assertEquals("Re:Plans", got.getSubject());
        assertEquals("[" + alice + ", " + me + ", " + bob + "]", Landed.addresses(got.getRecipients(Message.RecipientType.TO)));
        assertEquals("[" + carol + "]", Landed.addresses(got.getRecipients(Message.RecipientType.CC)));
        assertEquals(1, Landed.in(bob, "INBOX").size());

        WriteMailActivity forward = answer(detail, R.string.mailui_forward);
        assertEquals("Fw:Plans", ((TextView) forward.findViewById(R.id.et_subject)).getText().toString());
        ((TextView) forward.findViewById(R.id.et_tos)).append(dave + ";");
        App.waitUntil(() -> forward.findViewById(R.id.tv_editor_tips).getVisibility() == View.GONE);
        App.click(forward.findViewById(R.id.tv_send));
        App.waitUntil(forward::isFinishing);
        parts = Landed.parts(Landed.in(dave, "INBOX").get(0));
        assertTrue(parts, parts.contains("Original text") && parts.contains(" attachment:notes_"));
        assertEquals(2, Landed.in(alice, "INBOX").size());
    }

    /** Taps the reply button and the given choice, and opens the write screen it starts. */
    private static WriteMailActivity answer(Activity detail, int choice) {
        App.click(detail.findViewById(R.id.v_reply));
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        for (int i = 0; i < items.getCount(); i++) {
            if (detail.getString(choice).equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        WriteMailActivity write = (WriteMailActivity) App.next(detail);
        App.waitUntil(() -> true);
        return write;
    }
}
