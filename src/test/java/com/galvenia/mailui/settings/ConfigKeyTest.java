/*
 * Checks that key server settings entered on the encryption settings screen are stored in the
 * account's KeyConfig. The screen is opened from the key download page. A plain server and port
 * are saved first, and then the exchange tab is saved with a default key server switched on. After
 * each save a new AccountManager reads the stored config. Save stays disabled while a required
 * field is empty.
 */
package com.galvenia.mailui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.KeyConfig;
import com.galvenia.mailui.R;
import com.galvenia.mailui.key.ConfigKeyActivity;
import com.galvenia.mailui.key.KeyActivity;
import com.galvenia.testutil.App;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: key server settings are stored in KeyConfig. */
@RunWith(RobolectricTestRunner.class)
public class ConfigKeyTest {

    @Test
    public void keyServerSettingsStored() throws Exception {
        String mailbox = App.newMailbox();
        App.addAccount(mailbox);
        // key download page > encryption settings
        Activity key = App.start(KeyActivity.class, KeyActivity.getDownloadIntent(App.launch(), mailbox));
        Activity config = openConfig(key);
        // With the server field empty, Save must be disabled.
        App.type(config, R.id.et_ibc_server, "");
        assertFalse(config.findViewById(R.id.tv_save).isEnabled());
        App.type(config, R.id.et_ibc_server, "127.0.0.1");
        App.type(config, R.id.et_ibc_port, "18445");
        App.click(config.findViewById(R.id.tv_save));
        assertTrue(config.isFinishing());
        KeyConfig stored = new AccountManager(config, mailbox).getKeyConfig();
        assertEquals("127.0.0.1", stored.getIbc_server());
        assertEquals(18445, stored.getIbc_port());
        // The values were saved from the first tab, so exchange use stays off.
        assertFalse(stored.isUseExchange());

        // exchange tab with a default key server: that one must be filled while its switch is on
        config = openConfig(key);
        // The right tab is the exchange tab; saving from it stores useExchange as true.
        App.click(config.findViewById(R.id.tv_tab_right));
        App.type(config, R.id.et_exchange_server, "127.0.0.1");
        App.type(config, R.id.et_ssl_port, "18446");
        App.type(config, R.id.et_http_port, "18447");
        ((SwitchButton) config.findViewById(R.id.sb_default_ibc)).toggle(false);
        // The default server fields are still empty, so Save is disabled again.
        assertFalse(config.findViewById(R.id.tv_save).isEnabled());
        App.type(config, R.id.et_default_ibc_server, "127.0.0.1");
        App.type(config, R.id.et_default_ibc_port, "18448");
        App.click(config.findViewById(R.id.tv_save));
        stored = new AccountManager(config, mailbox).getKeyConfig();
        assertTrue(stored.isUseExchange());
        assertEquals("127.0.0.1", stored.getX_exchange_server());
        assertEquals(18447, stored.getHttp_port());
        // The default server and port are joined only to compare them in one check.
        assertEquals("127.0.0.1:18448", stored.getDefault_ibc_server() + ":" + stored.getDefault_ibc_port());
    }

    private static Activity openConfig(Activity key) {
        App.click(key.findViewById(R.id.tv_encrypted_settings));
        Activity config = App.next(key);
        assertEquals(ConfigKeyActivity.class, config.getClass());
        return config;
    }
}
