package com.libmailcore;

/** Stand-in for MailCore2's native Android binding: an IMAP operation without a result. */
public class IMAPOperation extends Operation {
}
