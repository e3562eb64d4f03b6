package com.welmeren.printing.epson;

import com.welmeren.net.MacAddress;
import com.welmeren.printing.PrinterDevice;

/**
 * An Epson printer with the connection target that the SDK connects to, e.g. "TCP:192.168.0.5"
 * or "TCP:192.168.0.5[local_printer]". The target may be null until one is known.
 */
public class EpsonPrinterDevice extends PrinterDevice {

    private String target;

    public EpsonPrinterDevice(MacAddress macAddress, String modelName, String ipAddress, String target) {
        super(macAddress, modelName, ipAddress, PRINTER_VENDOR_EPSON);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
