package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: message count and next UID of a folder. */
public class IMAPFolderStatus {
    private final long messageCount;
    private final long uidNext;

    IMAPFolderStatus(long messageCount, long uidNext) {
        this.messageCount = messageCount;
        this.uidNext = uidNext;
    }

    public long messageCount() {
        return messageCount;
    }

    public long uidNext() {
        return uidNext;
    }
}
