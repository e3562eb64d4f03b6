/*
 * Forwards an order to the connected display through the shared socket client, with no reply to
 * the page.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.websocket.DisplayWsClient;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

/*
 * This is responsible for sending the order blob data to the Display.
 */
public class KwcDisplayOrder extends KWebCommand {
    private static String TAG = KwcDisplayOrder.class.getSimpleName();

    KwcDisplayOrder(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "order");
            // The whole request, including webCommand, cmd, id and js, is nested as a JSON string,
            // so the receiver must parse "data" a second time.
            obj.put("data", webCommandData.toString());

            DisplayWsClient.sharedInstance().messageToServer(obj.toString(), true);

        } catch (Exception e) {
            KLog.e(TAG, "execute: error: " + e);
        }
    }

}
