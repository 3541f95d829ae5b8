/*
 * Opens the about screen from the settings tab and checks its title and the version it shows.
 */
package com.galvenia.mailui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: settings tab > about opens the about screen, with the app's version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensFromSettingsTab() throws Exception {
        App.addAccount(App.newMailbox());
        Activity main = App.launch();
        App.click(main.findViewById(R.id.ll_main_settings));
        App.click(main.findViewById(R.id.ll_about));
        Activity about = App.next(main);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("About", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        // The screen must show "1.0" as the version.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
