/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): a simulated Epson device. What
 * the device printed is kept in printed, one entry a job, for a run or a test to read. It takes
 * one connection at a time: connection is the Printer connected to it until that disconnects.
 */
package com.epson.epos2.discovery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceInfo {
    private final int deviceType;
    private final String target;
    private final String deviceName;
    private final String ipAddress;
    private final String macAddress;

    public final List<String> printed = new CopyOnWriteArrayList<>();
    public volatile Object connection;

    public DeviceInfo(int deviceType, String target, String deviceName, String ipAddress, String macAddress) {
        this.deviceType = deviceType;
        this.target = target;
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
