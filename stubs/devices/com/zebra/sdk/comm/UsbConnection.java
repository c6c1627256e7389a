// Stand-in for an optional SDK class that ReflectionUtil reaches; that SDK is not served here.
package com.zebra.sdk.comm;

import com.zebra.smb.sdk.Connection;

import java.util.Map;

/**
 * Stand-in for the optional SDK's USB connection (that SDK is not served here), for runs and
 * tests only: it holds the attributes it was given.
 */
public class UsbConnection implements Connection {

    private final Map<String, String> connectionAttributes;

    public UsbConnection(Map<String, String> connectionAttributes) {
        this.connectionAttributes = connectionAttributes;
    }

    public Map<String, String> getConnectionAttributes() {
        return connectionAttributes;
    }
}
