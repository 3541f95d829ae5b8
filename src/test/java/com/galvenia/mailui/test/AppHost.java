package com.galvenia.mailui.test;

import android.app.Activity;
import android.widget.ListView;

import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.mailui.R;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in its host here, Robolectric, against a local GreenMail
 * server with one mailbox, and prints which screen shows. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String mailbox = App.newMailbox();
        MimeMessage welcome = LocalMailServer.message("host@" + App.DOMAIN, mailbox, "Welcome");
        welcome.setText("Your mailbox is ready.");
        App.server().deliver(mailbox, welcome);
        System.out.println("GreenMail on 127.0.0.1: " + mailbox + " / secret");

        Activity add = App.launch();
        System.out.println("Launch shows: " + add.getClass().getSimpleName());
        App.type(add, R.id.et_mailbox, mailbox);
        App.type(add, R.id.et_password, "secret");
        App.click(add.findViewById(R.id.loadingbuttton));
        App.waitUntil(add::isFinishing);
        Activity screen = App.launch();
        System.out.println("After adding " + mailbox + ", launch shows: " + screen.getClass().getSimpleName());
        ListView list = screen.findViewById(R.id.listview);
        App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the last row is the load-more footer
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            Mail mail = (Mail) list.getAdapter().getItem(i);
            System.out.println("Inbox: " + mail.getFrom().getMailbox() + " | " + mail.getSubject());
        }
    }
}
