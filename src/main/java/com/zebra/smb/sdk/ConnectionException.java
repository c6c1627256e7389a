/*
 * Checked exception carrying only a message; it adds no fields or codes.
 */
package com.zebra.smb.sdk;

/**
 * Failure of a printer connection or discovery. Callers read its message text.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
