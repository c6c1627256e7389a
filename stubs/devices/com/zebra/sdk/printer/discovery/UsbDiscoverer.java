// Stand-in for an optional SDK class that ReflectionUtil reaches; that SDK is not served here.
package com.zebra.sdk.printer.discovery;

import com.zebra.smb.sdk.DiscoveredPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the optional SDK's USB discoverer (that SDK is not served here), for runs and
 * tests only: it returns the printers a run has attached to it.
 */
public class UsbDiscoverer {

    private static final List<DiscoveredPrinter> attached = new ArrayList<>();

    /**
     * Attaches a USB printer with the given address and serial number.
     */
    public static synchronized DiscoveredPrinter attach(String address, String serialNumber) {
        DiscoveredPrinter printer = new DiscoveredPrinter(address);
        printer.getDiscoveryDataMap().put("SERIAL_NUMBER", serialNumber);
        attached.add(printer);
        return printer;
    }

    /**
     * Detaches every attached printer.
     */
    public static synchronized void clear() {
        attached.clear();
    }

    public static synchronized DiscoveredPrinter[] getZebraUsbPrinters() {
        return attached.toArray(new DiscoveredPrinter[0]);
    }
}
