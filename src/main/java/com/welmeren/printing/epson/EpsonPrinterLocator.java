/*
 * Discovers Epson printers through the Epson Discovery API and returns them as printer devices.
 * findPrinters clears earlier results and starts discovery with this object as listener.
 * onDiscovery adds one device per callback, and finishLocating stops discovery and returns what
 * was collected, so the calls are meant to run in that order.
 */
package com.welmeren.printing.epson;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.welmeren.androidapp.MainActivity;
import com.welmeren.net.MacAddress;
import com.welmeren.printing.PrinterDevice;
import com.welmeren.printing.PrinterLocatorInterface;

import java.util.ArrayList;
import java.util.List;

public class EpsonPrinterLocator implements PrinterLocatorInterface, DiscoveryListener {
    private final static String TAG = "EpsonPrinterLocator";

    private List<EpsonPrinterDevice> devices = new ArrayList<>();

    public EpsonPrinterLocator() {
    }

    public void findPrinters() {
        Log.d(TAG, "findPrinters");
        this.devices.clear();
        Context ctx = MainActivity.mainActivity.getApplicationContext();
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(ctx);
        // A stored preference decides whether the filter is given the fixed multicast address
        // instead of its default.
        boolean overMulticast = sp.getBoolean("app_epson_multicast", false);
        try {
            FilterOption filteroption = new FilterOption();
            if (overMulticast) {
                filteroption.setBroadcast("224.0.0.1");
            }
            filteroption.setDeviceModel(1);
            Discovery.start(ctx, filteroption, this);
        } catch(Epos2Exception e) {
            // A failed start is only logged; since the list was just cleared, finishLocating then
            // returns an empty array.
            Log.d(TAG, "findPrinters: error: " + e.getErrorStatus());
        }
    }

    public PrinterDevice[] finishLocating() {
        Log.d(TAG, "finishLocating");
        try {
            Discovery.stop();
        } catch (Epos2Exception e) {
            Log.d(TAG, "finishLocating: error: " + e.getErrorStatus());
        }
        if (this.devices.size() > 0) {
            Log.d(TAG, "finishLocating: found " + this.devices.size() + " printers");
            return this.devices.toArray(new PrinterDevice[this.devices.size()]);
        } else {
            Log.d(TAG, "finishLocating: no printers found");
            return new PrinterDevice[0];
        }
    }

    @Override
    public void onDiscovery(DeviceInfo deviceInfo) {
        Log.d(TAG, "onDiscovery: deviceInfo: " + deviceInfo.getTarget());
        String target = deviceInfo.getTarget();
        boolean intelligent = EpsonUtils.isIntelligent(deviceInfo.getDeviceName());
        // An intelligent device whose target does not yet end in ']' gets the default printer
        // suffix for its device type, so the stored target names a printer.
        boolean alreadySpecifiesIntelligentTarget = intelligent && target.charAt(target.length()-1) == ']';
        if (intelligent && !alreadySpecifiesIntelligentTarget) {
            target = target + EpsonUtils.defaultIntelligentTarget(deviceInfo.getDeviceType());
        }

        String modelName = deviceInfo.getDeviceName();
        if (modelName.equals("TM-L90")) {
            modelName = "A TM-L90";
        }

        // Fall back to a generated name when the device name is empty
        if (modelName.length()==0) {
            modelName = "TM-Unknown ";
            modelName += deviceInfo.getMacAddress().length()!=0 ? deviceInfo.getMacAddress()
                                                          : deviceInfo.getIpAddress();
        }

        EpsonPrinterDevice printerDevice = new EpsonPrinterDevice(new MacAddress(deviceInfo.getMacAddress()),
                                                                  modelName,
                                                                  deviceInfo.getIpAddress(),
                                                                  target);
        // Repeated callbacks for one device are not merged; each one adds an entry.
        this.devices.add(printerDevice);
    }

}
