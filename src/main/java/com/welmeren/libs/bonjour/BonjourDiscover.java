/*
 * Runs one timed DNS-SD scan for a single service type on Android's NsdManager. start clears the
 * found list and begins discovery with a listener that adds each found service and drops lost ones
 * by name. It also posts a runnable on the main looper that, after the scan window, hands the
 * caller a copy of the list and calls stop. stop clears the running listener before asking
 * NsdManager to stop, and NsdManager's stopped callback then reaches the caller as onStopped.
 */
package com.welmeren.libs.bonjour;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.welmeren.util.KLog;

import java.util.ArrayList;

/**
 * Discovers Bonjour (DNS-SD) services of one type with Android's NsdManager for a scan window,
 * then reports what it found and stops.
 */
public class BonjourDiscover {
    private static final String TAG = "BonjourDiscover";

    /**
     * Multiplied by 1000 in start, so the result comes 3000 ms after discovery begins.
     */
    private static final int SCAN_SECONDS = 3;

    private static final BonjourDiscover instance = new BonjourDiscover();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own lock, apart from the instance lock, because discovery callbacks and the
     * timed runnable both touch it.
     */
    private final ArrayList<NsdServiceInfo> services = new ArrayList<>();
    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;

    private BonjourDiscover() { }

    public static BonjourDiscover getInstance() {
        return instance;
    }

    /**
     * Discovers "_type._protocol" services. After the scan window the listener gets the services
     * found, discovery stops and the listener is told. Returns false when discovery can't start.
     */
    public synchronized boolean start(Context context, final BonjourDiscoverListener listener, String type, String protocol) {
        services.clear();
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                KLog.d(TAG, "onDiscoveryStarted: " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                KLog.d(TAG, "onServiceFound: " + serviceInfo.getServiceName());
                synchronized (services) {
                    services.add(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                KLog.d(TAG, "onServiceLost: " + serviceInfo.getServiceName());
                synchronized (services) {
                    // Removes every entry with that name, so a service reported twice is gone
                    // after a single loss.
                    services.removeIf(found -> found.getServiceName().equals(serviceInfo.getServiceName()));
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                KLog.d(TAG, "onDiscoveryStopped: " + serviceType);
                listener.onStopped();
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                KLog.e(TAG, "onStartDiscoveryFailed: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                KLog.e(TAG, "onStopDiscoveryFailed: " + errorCode);
            }
        };

        try {
            // Type and protocol each get a leading underscore, e.g. "printer" and "tcp" give
            // "_printer._tcp".
            nsdManager.discoverServices("_" + type + "._" + protocol, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        } catch (Exception e) {
            KLog.e(TAG, "start: " + e);
            // Cleared so a later stop sees no running discovery. No timer is posted, so the caller
            // gets no callbacks.
            discoveryListener = null;
            return false;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<NsdServiceInfo> found;
                synchronized (services) {
                    // The caller gets a snapshot, so callbacks that come later do not change its
                    // list.
                    found = new ArrayList<>(services);
                }
                listener.onScanFinished(found);
                stop();
            }
        }, SCAN_SECONDS * 1000);
        return true;
    }

    /**
     * Stops a discovery that is still running; does nothing otherwise.
     */
    public synchronized void stop() {
        if (discoveryListener == null) {
            return;
        }
        NsdManager.DiscoveryListener runningListener = discoveryListener;
        // Cleared before stopping, so a second stop call returns early.
        discoveryListener = null;
        // Drops a pending scan-finished runnable, so a stop before the window ends means
        // onScanFinished never comes.
        handler.removeCallbacksAndMessages(null);
        nsdManager.stopServiceDiscovery(runningListener);
    }
}
