package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: STATUS of one folder. */
public class IMAPFolderStatusOperation extends IMAPOperation {
    IMAPFolderStatus status;

    public IMAPFolderStatus status() {
        return status;
    }
}
