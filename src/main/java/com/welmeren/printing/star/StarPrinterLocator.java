/*
 * Searches the TCP transport for Star printers on a worker thread and waits for that thread to
 * finish. The results are stored in a static array that `finishLocating` returns. Each port found
 * becomes a `PrinterDevice` with its MAC address, model name and network location.
 */
package com.welmeren.printing.star;

import com.welmeren.net.MacAddress;
import com.welmeren.printing.PrinterDevice;
import com.welmeren.printing.PrinterLocatorInterface;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;

public class StarPrinterLocator implements PrinterLocatorInterface {

    /**
     * This array is static, so all locator instances share it. It stays empty until a search
     * succeeds.
     */
    private static PrinterDevice[] printerDevices = new PrinterDevice[] { };

    @Override
    public void findPrinters() {
        try {
            final Thread thread = new Thread(new FinderThread());
            thread.start();
            // `join` blocks the caller until the search ends, so `findPrinters` is synchronous. If
            // the caller is interrupted, `finishLocating` can return the earlier results.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public PrinterDevice[] finishLocating() {
        return printerDevices;
    }

    private class FinderThread implements Runnable {

        @Override
        public void run() {
            try {
                searchPrinters();
            } catch (StarIOPortException ignored) { }
        }

        private void searchPrinters() throws StarIOPortException {
            final ArrayList<PortInfo> array = StarIOPort.searchPrinter("TCP:");
            printerDevices = new PrinterDevice[array.size()];
            int j = 0;
            for (final PortInfo portInfo : array) {
                // strip the "TCP:" prefix from the port name
                final String location = portInfo.getPortName().substring(4);
                // `j` advances once per port, so the array is filled in the order that
                // `searchPrinter` returned the ports.
                printerDevices[j] = new PrinterDevice(new MacAddress(portInfo.getMacAddress()), portInfo.getModelName(), location, PrinterDevice.PRINTER_VENDOR_STAR);
                j++;
            }
        }

    }

}
