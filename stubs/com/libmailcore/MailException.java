package com.libmailcore;

import java.io.IOException;

import javax.net.ssl.SSLException;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.FolderNotFoundException;

/**
 * Stand-in for MailCore2's native Android binding: a failed operation with MailCore's ErrorCode
 * number (1 connection, 4 certificate, 5 authentication, 11 no such folder, or the operation's own).
 */
public class MailException extends Exception {
    private final int code;

    MailException(int code, Throwable cause) {
        super(cause == null ? "error " + code : cause.toString(), cause);
        this.code = code;
    }

    public int errorCode() {
        return code;
    }

    /** Maps a Jakarta Mail failure to an error code; code is the operation's own one. */
    static MailException of(Exception e, int code) {
        if (e instanceof MailException) {
            return (MailException) e;
        }
        if (e instanceof AuthenticationFailedException) {
            code = 5;
        } else if (e instanceof FolderNotFoundException) {
            code = 11;
        } else {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SSLException) {
                    code = 4;
                    break;
                }
                if (t instanceof IOException) {
                    code = 1;
                }
            }
        }
        return new MailException(code, e);
    }
}
