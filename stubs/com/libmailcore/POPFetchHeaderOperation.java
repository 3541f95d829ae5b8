package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: the header of one POP message. */
public class POPFetchHeaderOperation extends Operation {
    MessageHeader header;

    public MessageHeader header() {
        return header;
    }
}
