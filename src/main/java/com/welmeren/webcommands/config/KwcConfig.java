/*
 * Replies to the config command with the app's configuration object as the promise data, using the
 * request's id and js fields.
 */
package com.welmeren.webcommands.config;

import android.webkit.WebView;

import com.welmeren.androidapp.AppConfig;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

public class KwcConfig extends KWebCommand {
    private static String TAG = KwcConfig.class.getSimpleName();

    public KwcConfig(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        try {
            // Call back to the webApp
            promiseCallbackWithData(AppConfig.sharedInstance().configObject());

        } catch (Exception e) {
            // If reading the configuration throws, the error is only logged and the page gets no
            // reply.
            KLog.e(TAG, "execute: e: " + e);
        }
    }

}
