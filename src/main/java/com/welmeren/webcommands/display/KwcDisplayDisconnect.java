/*
 * Handles the disconnect cmd by telling the shared display socket client to disconnect; it sends
 * no promise reply, and any exception is only logged.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.websocket.DisplayWsClient;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

public class KwcDisplayDisconnect extends KWebCommand {
    private static String TAG = KwcDisplayDisconnect.class.getSimpleName();

    KwcDisplayDisconnect(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        try {
            // Needs no field from the message, so displayId is not read.
            DisplayWsClient.sharedInstance().disconnect();
        } catch (Exception e) {
            KLog.e(TAG, "execute: error: " + e);
        }
    }

}
