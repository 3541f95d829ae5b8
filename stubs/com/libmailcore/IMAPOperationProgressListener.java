package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: download progress, called on the main thread. */
public interface IMAPOperationProgressListener {
    void bodyProgress(long current, long maximum);
}
