/*
 * Plain stand-in for the SDK error type com.velrolor.api.SecEngineException of the native key
 * engine: a status code and a readable message derived from it.
 */
package com.velrolor.api;

public class SecEngineException extends Exception {
    private final int status;

    public SecEngineException(int status) {
        super(message(status));
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    private static String message(int status) {
        switch (status) {
            case 20:
            case 20020:
                return "This mailbox is not registered with the key server";
            case 21:
                return "Wrong key server password";
            case -2001:
                return "No key for this user on this device";
            case -2002:
                return "Wrong key PIN";
            case -2021:
                return "The key is not logged in";
            case -2030:
                return "This mail is not encrypted for the logged-in key";
            case -2031:
                return "Signature check failed";
            case -2040:
                return "Not available in this key engine";
            case -2050:
                return "Key store read or write failed";
            default:
                return "Security engine error " + status;
        }
    }
}
