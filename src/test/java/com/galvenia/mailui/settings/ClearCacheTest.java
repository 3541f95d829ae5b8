/*
 * Checks that the settings tab shows the total size of the four mail cache folders and that
 * clearing them empties them. One KB is written into a subfolder of each cache, the size is read,
 * the clear action is taken from its popup, and the folders are checked. The tab is then shown
 * again to check that it measures the folders afresh.
 */
package com.galvenia.mailui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.mailui.R;
import com.galvenia.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 18: the settings tab shows the size of the mail caches and clearing empties them. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @Test
    public void clearCacheEmptiesFoldersAndShowsSize() throws Exception {
        App.addAccount(App.newMailbox());
        Activity main = App.launch();
        // a KB in a sub folder of each of the four caches
        for (String dir : dirs(main)) {
            // The file goes into a subfolder, so the size must count nested files, and the clear
            // must also remove folders.
            File f = new File(dir, "m1/part");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[1024]);
        }
        App.click(main.findViewById(R.id.ll_main_settings));
        TextView size = main.findViewById(R.id.tv_clear);
        // Four caches with 1024 bytes each give 4096 bytes, shown as "4.00KB".
        assertEquals("4.00KB", size.getText().toString());

        App.click(main.findViewById(R.id.ll_clear));
        ListView actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // The first popup item clears the caches.
        actions.performItemClick(null, 0, 0);
        assertEquals("0.00B", size.getText().toString());
        for (String dir : dirs(main)) {
            // Each cache folder must have no entries left, not even the m1 subfolder.
            assertEquals(0, new File(dir).list().length);
        }
        // shown again, the tab measures the emptied folders
        App.click(main.findViewById(R.id.ll_main_mail));
        App.click(main.findViewById(R.id.ll_main_settings));
        assertEquals("0.00B", size.getText().toString());
    }

    private static String[] dirs(Activity a) {
        return new String[]{MailDirUtils.getMailContentPath(a), MailDirUtils.getMailAttachmentPath(a),
                MailDirUtils.getMailEncryptedPath(a), MailDirUtils.getMailInlineAttachmentPath(a)};
    }
}
