package com.galvenia.mailui.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.KeyConfig;
import com.galvenia.testutil.App;

import java.net.ServerSocket;

/** Key set-up shared by the key tests: the key server is 127.0.0.1 on a port nobody listens on. */
final class Keys {
    private Keys() {
    }

    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A new selected account whose key is registered and downloaded with pin, as KeyActivity does. */
    static AccountManager account(String mailbox, String pin) throws Exception {
        AccountManager am = App.addAccount(mailbox);
        KeyConfig config = am.getKeyConfig();
        config.setIbc_server("127.0.0.1");
        config.setIbc_port(closedPort());
        am.setKeyConfig(config);
        am.changeSecurityEngineConfig();
        assertNull(am.registerMail(mailbox, pin));
        assertEquals(1, am.downloadKey(pin));
        return am;
    }
}
