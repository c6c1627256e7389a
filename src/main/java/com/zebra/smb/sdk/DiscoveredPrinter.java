/*
 * Holds a found printer's address plus a discovery data map seeded with ADDRESS.
 * getDiscoveryDataMap returns the live map, so changes callers make stay in the printer.
 */
package com.zebra.smb.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A printer found by discovery, with what it told about itself.
 */
public class DiscoveredPrinter {

    public final String address;

    private final Map<String, String> discoveryDataMap = new HashMap<>();

    public DiscoveredPrinter(String address) {
        this.address = address;
        discoveryDataMap.put("ADDRESS", address);
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryDataMap;
    }
}
