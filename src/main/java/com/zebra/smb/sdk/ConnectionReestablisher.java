package com.zebra.smb.sdk;

/**
 * Brings a connection back after the printer restarts.
 */
public interface ConnectionReestablisher {
}
