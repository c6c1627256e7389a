/*
 * Extends the address-only record with the name from the scan record, which can be null, and the
 * advertised state byte. Neither value is added to the discovery data map.
 */
package com.zebra.smb.sdk.btleComm;

import com.zebra.smb.sdk.DiscoveredPrinter;

/**
 * A printer found over Bluetooth LE, with the name and provisioning state it advertises.
 */
public class DiscoveredPrinterBluetoothLe extends DiscoveredPrinter {

    public final String friendlyName;

    /** The first byte of the service data the printer advertises for its service, 0 if none. */
    public final int provisioningState;

    public DiscoveredPrinterBluetoothLe(String address, String friendlyName, int provisioningState) {
        super(address);
        this.friendlyName = friendlyName;
        this.provisioningState = provisioningState;
    }
}
