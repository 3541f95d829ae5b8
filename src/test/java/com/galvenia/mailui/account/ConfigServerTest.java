package com.galvenia.mailui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.model.entity.MailServerConfig;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.test.MainActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 3: add an account with manual server settings, on the IMAP and the POP tab. */
@RunWith(RobolectricTestRunner.class)
public class ConfigServerTest {
    private String mailbox;
    private Activity add;

    @Before
    public void setUp() throws Exception {
        App.newProcess();
        // a domain with no automatic settings
        mailbox = "manual" + System.nanoTime() % 100000 + "@other.test";
        App.server().addUser(mailbox, "secret");
        Screens.deliver(mailbox, "Only mail");
        add = App.launch();
    }

    /** Opens the manual screen from add-account with password and fills in the local server. */
    private Activity config(String password, boolean pop) {
        App.type(add, R.id.et_mailbox, mailbox);
        App.type(add, R.id.et_password, password);
        App.click(add.findViewById(R.id.tv_config));
        Activity config = App.next(add);
        if (pop) {
            App.click(config.findViewById(R.id.tv_tab_right));
        }
        // the local server speaks plain text: both SSL switches off
        ((SwitchButton) config.findViewById(R.id.sb_receiver)).toggle();
        ((SwitchButton) config.findViewById(R.id.sb_sent)).toggle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pop ? "110" : "143", Screens.text(config, R.id.et_receiver_port));
        assertEquals("25", Screens.text(config, R.id.et_sent_port));
        MailServerConfig server = App.server().config(pop);
        App.type(config, R.id.et_receiver_server, LocalMailServer.HOST);
        App.type(config, R.id.et_receiver_port, "" + (pop ? server.getPopPort() : server.getImapPort()));
        App.type(config, R.id.et_sent_server, LocalMailServer.HOST);
        App.type(config, R.id.et_sent_port, "" + server.getSmtpPort());
        return config;
    }

    /** Saves, hands the result back to add-account as the system does, and returns the main screen. */
    private Activity save(Activity config) {
        Intent opened = shadowOf(add).getNextStartedActivityForResult().intent;
        App.click(config.findViewById(R.id.tv_save));
        long tapped = System.currentTimeMillis();
        App.waitUntil(config::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // as after a login of real length, the main screen's own tab click falls outside the
        // click guard's window of the save tap
        App.waitUntil(() -> System.currentTimeMillis() - tapped > 310);
        shadowOf(add).receiveResult(opened, Activity.RESULT_OK, null);
        Activity main = App.next(add);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(List.of(mailbox), MailUIManager.getAccounts());
        return main;
    }

    @Test
    public void imapTab() {
        Activity config = config("secret", false);
        App.type(config, R.id.et_sent_port, "");
        assertFalse(config.findViewById(R.id.tv_save).isEnabled());
        App.type(config, R.id.et_sent_port, "99999999999");
        assertFalse(config.findViewById(R.id.tv_save).isEnabled());
        App.type(config, R.id.et_receiver_port, "99999999999");
        assertFalse(config.findViewById(R.id.tv_save).isEnabled());
        App.type(config, R.id.et_receiver_port, "" + App.server().config(false).getImapPort());
        App.type(config, R.id.et_sent_port, "" + App.server().config(false).getSmtpPort());
        Activity main = save(config);
        assertFalse(MailUIManager.getSelectedAccountManager().getMailServerConfig().isUsePop());
        App.waitUntil(() -> Screens.subjects(main).contains("Only mail"));
    }

    /** A POP inbox holding exactly one mail lists it (message 1 is a page of its own). */
    @Test
    public void popTab() {
        Activity config = config("wrong", true);
        App.click(config.findViewById(R.id.tv_save));
        String error = ErrorCodeUtil.getErrorString(config, 5);
        App.waitUntil(() -> error.equals(App.toast()));
        assertTrue(MailUIManager.getAccounts().isEmpty());
        assertFalse(config.isFinishing());

        App.type(config, R.id.et_password_1, "secret");
        Activity main = save(config);
        assertTrue(MailUIManager.getSelectedAccountManager().getMailServerConfig().isUsePop());
        App.waitUntil(() -> Screens.subjects(main).equals(List.of("Only mail")));
    }

    /** A POP inbox that is empty at login lists the mail that arrives later, on a pull. */
    @Test
    public void popEmptyInbox() throws Exception {
        mailbox = "empty" + System.nanoTime() % 100000 + "@other.test";
        App.server().addUser(mailbox, "secret");
        Activity main = save(config("secret", true));
        Screens.deliver(mailbox, "Later mail");
        App.waitUntil(() -> MailUIManager.getSelectedAccountManager().getMailFolderList().stream().noneMatch(MailFolder::isUpdating));
        App.pull(main.findViewById(R.id.pullrefreshlayout));
        App.waitUntil(() -> Screens.subjects(main).equals(List.of("Later mail")));
    }
}
