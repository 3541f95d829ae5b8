/*
 * Checks that a new mail left through the draft choice is stored on the server and can be reopened
 * and sent. An empty write screen is cancelled first; it must close without offering a draft. A
 * filled one is cancelled and the second popup item saves it, and the test reads the server folder
 * directly. It then opens that folder through the drawer, opens the first row into a write screen
 * and sends it. Last, it checks the recipient's inbox, the emptied drafts folder and Sent Items.
 */
package com.galvenia.mailui.writemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.mailui.util.MailFolderUtil;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jakarta.mail.internet.MimeMessage;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Job 12: a mail left with "save draft" lands in the drafts folder on the server; reopened from
 * the drafts folder and sent, it reaches its recipient and the draft is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void savesReopensAndSendsDraft() throws Exception {
        // Clears the selected account that an earlier test in the same JVM may have left, so the
        // account added next is the one the screens use.
        App.newProcess();
        String me = App.newMailbox(), bob = App.newMailbox();
        App.addAccount(me);
        Activity main = App.launch();

        // Leaving a new mail with nothing in it offers no draft.
        WriteMailActivity empty = write(main);
        App.click(empty.findViewById(R.id.tv_cancel));
        assertTrue(empty.isFinishing());

        WriteMailActivity write = write(main);
        ((TextView) write.findViewById(R.id.et_tos)).append(bob + ";");
        App.type(write, R.id.et_subject, "Draft one");
        ((RichEditor) write.findViewById(R.id.new_editor)).onPageInput("Work in progress");
        // A condition that is already true makes waitUntil idle the main looper exactly once,
        // letting the editor and recipient token handle their input before cancel.
        App.waitUntil(() -> true);
        App.click(write.findViewById(R.id.tv_cancel));
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // The save choice is expected at position 1; performItemClick passes 1 as both the
        // position and the id.
        assertEquals(write.getString(R.string.mailui_save_draft), choices.getItemAtPosition(1));
        choices.performItemClick(null, 1, 1);
        App.waitUntil(write::isFinishing);
        assertEquals(write.getString(R.string.mailui_save_drafts_success), App.toast());
        MimeMessage draft = Landed.in(me, "草稿箱").get(0);
        assertEquals("Draft one", draft.getSubject());
        assertEquals("[" + bob + "]", Landed.addresses(draft.getAllRecipients()));

        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer rows are matched by the display name MailFolderUtil gives the selected
        // account's folder for that order, so the test follows whatever name the drawer shows.
        String drafts = MailFolderUtil.getName(MailUIManager.getSelectedAccountManager().getMailFolderForOrder(4));
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row each time; rows without tv_folder
            // yield null and are skipped.
            View row = drawer.getAdapter().getView(i, null, drawer);
            TextView name = row.findViewById(R.id.tv_folder);
            if (name != null && drafts.equals(name.getText().toString())) {
                // There is no break, so every row whose name matches is clicked.
                App.click(row);
            }
        }
        ListView list = main.findViewById(R.id.listview);
        // More than one row means row 0 exists alongside at least one other row.
        App.waitUntil(() -> list.getAdapter().getCount() > 1);
        App.click(list.getAdapter().getView(0, null, list));
        WriteMailActivity edit = (WriteMailActivity) App.next(main);
        RichEditor body = edit.findViewById(R.id.new_editor);
        // Send is tapped only once it is enabled and the editor page has loaded the saved body,
        // which sits right before the closing body tag.
        App.waitUntil(() -> edit.findViewById(R.id.tv_send).isEnabled() && App.page(body).contains("\">Work in progress</body>"));
        assertEquals("Draft one", ((TextView) edit.findViewById(R.id.et_subject)).getText().toString());
        App.click(edit.findViewById(R.id.tv_send));
        App.waitUntil(edit::isFinishing);

        MimeMessage got = Landed.in(bob, "INBOX").get(0);
        assertEquals("Draft one", got.getSubject());
        assertEquals("Work in progress", Landed.parts(got));
        // The drafts folder reads as empty because in() counts only messages not flagged deleted.
        assertTrue(Landed.in(me, "草稿箱").isEmpty());
        assertEquals(1, Landed.in(me, "Sent Items").size());
    }

    private static WriteMailActivity write(Activity main) {
        App.click(main.findViewById(R.id.iv_write_mail));
        WriteMailActivity write = (WriteMailActivity) App.next(main);
        App.waitUntil(() -> true);
        return write;
    }
}
