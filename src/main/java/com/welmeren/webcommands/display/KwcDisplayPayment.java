/*
 * Forwards a payment to the connected display the same way as the order command, with cmd
 * "payment" and the whole request nested as a JSON string in "data"; the page gets no reply.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.websocket.DisplayWsClient;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

public class KwcDisplayPayment extends KWebCommand {
    private static String TAG = KwcDisplayPayment.class.getSimpleName();

    KwcDisplayPayment(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "payment");
            obj.put("data", webCommandData.toString());

            // Any exception from building or sending is only logged.
            DisplayWsClient.sharedInstance().messageToServer(obj.toString(), true);

        } catch (Exception e) {
            KLog.e(TAG, "execute: error: " + e);
        }

    }

}
