package com.galvenia.mailui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.test.MailApplication;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 19: settings tab > about opens the about screen. Also: test mode follows the debuggable flag. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** The app as a debuggable build starts it. */
    public static class DebuggableApp extends MailApplication {
        @Override
        public void onCreate() {
            getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            super.onCreate();
        }
    }

    @Test
    public void aboutOpensFromSettingsTab() throws Exception {
        Activity main = settingsTab();
        // not debuggable: no test mode, no long press on the Other row
        assertFalse(MailUIManager.testMode);
        assertFalse(main.findViewById(R.id.ll_other).performLongClick());

        App.click(main.findViewById(R.id.ll_about));
        Activity about = App.next(main);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("About", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    @Config(application = DebuggableApp.class)
    public void debuggableBuildShowsTestRows() throws Exception {
        Activity main = settingsTab();
        assertTrue(MailUIManager.testMode);
        assertTrue(main.findViewById(R.id.ll_other).performLongClick());
        assertTrue(App.toast().startsWith("keyType: "));
    }

    private static Activity settingsTab() throws Exception {
        App.addAccount(App.newMailbox());
        Activity main = App.launch();
        App.click(main.findViewById(R.id.ll_main_settings));
        return main;
    }
}
