/*
 * Asked again on each wakeup with a copy of all bytes received.
 */
package com.zebra.smb.sdk;

/**
 * Tells whether the bytes received so far make a whole response.
 */
public interface ResponseValidator {

    boolean isResponseComplete(byte[] response);
}
