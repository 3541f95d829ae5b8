package com.libmailcore;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MailCore2's native Android binding: the POP message list. */
public class POPFetchMessagesOperation extends Operation {
    final List<POPMessageInfo> messages = new ArrayList<>();

    public List<POPMessageInfo> messages() {
        return messages;
    }
}
