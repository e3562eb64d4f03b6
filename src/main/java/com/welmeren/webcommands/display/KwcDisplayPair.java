/*
 * Sends a pairing request for the given displayId to the shared display socket client and
 * registers itself as listener. When onPairing fires, the result resolves the page's promise using
 * the request's id and js.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.websocket.DisplayWsClient;
import com.welmeren.display.websocket.DisplayWsClientPairingListener;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

public class KwcDisplayPair extends KWebCommand implements DisplayWsClientPairingListener {
    private static String TAG = KwcDisplayPair.class.getSimpleName();

    KwcDisplayPair(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");
        try {
            String displayId = webCommandData.getString("displayId");

            DisplayWsClient.sharedInstance().pairingRequest(
                    webView.getContext(),
                    displayId,
                    this,
                    webCommandData);
        } catch (Exception e) {
            // A missing displayId ends the command here with only a log line, so the page gets no
            // reply.
            KLog.d(TAG, "execute: error: " + e);
        }
    }

    @Override
    public void onPairing(boolean isPaired, String error) {
        KLog.d(TAG, "onPairing: isSuccessful: " + (isPaired ? "true" : "false"));

        try {
            JSONObject obj = new JSONObject();
            obj.put("success", isPaired);
            // org.json drops a null error, so a success gives {"success":true}.
            obj.put("error", error);

            promiseCallbackWithData(obj);

        } catch (Exception e) {
            KLog.e(TAG, "onPairing: error: " + e);
        }
    }
}
