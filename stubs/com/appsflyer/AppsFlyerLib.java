/*
 * Stand-in for AppsFlyer's attribution SDK (an ad service, not rebuilt): it keeps and logs each
 * event it is given.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Each event logged, as its name and its values. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(Map.entry(eventName, eventValues));
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues);
    }
}
