package com.welmeren.libs.bonjour;

import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;

public interface BonjourDiscoverListener {
    /** The services found in the scan window, before discovery is stopped. */
    void onScanFinished(ArrayList<NsdServiceInfo> services);

    /** Discovery has stopped. */
    void onStopped();
}
