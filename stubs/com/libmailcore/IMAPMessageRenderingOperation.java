package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: the plain text of a message's body parts. */
public class IMAPMessageRenderingOperation extends IMAPOperation {
    String result;

    public String result() {
        return result;
    }
}
