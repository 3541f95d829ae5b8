/*
 * Checks the mail list's edit mode by its effect on the local server's store. Three unread mails
 * are delivered to the inbox. A long press on a row starts selection, and the bottom bar's mark,
 * move and delete actions are then checked against server flags and folders. The box field lets
 * folder, subjects and flagged look up this user's folders between UI steps. The steps build on
 * each other: later checks rely on Two having been moved and Three having been deleted. row and
 * text are package-visible so that FolderManagerTest can reuse them.
 */
package com.galvenia.mailui.mailfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.mailfolder.SelectMailFolderActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

/** Job 13: the mail list's edit mode: select mails, mark read and flagged, move, delete; all on the server. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    /**
     * Set at the start of the test and read by the server lookup helpers.
     */
    private String box;

    @Test
    public void selectMarkMoveDelete() throws Exception {
        App.newProcess();
        box = App.newMailbox();
        // Delivered before the account is added, so the first update lists all three.
        for (String s : new String[]{"One", "Two", "Three"}) {
            MimeMessage m = LocalMailServer.message("bob@mail.test", box, s);
            m.setText("About " + s, "utf-8");
            App.server().deliver(box, m);
        }
        App.addAccount(box);
        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        App.waitUntil(() -> row(list, "One") != null && row(list, "Three") != null);

        // A long press starts edit mode with One checked, and clicking Two adds it, giving "2
        // selected".
        row(list, "One").performLongClick();
        App.click(row(list, "Two"));
        assertEquals("2 selected", text(main, R.id.tv_selected_count));
        // v_flagged opens a popup, and its mailui_mark_read item marks both checked mails as read
        // on the server.
        act(main, R.id.v_flagged, R.string.mailui_mark_read);
        App.waitUntil(() -> flagged("INBOX", "One", Flags.Flag.SEEN) && flagged("INBOX", "Two", Flags.Flag.SEEN));
        // Three was not checked, so it must stay unread.
        assertFalse(flagged("INBOX", "Three", Flags.Flag.SEEN));
        App.waitUntil(() -> row(list, "Two").findViewById(R.id.iv_unread).getVisibility() == View.GONE);

        // One alone, now read: its menu offers "unread" and "flag"
        row(list, "One").performLongClick();
        // Only One is checked this time, so the flag goes on it alone.
        act(main, R.id.v_flagged, R.string.mailui_mark_flagged);
        App.waitUntil(() -> flagged("INBOX", "One", Flags.Flag.FLAGGED));
        assertFalse(flagged("INBOX", "Two", Flags.Flag.FLAGGED));

        // unchecking the only mail leaves nothing to act on
        row(list, "Three").performLongClick();
        // In edit mode a click toggles the row, so this unchecks the only checked mail.
        App.click(row(list, "Three"));
        assertEquals("0 selected", text(main, R.id.tv_selected_count));
        assertFalse(main.findViewById(R.id.v_delete).isEnabled());
        assertFalse(main.findViewById(R.id.v_move).isEnabled());
        // Cancel leaves edit mode before the next long press starts a new selection.
        App.click(main.findViewById(R.id.tv_cancel));

        row(list, "Two").performLongClick();
        App.click(main.findViewById(R.id.v_move));
        Activity select = App.next(main);
        assertEquals(SelectMailFolderActivity.class, select.getClass());
        ListView folders = select.findViewById(R.id.listview);
        // The trash folder is not offered as a place to move mail to.
        assertNull(row(folders, main.getString(R.string.mailui_folder_delete)));
        App.click(row(folders, main.getString(R.string.mailui_folder_sent)));
        App.waitUntil(select::isFinishing);
        // The picker finishes with RESULT_OK after the move, and the server then holds Two in
        // "Sent Items".
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(List.of("Two"), subjects("Sent Items"));
        assertFalse(subjects("INBOX").contains("Two"));

        row(list, "Three").performLongClick();
        App.click(main.findViewById(R.id.v_delete));
        // Deleting outside the trash moves the mail into the "已删除" folder instead of removing it;
        // Two has already left the inbox, so only One remains.
        App.waitUntil(() -> subjects("INBOX").equals(List.of("One")));
        assertEquals(List.of("Three"), subjects("已删除"));
        App.waitUntil(() -> row(list, "Three") == null);

        // in the trash a delete asks first, then removes the mail for good
        App.click(main.findViewById(R.id.iv_menu_open));
        ListView drawer = main.findViewById(R.id.left_drawer);
        String trash = main.getString(R.string.mailui_folder_delete);
        // row sees only laid-out rows, so the drawer is scrolled to its last entry to bring the
        // trash row into view.
        drawer.setSelection(drawer.getAdapter().getCount() - 1);
        App.waitUntil(() -> row(drawer, trash) != null);
        App.click(row(drawer, trash));
        App.waitUntil(() -> row(list, "Three") != null);
        row(list, "Three").performLongClick();
        // In the trash, Delete is confirmed through the mailui_sure_delete item.
        act(main, R.id.v_delete, R.string.mailui_sure_delete);
        // The wait ends only when the trash folder holds no message at all.
        App.waitUntil(() -> folder("已删除").getMessageCount() == 0);
    }

    /** Taps a bottom bar button, then the item with this text in its popup menu. */
    private static void act(Activity main, int button, int item) {
        App.click(main.findViewById(button));
        App.pick(main.getString(item));
    }

    /**
     * Looks the user up again on each call, based on box.
     */
    private MailFolder folder(String name) {
        GreenMailUser user = App.server().greenMail.getUserManager().getUserByEmail(box);
        return App.server().greenMail.getManagers().getImapHostManager().getFolder(user, name);
    }

    /**
     * getNonDeletedMessages leaves out messages that carry the deleted flag, so only mails still
     * live in the folder are counted.
     */
    private ArrayList<String> subjects(String folder) {
        ArrayList<String> s = new ArrayList<>();
        for (StoredMessage m : folder(folder).getNonDeletedMessages()) {
            s.add(subject(m));
        }
        return s;
    }

    /**
     * The first message with this subject decides the result; if no message has it, false is
     * returned, so a mail that was moved away reads as not flagged.
     */
    private boolean flagged(String folder, String subject, Flags.Flag flag) {
        for (StoredMessage m : folder(folder).getMessages()) {
            if (subject.equals(subject(m))) {
                return m.isSet(flag);
            }
        }
        return false;
    }

    /**
     * Wraps the checked exception so this can be called from lambdas and loops that declare no
     * throws.
     */
    private static String subject(StoredMessage m) {
        try {
            return m.getMimeMessage().getSubject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The shown row holding a view with this text, or null. */
    static View row(ListView list, String text) {
        // The match is on text that contains the string, ignoring case, so a row matches even if
        // the text is only part of a longer label.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
