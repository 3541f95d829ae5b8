package com.libmailcore;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MailCore2's native Android binding: fetches messages by UID or by number. */
public class IMAPFetchMessagesOperation extends IMAPOperation {
    final List<IMAPMessage> messages = new ArrayList<>();
    List<String> extraHeaders = new ArrayList<>();

    public void setExtraHeaders(List<String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public List<IMAPMessage> messages() {
        return messages;
    }
}
