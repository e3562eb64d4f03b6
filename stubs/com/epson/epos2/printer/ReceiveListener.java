/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): only what the app calls.
 */
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
