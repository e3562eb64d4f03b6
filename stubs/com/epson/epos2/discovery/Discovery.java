/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry). The network is simulated: the
 * devices on it are those that a run or a test adds to DEVICES.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Discovery {

    /** The simulated Epson devices on the network. */
    public static final List<DeviceInfo> DEVICES = new CopyOnWriteArrayList<>();

    private static boolean running = false;

    /**
     * Reports each simulated device to the listener. A second start before stop throws
     * ERR_PROCESSING.
     */
    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (running) {
            throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        }
        running = true;
        for (DeviceInfo device : DEVICES) {
            listener.onDiscovery(device);
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        running = false;
    }
}
