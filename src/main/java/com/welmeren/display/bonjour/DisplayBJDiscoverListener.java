/*
 * Receives results of a display scan or a single-display IP resolve.
 */
package com.welmeren.display.bonjour;

import java.util.ArrayList;

public interface DisplayBJDiscoverListener {
    public void onScanFinished(ArrayList<DisplayBJDevice> devices);
    public void onIpResolved(String displayId, String ip);
}
