package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: one whole POP message. */
public class POPFetchMessageOperation extends Operation {
    byte[] data;

    public byte[] data() {
        return data;
    }
}
