/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): only what the app calls. The
 * simulated network answers every filter alike.
 */
package com.epson.epos2.discovery;

public class FilterOption {

    public void setBroadcast(String broadcast) {
    }

    public void setDeviceModel(int deviceModel) {
    }
}
