/*
 * Singleton that runs one Bonjour discovery at a time for the display service type and turns the
 * service names it finds into DisplayBJDevice objects. It works in one of two modes: a plain scan
 * that hands the whole device list to the listener, or an IP resolve that looks up a single
 * display id. BonjourDiscover reports results through onScanFinished, which fills the shared
 * device list, and the run completes in onStopped, which dispatches on discoverState. Every
 * completion calls scanFinish, which stops discovery and clears isScanning so the next request can
 * start.
 */
package com.welmeren.display.bonjour;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;

import com.welmeren.display.DisplaySettings;
import com.welmeren.libs.bonjour.BonjourDiscover;
import com.welmeren.libs.bonjour.BonjourDiscoverListener;
import com.welmeren.util.KLog;

import java.util.ArrayList;

/**
 * This class captures all Bonjour services advertising as Welmeren Display PoS.
 *
 * It will use a DisplayBJDiscoverListener to notify about the devices that have been found.
 */

public class DisplayBJDiscover implements BonjourDiscoverListener {
    private static final String TAG = "DisplayBJDiscover";

    private static final DisplayBJDiscover sharedInstance = new DisplayBJDiscover();

    /**
     * Guards against overlapping runs; set again from the result of BonjourDiscover.start, so a
     * failed start leaves it false.
     */
    private boolean isScanning = false;
    private String resolvingId = null;

    /**
     * Mode values compared against discoverState in onStopped; NONE makes a stop report nothing.
     */
    private int DISCOVER_STATE_NONE = 0;
    private int DISCOVER_STATE_SCAN = 1;
    private int DISCOVER_STATE_RESOLVE_IP = 2;
    private int discoverState = DISCOVER_STATE_NONE;

    private DisplayBJDiscoverListener listener;
    /**
     * Reused across runs and cleared at each onScanFinished, so onStopped reports whatever the
     * latest result held.
     */
    private ArrayList<DisplayBJDevice> discoveredDevices = new ArrayList<>();

    private DisplayBJDiscover(){}

    public static DisplayBJDiscover sharedInstance() {
        return sharedInstance;
    }

    // Scan for PoS Displays in the network
    public boolean scanForDisplays(Context context, DisplayBJDiscoverListener listener) {
        // A scan already running reports success but keeps the current listener, so the new
        // listener gets no callback.
        if (isScanning) {
            return true;
        }

        discoverState = DISCOVER_STATE_SCAN;
        isScanning = true;

        this.listener = listener;

        return startScan(context);
    }

    private void onScanForDisplays(ArrayList<DisplayBJDevice> devices) {
        if (listener != null) {
            listener.onScanFinished(devices);
        }
        scanFinish();
    }

    // Scan for change IP on the given resolvingId
    public boolean resolveIp(Context context, DisplayBJDiscoverListener listener, String resolvingId) {
        // Unlike scanForDisplays, an overlapping request returns false; DisplayWsClient treats
        // that as an unresolved IP.
        if (isScanning) {
            KLog.d(TAG,"resolveIp: already scanning");
            return false;
        }
        isScanning = true;

        discoverState = DISCOVER_STATE_RESOLVE_IP;

        this.resolvingId = resolvingId;
        this.listener = listener;

        return startScan(context);
    }

    private void onResolveIp(ArrayList<DisplayBJDevice> devices) {
        String ip = null;

        // Takes the IP of the first device whose id matches; with no match, or a null resolvingId,
        // the listener receives a null IP.
        for (int i=0; i<devices.size(); i++) {
            DisplayBJDevice theDevice = devices.get(i);
            if (theDevice.deviceId.equals(this.resolvingId)) {
                ip = theDevice.deviceIp;
                break;
            }
        }

        if (listener != null) {
            listener.onIpResolved(this.resolvingId, ip);
        }
        scanFinish();
    }

    /**
     * Both modes share this single start; the mode was set beforehand so the later onStopped knows
     * which report to send.
     */
    private boolean startScan(Context context) {
        isScanning = BonjourDiscover.getInstance().start(
                context,
                this,
                DisplaySettings.SERVICE_TYPE,
                DisplaySettings.SERVICE_PROTOCOL
        );
        return isScanning;
    }

    /**
     * Resetting the mode and flag here is what lets the next scan or resolve start.
     */
    private void scanFinish() {
        BonjourDiscover.getInstance().stop();
        discoverState = DISCOVER_STATE_NONE;
        isScanning = false;
    }

    // BonjourDiscoverListener delegate methods

    @Override
    public void onScanFinished(ArrayList<NsdServiceInfo> services) {
        // get the devices on the service names ("id,ip,name")
        discoveredDevices.clear();
        for (int i=0; i<services.size(); i++) {
            String serviceName = services.get(i).getServiceName();
            String[] values = serviceName.split(",");

            DisplayBJDevice bjDevice = new DisplayBJDevice(values[0], values[1], values[2]);
            discoveredDevices.add(bjDevice);
        }
    }

    /**
     * Completes the run by routing the collected devices to the report for the current mode.
     */
    @Override
    public void onStopped() {
        if (this.discoverState == DISCOVER_STATE_SCAN) {
            onScanForDisplays(this.discoveredDevices);
        } else if (this.discoverState == DISCOVER_STATE_RESOLVE_IP){
            onResolveIp(this.discoveredDevices);
        }
    }
}
