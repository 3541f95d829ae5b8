package com.galvenia.mailui.account;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvenia.mailui.R;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

/** Reads what the main screen's tabs show. */
final class Screens {
    private Screens() {
    }

    /** Puts a short text mail into the INBOX of to on the local server. */
    static void deliver(String to, String subject) throws Exception {
        MimeMessage m = LocalMailServer.message("ann@mail.test", to, subject);
        m.setText("Body of " + subject, "utf-8");
        App.server().deliver(to, m);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The subjects in the mail tab's list (its last row is the footer). */
    static List<String> subjects(Activity main) {
        return rows(list(main, "tag_mail"), 1, R.id.tv_subject);
    }

    /** The names in the contacts tab's list. */
    static List<String> contacts(Activity main) {
        return rows(list(main, "tag_contacts"), 0, R.id.tv_name);
    }

    static ListView list(Activity main, String tag) {
        View root = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
        return root.findViewById(R.id.listview);
    }

    private static List<String> rows(ListView lv, int footers, int textId) {
        ListAdapter a = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - footers; i++) {
            out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }
}
