package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: exactly one of these is called, on the main thread. */
public interface OperationCallback {
    void succeeded();

    void failed(MailException e);
}
