/*
 * Holds a mailbox and display name, converting to and from Jakarta Mail's InternetAddress with
 * UTF-8 names.
 */
package com.libmailcore;

import java.io.UnsupportedEncodingException;

import jakarta.mail.internet.InternetAddress;

/** Stand-in for MailCore2's native Android binding: a mailbox with an optional display name. */
public class Address {
    private String mailbox;
    private String displayName;

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String mailbox() {
        return mailbox;
    }

    public String displayName() {
        return displayName;
    }

    static Address of(InternetAddress a) {
        Address address = new Address();
        address.mailbox = a.getAddress();
        address.displayName = a.getPersonal();
        return address;
    }

    InternetAddress internet() throws UnsupportedEncodingException {
        return new InternetAddress(mailbox, displayName, "utf-8");
    }
}
