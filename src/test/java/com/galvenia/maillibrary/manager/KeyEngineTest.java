package com.galvenia.maillibrary.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.maillibrary.MailLibManager;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.KeyConfig;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyEngineTest {
    private Context context = RuntimeEnvironment.getApplication();
    private int port;

    /** An account as MailUIManager.addNewAccount makes it, key server set as ConfigKeyActivity saves it. */
    private AccountManager account(String mailbox, String pin) {
        DBManager.initAccountDB(mailbox, "db-" + mailbox);
        AccountManager am = new AccountManager(context, mailbox);
        AccountInfo info = new AccountInfo();
        info.setMailbox(mailbox);
        info.setPassword("mail-pw");
        am.addNewAccountInfo(info);
        am.setMailServerConfig(new MailServerConfig());
        am.setDefaultKeyConfig();
        KeyConfig keyConfig = am.getKeyConfig();
        keyConfig.setIbc_server("127.0.0.1");
        keyConfig.setIbc_port(port);
        am.setKeyConfig(keyConfig);
        am.changeSecurityEngineConfig();
        // KeyActivity: download screen, member status, register, download
        am.resetSecurityEngineConfig();
        assertEquals(1, am.getMemberStatus(mailbox));
        assertNull(am.registerMail(mailbox, pin));
        assertEquals(0, am.getMemberStatus(mailbox));
        am.changeSecurityEngineConfig();
        assertEquals(1, am.downloadKey(pin));
        return am;
    }

    private String decrypt(AccountManager am, String path) throws Exception {
        Mail mail = new Mail();
        mail.setEncryptedPath(path);
        mail.setSaveAttachments(true);
        CountDownLatch done = new CountDownLatch(1);
        am.decryptedMail(mail, new MailOperationListener() {
            public void onSuccess() {
                done.countDown();
            }

            public void onFail(int errorCode) {
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return mail.getBodyText();
    }

    @Test
    public void keyIsRegisteredDownloadedLoggedInChangedUsedAndDeleted() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort(); // nothing listens there afterwards
        }
        MailLibManager.init(context, false);
        DBManager.init(context);
        AccountManager alice = account("alice@example.com", "pin-a");
        assertEquals(3, alice.getKeyStatus());
        assertFalse(alice.loginKey("wrong"));
        assertEquals(3, alice.getKeyStatus());
        assertTrue(alice.loginKey("pin-a"));
        assertEquals(1, alice.getKeyStatus());

        assertTrue(alice.changeKeyPass("pin-a", "pin-a2"));
        alice.logoutKey();
        assertFalse(alice.loginKey("pin-a"));
        assertTrue(alice.loginKey("pin-a2"));

        AccountManager bob = account("bob@example.com", "pin-b");
        AccountManager carol = account("carol@example.com", "pin-c");
        // SMTPManager: the built message is written to a temp .eml and encrypted for the sender
        File dir = context.getCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1.eml"))) {
            out.write(("From: alice@example.com\r\nTo: Bob <bob@example.com>\r\nSubject: s\r\n"
                    + "Content-Type: text/html; charset=utf-8\r\n\r\n<p>the secret text</p>\r\n").getBytes());
        }
        String encrypted = SecurityEngineManager.separationEncryptData("alice@example.com", dir.getPath(), "1.eml");

        alice.logoutKey();
        assertTrue(bob.loginKey("pin-b"));
        assertTrue(decrypt(bob, encrypted).contains("the secret text"));
        bob.logoutKey();
        assertTrue(carol.loginKey("pin-c"));
        assertFalse(String.valueOf(decrypt(carol, encrypted)).contains("the secret text"));

        alice.deleteKey();
        assertEquals(2, alice.getKeyStatus());
        shadowOf(Looper.getMainLooper()).idle(); // the engine's toasts
    }
}
