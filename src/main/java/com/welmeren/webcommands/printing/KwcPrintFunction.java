/*
 * Passes a print request from the page to PrintJobManager with this command as the listener. When
 * the job completes, it calls the page's nativeAppPrintCallback with the ID the page supplied and
 * a JSON result. The result always carries "success". It also carries the printer's details when a
 * successful job used a discovered printer.
 */
package com.welmeren.webcommands.printing;

import android.webkit.WebView;

import com.welmeren.printing.PrintJob;
import com.welmeren.printing.PrintJobManager;
import com.welmeren.printing.PrintJobManagerListener;
import com.welmeren.printing.PrinterDevice;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

/**
 * KWebCommand to handle printing, reporting the result to
 * WelmerenPos.PrintManager.nativeAppPrintCallback in JS.
 */
public class KwcPrintFunction extends KWebCommand implements PrintJobManagerListener {

    private static final String TAG = KwcPrintFunction.class.getSimpleName();

    //Id set by JS.
    private String id;

    public KwcPrintFunction(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);

    }

    @Override
    public void execute() throws Exception {

        // optString returns "" when "ID" is absent, so the callback would then receive an empty
        // ID. The ID is stored here because onManagerPrintJobComplete needs it later.
        id = webCommandData.optString("ID");

        // The whole command data goes to the manager. The result arrives later through
        // onManagerPrintJobComplete.
        PrintJobManager.getInstance().print(webCommandData, this);

    }

    @Override
    public void onManagerPrintJobComplete(PrintJob jobResult, boolean success) {

        String functionResponse = "";

        try {

            JSONObject response = new JSONObject();
            response.put("success", success);

            //If printed to a discovered printer, send its details back
            if (success && jobResult.getIsUsingDiscoveredPrinter()) {
                // Only a successful job on a discovered printer adds the nested "printer" object.
                // Here the MAC address object is put as is, not stringified.
                PrinterDevice discoveredPrinter = jobResult.getPrinterDevice();
                JSONObject printer = new JSONObject();
                printer.put("printerId", jobResult.getPrinterId());
                printer.put("ipAddress", discoveredPrinter.getIpAddress());
                printer.put("macAddress", discoveredPrinter.getMacAddress());
                printer.put("modelName", discoveredPrinter.getModelName());
                printer.put("printerVendorType", discoveredPrinter.getVendorType());
                response.put("printer", printer);
            }

            functionResponse = response.toString();

        } catch (Exception e) {
            //Swallow the exception
            //Revert to default json object
            functionResponse = "{\"success\": " + success + "}";
        }

        // The ID is wrapped in double quotes as a JS string, and the response is inserted as an
        // object literal. For example, ID 7 with a failed job gives nativeAppPrintCallback("7",
        // {"success":false}).
        String js = "WelmerenPos.PrintManager.nativeAppPrintCallback(\"" + id + "\", " + functionResponse + ")";
        runJavascriptFromBackground(js);
    }

}
