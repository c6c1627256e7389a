/*
 * BluetoothLeDiscoverer calls foundPrinter for each new address, then ends with one of the other
 * two.
 */
package com.zebra.smb.sdk;

/**
 * Receives the results of a discovery.
 */
public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
