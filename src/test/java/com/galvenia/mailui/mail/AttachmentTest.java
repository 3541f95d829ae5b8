/*
 * Tests downloading a mail attachment and opening it. It delivers a two-part mail, text and a PDF
 * of known bytes, then opens the mail from the list and taps its single attachment cell, which
 * starts DownloadAttachmentActivity. The end of the download shows as the button label changing to
 * the open-with-another-app text. The saved file, found through the attachment held by
 * MailUIManager.currentMail, must match the sent bytes, and the button must start an ACTION_VIEW
 * intent for that file.
 */
package com.galvenia.mailui.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.maildetails.DownloadAttachmentActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** Job 9: an attachment is downloaded from the mail's screen, saved with its bytes and opened by an intent. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    @Test
    public void downloadAndOpen() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        // Byte i holds i times 7 cut to 8 bits; byte 37, for example, holds 259 − 256 = 3. This
        // fills the 3000 bytes with varied values that a changed or truncated transfer would not
        // reproduce.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        MimeBodyPart text = new MimeBodyPart();
        text.setText("See the file", "utf-8");
        MimeBodyPart file = new MimeBodyPart();
        file.setContent(bytes, "application/pdf");
        file.setFileName("report.pdf");
        MimeMessage m = LocalMailServer.message("bob@mail.test", box, "Report");
        // The multipart holds the text part first and the file second, so the grid below should
        // show exactly one cell.
        m.setContent(new MimeMultipart(text, file));
        App.server().deliver(box, m);

        App.addAccount(box);
        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        // Waits until the mail list has more than one child before tapping the first.
        App.waitUntil(() -> list.getChildCount() > 1);
        App.click(list.getChildAt(0));
        Activity detail = App.next(main);
        GridView grid = detail.findViewById(R.id.gv_attachment);
        App.waitUntil(() -> grid.getChildCount() == 1);
        assertEquals("report.pdf", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        App.click(grid.getChildAt(0));
        Activity download = App.next(detail);
        assertEquals(DownloadAttachmentActivity.class, download.getClass());
        TextView button = download.findViewById(R.id.tv_cancel);
        String open = download.getString(R.string.mailui_open_file_other);
        // The button starts as cancel and turns into the open-with-another-app label once the
        // download ends; the test waits for that label.
        App.waitUntil(() -> open.contentEquals(button.getText()));
        // The opened mail is read from MailUIManager.currentMail to find where its first
        // attachment was saved.
        MailAttachment attachment = MailUIManager.currentMail.getAttachments().get(0);
        File saved = new File(attachment.getFilePath());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        App.click(button);
        // The open tap is checked through the next activity Robolectric recorded: a view action on
        // a file Uri of the saved path.
        Intent view = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
    }
}
