// Stand-in for an optional SDK class that ReflectionUtil reaches; that SDK is not served here.
package com.zebra.sdk.comm;

import com.zebra.smb.sdk.Connection;

/**
 * Stand-in for the optional SDK's driver printer connection (that SDK is not served here), for
 * runs and tests only: only its type matters.
 */
public class DriverPrinterConnection implements Connection {
}
