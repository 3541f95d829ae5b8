package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: a folder path and its single IMAPFolderFlag bit. */
public class IMAPFolder {
    private final String path;
    private final int flags;

    IMAPFolder(String path, int flags) {
        this.path = path;
        this.flags = flags;
    }

    public String path() {
        return path;
    }

    public int flags() {
        return flags;
    }
}
