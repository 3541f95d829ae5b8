package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: a leaf part of a message on the server. */
public class IMAPPart extends AbstractPart {
    public String partID() {
        return partID;
    }

    public int encoding() {
        return encoding;
    }

    public long size() {
        return size;
    }
}
