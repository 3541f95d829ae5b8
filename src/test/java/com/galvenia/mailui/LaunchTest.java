/*
 * Launches the app before and after App.addAccount and compares the class of the first screen each
 * launch opens.
 */
package com.galvenia.mailui;

import static org.junit.Assert.assertEquals;

import com.galvenia.mailui.account.AddAccountActivity;
import com.galvenia.mailui.test.MainActivity;
import com.galvenia.testutil.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launch opens the add-account screen with no account, the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the first launch sees the state App.newProcess leaves, which
        // the first assertion expects to hold no account.
        App.newProcess();
    }

    @Test
    public void launchShowsAddAccountThenMain() throws Exception {
        assertEquals(AddAccountActivity.class, App.launch().getClass());
        App.addAccount(App.newMailbox());
        assertEquals(MainActivity.class, App.launch().getClass());
    }
}
