/*
 * Copies a JSON params object into a map and logs it as a named event through the AppsFlyer SDK's
 * shared instance.
 */
package com.welmeren.integrations;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the web app's attribution events to AppsFlyer.
 */
public class AppsFlyerManager {

    private static final AppsFlyerManager sharedInstance = new AppsFlyerManager();

    private AppsFlyerManager() { }

    public static AppsFlyerManager sharedInstance() {
        return sharedInstance;
    }

    public void trackEvent(String eventName, JSONObject params, Context context) {
        Map<String, Object> eventValues = new HashMap<>();
        // Copies every top-level key, and nested objects and arrays go in as they are stored.
        // params must not be null.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            eventValues.put(key, params.opt(key));
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }
}
