/*
 * Checks that the other-settings screen stores the contact-first switch and the refresh interval,
 * and that the interval makes the main list fetch new mail by itself. The test reaches that screen
 * from the main screen's settings entry through openOther, then opens the interval list twice:
 * once backing out, once saving. After the save it rebuilds the screen to read the stored values
 * back. Finally it delivers a mail and moves the main looper clock past one minute until listed
 * finds the subject.
 */
package com.galvenia.mailui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.mailui.R;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.testutil.App;
import com.galvenia.testutil.LocalMailServer;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import jakarta.mail.internet.MimeMessage;

/** Job 17: refresh interval and contact-first switch are stored; the interval drives auto refresh. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsTest {

    @Test
    public void intervalAndContactFirstStoredIntervalDrivesAutoRefresh() throws Exception {
        String mailbox = App.newMailbox();
        App.addAccount(mailbox);
        Activity main = App.launch();
        App.click(main.findViewById(R.id.ll_main_settings));
        Activity other = openOther(main);
        assertEquals("Every 5 min", text(other, R.id.tv_update_time));
        SwitchButton sb = other.findViewById(R.id.sb_contact_first);
        assertTrue(sb.isChecked());
        sb.toggle(false); // a tap, without the animation
        assertFalse(AppSpUtil.getInstance(other).getContactFirst());

        // a row chosen and left by back is not stored
        App.click(other.findViewById(R.id.ll_update_time));
        Activity times = App.next(other);
        App.click(row(times, 0));
        App.click(times.findViewById(R.id.iv_back));
        // Still 5, the value behind the default "Every 5 min" label, so choosing a row without
        // saving writes nothing.
        assertEquals(5, AppSpUtil.getInstance(times).getUpdateTime());
        // "Every 1 min" saved
        App.click(other.findViewById(R.id.ll_update_time));
        times = App.next(other);
        App.click(row(times, 1));
        App.click(times.findViewById(R.id.tv_save));
        assertTrue(times.isFinishing());
        // A fresh screen is opened from main rather than reusing other, so the label and switch
        // shown come from what was stored.
        other = openOther(main);
        assertEquals("Every 1 min", text(other, R.id.tv_update_time));
        assertFalse(((SwitchButton) other.findViewById(R.id.sb_contact_first)).isChecked());

        // a mail that arrives is listed one minute later without a manual refresh
        MimeMessage m = LocalMailServer.message("a@" + App.DOMAIN, mailbox, "auto refresh");
        m.setText("hi");
        App.server().deliver(mailbox, m);
        // idleFor advances the main looper's clock by 61 s, one second past the saved one-minute
        // interval, so any task posted with that delay becomes due without a pull or tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // waitUntil keeps idling for up to 30 s of real time while the fetch from the server
        // finishes.
        App.waitUntil(() -> listed(main, "auto refresh"));
    }

    private static Activity openOther(Activity main) {
        App.click(main.findViewById(R.id.ll_other));
        return App.next(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static android.view.View row(Activity times, int position) {
        // getChildAt indexes laid-out child views, not adapter positions; the two agree here
        // because the list is never scrolled.
        return ((ListView) times.findViewById(R.id.listview)).getChildAt(position);
    }

    private static boolean listed(Activity main, String subject) {
        Adapter adapter = ((ListView) main.findViewById(R.id.listview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // Items that are not Mail are skipped, so only mail rows can match.
            if (o instanceof Mail && subject.equals(((Mail) o).getSubject())) {
                return true;
            }
        }
        return false;
    }
}
