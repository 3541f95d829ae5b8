package com.libmailcore;

import java.util.Properties;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

/**
 * Stand-in for MailCore2's native Android binding: the settings shared by IMAPSession, POPSession
 * and SMTPSession. They are read when an operation runs, and every operation opens and closes its
 * own connection, so a session holds nothing open.
 */
abstract class MailSession {
    String username;
    String password;
    String hostname;
    int port;
    int connectionType;
    boolean checkCertificate = true;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** 4: TLS from the start, 1: clear text. */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setCheckCertificateEnabled(boolean checkCertificate) {
        this.checkCertificate = checkCertificate;
    }

    /** The fork's reinforced authentication has no counterpart here; the address is not used. */
    public void setEmailAddress(String emailAddress) {
    }

    public void setNiscAuthEnabled(boolean enabled) {
    }

    Session session(String protocol) {
        Properties p = new Properties();
        String k = "mail." + protocol + ".";
        p.put(k + "ssl.enable", String.valueOf(connectionType == 4));
        if (!checkCertificate) {
            p.put(k + "ssl.trust", "*");
        }
        p.put(k + "connectiontimeout", "30000");
        p.put(k + "timeout", "30000");
        return Session.getInstance(p);
    }

    Store store(String protocol) throws MessagingException {
        Store store = session(protocol).getStore(protocol);
        store.connect(hostname, port, username, password);
        return store;
    }
}
