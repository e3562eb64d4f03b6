/*
 * Starts printer discovery through PrinterManager with this command as the listener. execute
 * returns at once. When discovery finishes, each found device is turned into a JSON object, and
 * the page's listenPrinterDiscovery function is called with the array through
 * runJavascriptFromBackground, not through a promise callback.
 */
package com.welmeren.webcommands.printing;

import android.webkit.WebView;

import com.welmeren.printing.PrinterDevice;
import com.welmeren.printing.PrinterManager;
import com.welmeren.printing.PrinterType;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts printer discovery and reports the found printers to
 * Welmeren.Printer.listenPrinterDiscovery in JS.
 */
public class KwcFindPrinters extends KWebCommand implements PrinterManager.PrinterManagerDiscoveryListener {

    public KwcFindPrinters(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        PrinterManager.getInstance().findPrinters(this, false);
    }

    @Override
    public void onDiscoveryFinished(PrinterDevice[] printerDevices) {

        // A null or empty device array sends "[]", so the JS listener gets an empty array rather
        // than null.
        String resultString = "[]";
        if (printerDevices != null && printerDevices.length > 0) {
            JSONArray resultsJson = new JSONArray();

            for (PrinterDevice device : printerDevices) {
                resultsJson.put(printerToJson(device));
            }

            resultString = resultsJson.toString();
        }

        // The array text is spliced in as a JS literal. For example, two devices give
        // listenPrinterDiscovery([{...},{...}]).
        String js = "Welmeren.Printer.listenPrinterDiscovery(" + resultString + ")";
        System.out.println("KwcFindPrinters: js: " + js);
        runJavascriptFromBackground(js);

    }

    /**
     * Builds one device's JSON, turning the MAC address into a string with toString when it is
     * present. org.json's put with a null value drops the key, so a device with no MAC has no
     * "macAddress" entry at all.
     */
    private JSONObject printerToJson(PrinterDevice device) {

        JSONObject obj = new JSONObject();

        try {
            String macAddr = null;
            if (device.getMacAddress() != null) {
                macAddr = device.getMacAddress().toString();
            }

            obj.put("macAddress", macAddr);
            obj.put("ipAddress", device.getIpAddress());
            obj.put("modelName", device.getModelName());
            obj.put("printerVendorType", device.getVendorType());
            // printerType is the same constant for every device, whatever getVendorType returns.
            obj.put("printerType", PrinterType.EPSON);

            System.out.println(obj.toString(4));

        } catch (Exception ex) {
            // Return whatever was filled in before the failure
        }
        return obj;
    }

}
