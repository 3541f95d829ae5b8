package com.libmailcore;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MailCore2's native Android binding: LIST of all folders. */
public class IMAPFetchFoldersOperation extends IMAPOperation {
    final List<IMAPFolder> folders = new ArrayList<>();

    public List<IMAPFolder> folders() {
        return folders;
    }
}
