package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: one entry of the POP message list. */
public class POPMessageInfo {
    private final int index;

    POPMessageInfo(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }
}
