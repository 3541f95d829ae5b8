/*
 * Checks folder management against the server. A folder "Old" holding one mail is created on the
 * server before the account is added. The manager screen is opened from account info, and the test
 * creates, renames and deletes folders there. Each step is checked both in the list and in the
 * server's IMAP store. input fills whichever dialog was shown last, and menu reaches a row's
 * actions by swiping it left.
 */
package com.galvenia.mailui.mailfolder;

import static com.galvenia.mailui.mailfolder.EditModeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.account.AccountInfoActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

/** Job 14: folders: create, rename and delete in FolderManagerActivity; the server's folders follow. */
@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {

    @Test
    public void createRenameDelete() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        GreenMailUser user = App.server().greenMail.getUserManager().getUserByEmail(box);
        ImapHostManager imap = App.server().greenMail.getManagers().getImapHostManager();
        MimeMessage m = LocalMailServer.message("bob@mail.test", box, "Kept");
        m.setText("Old news", "utf-8");
        // createMailbox returns the new folder, so the mail is appended to it right away.
        imap.createMailbox(user, "Old").appendMessage(m, new Flags(), new Date());
        App.addAccount(box);
        Activity info = App.start(AccountInfoActivity.class, AccountInfoActivity.getIntent(RuntimeEnvironment.getApplication(), box));
        App.click(info.findViewById(R.id.ll_folder_manager));
        Activity manager = App.next(info);
        ListView list = manager.findViewById(R.id.listview);
        assertNotNull(row(list, "Old"));

        App.click(manager.findViewById(R.id.tv_add));
        // Tapping tv_add is expected to show the name dialog that input fills in.
        input("Work");
        App.waitUntil(() -> row(list, "Work") != null);
        assertNotNull(imap.getFolder(user, "Work"));

        // a name in use is refused
        App.click(manager.findViewById(R.id.tv_add));
        input("Old");
        assertEquals(manager.getString(R.string.mailui_tips_folder_name_exists), App.toast());
        // The list still holds exactly Old and Work, so the duplicate name added no row.
        assertEquals(2, list.getAdapter().getCount());

        // Item 0 of the swiped row's menu renames the folder through the same name dialog.
        menu(list, row(list, "Work"), 0);
        input("Projects");
        App.waitUntil(() -> row(list, "Projects") != null);
        assertNull(imap.getFolder(user, "Work"));
        assertNotNull(imap.getFolder(user, "Projects"));

        // deleting with its mails puts them into the trash
        menu(list, row(list, "Old"), 1);
        ListView actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        assertEquals(manager.getString(R.string.mailui_delete_folder_with_mails), actions.getAdapter().getItem(0));
        actions.performItemClick(null, 0, 0);
        App.waitUntil(() -> row(list, "Old") == null);
        assertNull(imap.getFolder(user, "Old"));
        // Deleting with mails moves "Kept" into the "已删除" folder before Old is removed.
        assertEquals("Kept", imap.getFolder(user, "已删除").getMessages().get(0).getMimeMessage().getSubject());
        // Only Projects is left.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Types a folder name into the input dialog and confirms. */
    private static void input(String name) {
        // The name dialog is the most recently shown one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_dialog_content)).setText(name);
        App.click(d.findViewById(R.id.tv_dialog_right_button));
    }

    /** Swipes the row to the left so its menu opens, then taps menu item i. */
    private static void menu(ListView list, View row, int i) {
        long t = SystemClock.uptimeMillis();
        // The swipe starts 10 px inside the list's right edge, at the row's vertical middle, so
        // every event lands on that row.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        // The finger moves 100 and then 400 px to the left and lifts; all events share the time t.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x - e[1], y, 0));
        }
        // A positive scrollX shows that the row slid left to reveal its menu.
        assertTrue(row.getScrollX() > 0);
        // Child 1 of the row is expected to hold the menu, and its child i is the item to tap.
        App.click(((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(i));
    }
}
