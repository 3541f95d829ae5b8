/*
 * Sends an encrypted mail from WriteMailActivity as alice and checks that bob decrypts it in
 * MailDetailActivity. Both accounts get keys through Keys.account. Alice is added last, so she is
 * the selected account that writes the mail, and only her key is logged in. The test then reads
 * the stored message straight from GreenMail to check that the body is not in clear. Next it
 * switches to bob, opens the mail from his inbox, logs his key in when asked, and checks that the
 * decrypted body shows.
 */
package com.galvenia.mailui.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.testutil.App;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jakarta.mail.internet.MimeMessage;
import jp.wasabeef.richeditor.RichEditor;

/** Job 23: an encrypted mail from WriteMailActivity, decrypted by its recipient in MailDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedMailTest {

    @Test
    public void sendEncryptedThenDecrypt() throws Exception {
        App.newProcess();
        String bob = App.newMailbox();
        // Bob has a registered, downloaded key that is not logged in.
        Keys.account(bob, "pin-b");
        String alice = App.newMailbox();
        assertTrue(Keys.account(alice, "pin-a").loginKey("pin-a"));

        // The write screen is started directly with its write intent, not through the main screen.
        Activity write = App.start(WriteMailActivity.class, WriteMailActivity.getWriteIntent(RuntimeEnvironment.getApplication()));
        ((SwitchButton) write.findViewById(R.id.sb_encrypted)).setChecked(true);
        ((EditText) write.findViewById(R.id.et_tos)).append(bob + ",");
        // what the editor page reports as the user types
        ((RichEditor) write.findViewById(R.id.new_editor)).onPageInput("<p>the secret text</p>");
        // The body is set through the editor's page callback above, because a plain type cannot
        // reach the rich editor.
        App.type(write, R.id.et_subject, "sealed");
        App.click(write.findViewById(R.id.tv_send));
        App.waitUntil(write::isFinishing);

        GreenMail gm = App.server().greenMail;
        // Reads bob's inbox through GreenMail's IMAP host manager, the copy the server stored.
        List<StoredMessage> inbox = gm.getManagers().getImapHostManager()
                .getInbox(gm.getUserManager().getUserByEmail(bob)).getMessages();
        assertEquals(1, inbox.size());
        MimeMessage received = inbox.get(0).getMimeMessage();
        assertEquals("sealed", received.getSubject());
        // The encryption header is present, and no part of the raw message contains the word
        // secret, so the body did not travel in clear.
        assertNotNull(received.getHeader("X-IBC-SecMail"));
        assertFalse(GreenMailUtil.getWholeMessage(received).contains("secret"));

        // bob, whose key is not logged in, opens it from his inbox
        MailUIManager.changeAccount(bob);
        Activity main = App.launch();
        ListView list = main.findViewById(R.id.listview);
        // Waits for at least one row beyond the header views.
        App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ListAdapter rows = list.getAdapter();
        // Builds the view for the first mail row after the headers from the adapter and taps it.
        App.click(rows.getView(list.getHeaderViewsCount(), null, list));
        Activity detail = App.next(main);
        // The encrypted panel shows first, in place of the body.
        App.waitUntil(() -> detail.findViewById(R.id.ll_encrypted).getVisibility() == View.VISIBLE);
        App.click(detail.findViewById(R.id.tv_decrypted));
        Activity key = App.next(detail); // the key login screen comes first
        App.type(key, R.id.et_password, "pin-b");
        App.click(key.findViewById(R.id.loadingbuttton));
        App.waitUntil(key::isFinishing);
        // The second tap, with bob's key now logged in, decrypts the mail and switches to the
        // normal panel.
        App.click(detail.findViewById(R.id.tv_decrypted));
        App.waitUntil(() -> detail.findViewById(R.id.ll_normal).getVisibility() == View.VISIBLE);
        assertTrue(App.page(detail.findViewById(R.id.webView)).contains("the secret text"));
    }
}
