// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.discovery.DiscoveredPrinter).
package com.zebra.sdk.printer.discovery;

import java.util.HashMap;
import java.util.Map;

public class DiscoveredPrinter {
    public final String address;
    private final Map<String, String> discoveryData;

    public DiscoveredPrinter(String address, Map<String, String> discoveryData) {
        this.address = address;
        this.discoveryData = new HashMap<>(discoveryData);
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryData;
    }
}
