/*
 * Handles the unpair cmd by passing the whole request to the shared display socket client; this
 * class sends no promise reply itself, and errors are only logged.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.websocket.DisplayWsClient;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

public class KwcDisplayUnpair extends KWebCommand {
    private static String TAG = KwcDisplayUnpair.class.getSimpleName();

    KwcDisplayUnpair(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        try {
            DisplayWsClient.sharedInstance().unpair(webCommandData);
        } catch (Exception e) {
            KLog.e(TAG, "execute: error: " + e);
        }
    }

}
