/*
 * Holds the shared Bonjour service type, protocol and ports used for discovery and the display
 * WebSocket, and reads this device's name and Android ID from system settings.
 */
package com.welmeren.display;

import android.content.Context;
import android.provider.Settings;

public class DisplaySettings {
    static public int SERVICE_PORT = 14589;
    static public String SERVICE_PROTOCOL = "tcp";
    static public String SERVICE_TYPE = "kountadisplay";
    static public int DISPLAY_WS_PORT = 35791;

    static public String deviceName(Context context) {
        return Settings.Global.getString(context.getContentResolver(),Settings.Global.DEVICE_NAME);
    }

    static public String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
