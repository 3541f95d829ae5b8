/*
 * Checks the whole compose flow of a new mail, from recipient checks to the MIME structure that
 * arrives. A first write screen is given a malformed address and must refuse it with a dialog and
 * stay open. The test then writes a file, a folder holding another file, and a JPEG into external
 * storage and registers the photo with Gallery. A second write screen gets To, Cc and Bcc, a
 * subject and bold text. It attaches a file through the file picker and a photo through the
 * gallery, each tried once with a pick that is abandoned. A photo is also inserted into the body.
 * Each picker's result is handed back by returnTo because every screen here is built on its own.
 * The sent mail is read from each recipient's inbox and from Sent Items.
 */
package com.galvenia.mailui.writemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.fileexplorer.entity.FileInfo;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Job 10: a new mail with To, Cc and Bcc, bold text, a file, a photo and a photo in the body
 * reaches its recipients and a copy lands in Sent Items; an invalid address is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    @Test
    public void sendsMailWithAttachmentsAndBodyPhoto() throws Exception {
        App.newProcess();
        String me = App.newMailbox(), to = App.newMailbox(), cc = App.newMailbox(), bcc = App.newMailbox();
        App.addAccount(me);

        // The write screen is started directly from its intent, without going through the main
        // screen.
        WriteMailActivity bad = App.start(WriteMailActivity.class, WriteMailActivity.getWriteIntent(RuntimeEnvironment.getApplication()));
        // The address has two @ signs; the trailing ";" turns it into a token like a typed
        // separator.
        recipient(bad, R.id.et_tos, "bob@@mail.test");
        App.click(bad.findViewById(R.id.tv_send));
        TextView refused = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // The dialog shows the refused address in double quotes.
        assertEquals("\"bob@@mail.test\"", refused.getText().toString());
        assertFalse(bad.isFinishing());

        // The file picker's rows come from this directory, so the files written here are the ones
        // it lists.
        File dir = Environment.getExternalStorageDirectory();
        Files.write(new File(dir, "report.txt").toPath(), "figures".getBytes());
        File docs = new File(dir, "docs");
        docs.mkdir();
        Files.write(new File(docs, "old.txt").toPath(), "old".getBytes());
        File photo = new File(dir, "photo.jpg");
        // ImageIO writes a real 40 by 30 JPEG, so decoding and compressing it for the body can
        // succeed.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.holding(photo.getPath());

        WriteMailActivity write = App.start(WriteMailActivity.class, WriteMailActivity.getWriteIntent(RuntimeEnvironment.getApplication()));
        recipient(write, R.id.et_tos, to);
        // tv_ccbcc reveals the Cc and Bcc fields, which must happen before text is appended to
        // them.
        App.click(write.findViewById(R.id.tv_ccbcc));
        recipient(write, R.id.et_ccs, cc);
        recipient(write, R.id.et_bccs, bcc);
        App.type(write, R.id.et_subject, "Quarterly");
        RichEditor editor = write.findViewById(R.id.new_editor);
        App.click(write.findViewById(R.id.fl_font_bold));
        // The bold button shows its selected marker once tapped.
        assertEquals(View.VISIBLE, write.findViewById(R.id.iv_font_bold_selected).getVisibility());
        editor.onPageInput("<b>Hello</b> team");

        App.click(write.findViewById(R.id.iv_attachment));
        // popup() takes the item from the attachment popup; picker() clicks it and returns the
        // screen it starts.
        Activity files = picker(write, popup(R.id.ll_file));
        ListView list = files.findViewById(R.id.listview);
        // a file ticked in a folder that is then left is not picked
        tapFile(list, "docs");
        tapFile(list, "old.txt");
        // Back leaves the docs folder but stays in the picker; the disabled add button shows the
        // tick on old.txt was dropped.
        files.onBackPressed();
        assertFalse(files.findViewById(R.id.tv_add_to_mail).isEnabled());
        tapFile(list, "report.txt");
        App.click(files.findViewById(R.id.tv_add_to_mail));
        // The picker was built as its own activity, so its result reaches the write screen only
        // through returnTo.
        returnTo(write, files);
        App.click(write.findViewById(R.id.iv_attachment));
        pickPhoto(write, popup(R.id.ll_photo), true);
        // Two attachments: report.txt and the photo picked on the second try.
        assertEquals("2", ((TextView) write.findViewById(R.id.tv_attachment)).getText().toString());
        // A photo picked for the body is compressed off the main thread, then shown in the editor.
        pickPhoto(write, write.findViewById(R.id.iv_pics), false);
        // Waits until the compressed photo appears in the editor page as a base64 data URI.
        App.waitUntil(() -> App.page(editor).contains("<img src=\"data:image/jpeg;base64,"));
        // The bold text typed before the photo is still in the page.
        assertTrue(App.page(editor).contains("\"><b>Hello</b> team"));

        App.click(write.findViewById(R.id.tv_send));
        App.waitUntil(write::isFinishing);

        MimeMessage got = Landed.in(to, "INBOX").get(0);
        assertEquals("Quarterly", got.getSubject());
        // The Cc header carries the cc mailbox as its first and only entry checked.
        assertEquals(cc, got.getRecipients(Message.RecipientType.CC)[0].toString());
        // Bcc leaves no header in the delivered copy, yet 538 shows that mailbox still got the
        // mail.
        assertNull(got.getRecipients(Message.RecipientType.BCC));
        String parts = Landed.parts(got);
        // The sent mail is mixed, and its first part is related, whose HTML is the typed text
        // followed by an image that now points at a content id.
        assertTrue(parts, parts.startsWith("[mixed [related <b>Hello</b> team<img src=\"cid:"));
        // Takes the content id from the inline image's "disposition:filename:<id>" entry, e.g.
        // "inline:photo.jpg:<a1b2>" gives a1b2, which the HTML must then reference as "cid:a1b2".
        Matcher inline = Pattern.compile("inline:[^:]+:<(\\w+)>").matcher(parts);
        assertTrue(parts, inline.find());
        assertTrue(parts.contains("cid:" + inline.group(1) + "\""));
        // The data URI from the editor must have been replaced, not sent alongside the cid link.
        assertFalse(parts.contains("data:image"));
        // Both files are sent as attachments with no content id.
        assertTrue(parts, parts.contains("attachment:report.txt:null") && parts.contains("attachment:photo.jpg:null"));
        assertEquals(1, Landed.in(cc, "INBOX").size());
        assertEquals("Quarterly", Landed.in(bcc, "INBOX").get(0).getSubject());
        List<MimeMessage> sent = Landed.in(me, "Sent Items");
        assertEquals("Quarterly", sent.get(0).getSubject());
    }

    /** Types an address and a separator into a recipient field, which makes it a token. */
    private static void recipient(Activity activity, int id, String address) {
        ((TextView) activity.findViewById(id)).append(address + ";");
        // Idles the main looper once so the field can turn the text into a token.
        App.waitUntil(() -> true);
    }

    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static Activity picker(Activity from, View trigger) {
        App.click(trigger);
        return App.next(from);
    }

    /** Hands the result of a finished picker back to the screen that started it. */
    private static void returnTo(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        // Passes the picker's original intent, result code and result data to from's
        // onActivityResult as the system would.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        App.waitUntil(() -> true);
    }

    private static int waitRows(AdapterView<?> list, int count) {
        // Waits until the adapter has at least count rows and returns how many it has then.
        App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        return list.getAdapter().getCount();
    }

    /** Waits for the row of this file or folder and taps it. */
    private static void tapFile(ListView list, String name) {
        // A one-element array lets the lambda report the row it found.
        int[] row = {-1};
        App.waitUntil(() -> {
            // The adapter may still be null while the picker loads, so the loop checks it on every
            // pass.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (((FileInfo) list.getAdapter().getItem(i)).getFilename().equals(name)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The click goes to ll_item inside a freshly built row view, not to the row itself.
        App.click(list.getAdapter().getView(row[0], null, list).findViewById(R.id.ll_item));
    }

    /**
     * The gallery: the all-photos folder, then the photo ticked and added to the mail; with
     * leaveOnce the photo is first ticked and the folder left without adding.
     */
    private static void pickPhoto(Activity write, View trigger, boolean leaveOnce) {
        Activity folders = picker(write, trigger);
        ListView list = folders.findViewById(R.id.listview);
        // Waits for at least two folder rows before tapping row 0, the all-photos folder.
        waitRows(list, 2);
        App.click(list.getAdapter().getView(0, null, list));
        Activity photos = App.next(folders);
        AdapterView<?> grid = photos.findViewById(R.id.gridview);
        waitRows(grid, 1);
        if (leaveOnce) {
            // With leaveOnce, the photo is ticked and the folder left by back, then row 0 is
            // opened again from the same folder screen.
            App.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_selected));
            App.click(photos.findViewById(R.id.iv_back));
            App.click(list.getAdapter().getView(0, null, list));
            photos = App.next(folders);
            grid = photos.findViewById(R.id.gridview);
            waitRows(grid, 1);
        }
        // The photo is ticked again in whichever photo screen is current and added to the mail.
        App.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_selected));
        App.click(photos.findViewById(R.id.tv_add_to_mail));
        // Order matters: returnTo asserts its picker is finishing, so the photo screen's result
        // must reach the folder screen before the folder screen's result is passed to write.
        returnTo(folders, photos);
        returnTo(write, folders);
    }
}
