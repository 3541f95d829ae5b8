package com.libmailcore;

import jakarta.mail.Part;

/** Stand-in for MailCore2's native Android binding: a fetched message (UID, flags, header, parts). */
public class IMAPMessage extends AbstractMessage {
    long uid;
    int flags;

    public long uid() {
        return uid;
    }

    /** MessageFlag bits: 1 Seen, 2 Answered, 4 Flagged, 8 Deleted, 16 Draft. */
    public int flags() {
        return flags;
    }

    @Override AbstractPart part(Part p) {
        return new IMAPPart();
    }
}
