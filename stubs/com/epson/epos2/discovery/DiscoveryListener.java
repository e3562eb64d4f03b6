/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): only what the app calls.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
