package com.zebra.smb.sdk;

/**
 * A connection to a printer.
 */
public interface Connection {
}
