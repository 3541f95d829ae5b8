/*
 * Checks the search screen. Three mails from two senders are delivered, and then queries are typed
 * that match a subject, a summary or part of a sender address. Each query is followed by a wait
 * for the expected rows, because the results appear asynchronously. The last query opens a result,
 * and the test checks that the mail detail screen is started with that mail as
 * MailUIManager.currentMail.
 */
package com.galvenia.mailui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.mail.maildetails.MailDetailActivity;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

/** Job 15: searching the shown folder lists the mails whose sender, subject or summary match. */
@RunWith(RobolectricTestRunner.class)
public class SearchMailsTest {

    @Test
    public void matchingMailsListed() throws Exception {
        App.newProcess();
        String box = App.newMailbox();
        mail(box, "Bob <bob@mail.test>", "Quarterly report", "Numbers inside");
        mail(box, "Carol <carol@mail.test>", "Lunch", "See you at noon");
        mail(box, "Bob <bob@mail.test>", "Trip", "Train at nine");
        App.addAccount(box);
        Activity main = App.launch();
        ListView mails = main.findViewById(R.id.listview);
        // Four rows are awaited, one more than the mails delivered here.
        App.waitUntil(() -> mails.getAdapter().getCount() == 4);
        App.click(main.findViewById(R.id.iv_search));
        Activity search = App.next(main);
        ListView list = search.findViewById(R.id.listview);
        // The result list starts empty until something is typed.
        assertEquals(0, list.getAdapter().getCount());

        // Lower-case "report" matches the subject "Quarterly report", so matching ignores case.
        App.type(search, R.id.et_search, "report");
        App.waitUntil(() -> subjects(list).equals(List.of("Quarterly report")));
        // a result row has the size of the same mail's row in the mail list
        assertEquals(subjectSize(mails.getChildAt(0)), subjectSize(list.getChildAt(0)), 0);
        App.type(search, R.id.et_search, "noon");
        App.waitUntil(() -> subjects(list).equals(List.of("Lunch")));
        // "bob@" is part of the sender address, and it matches Quarterly report and Trip but not
        // Carol's mail.
        App.type(search, R.id.et_search, "bob@");
        App.waitUntil(() -> subjects(list).size() == 2 && subjects(list).contains("Trip"));
        // An empty query clears the results instead of listing every mail.
        App.type(search, R.id.et_search, "");
        App.waitUntil(() -> list.getChildCount() == 0);
        App.type(search, R.id.et_search, "zebra");
        App.waitUntil(() -> list.getChildCount() == 0);

        App.type(search, R.id.et_search, "Trip");
        App.waitUntil(() -> subjects(list).equals(List.of("Trip")));
        App.click(list.getChildAt(0));
        // Tapping a result sets MailUIManager.currentMail to that mail before MailDetailActivity
        // is started.
        assertEquals(MailDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Trip", MailUIManager.currentMail.getSubject());
    }

    private static void mail(String box, String from, String subject, String body) throws Exception {
        MimeMessage m = LocalMailServer.message(from, box, subject);
        m.setText(body, "utf-8");
        App.server().deliver(box, m);
    }

    private static float subjectSize(View row) {
        return ((TextView) row.findViewById(R.id.tv_subject)).getTextSize();
    }

    private static List<String> subjects(ListView list) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every result row is expected to hold tv_subject.
            s.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_subject)).getText().toString());
        }
        return s;
    }
}
