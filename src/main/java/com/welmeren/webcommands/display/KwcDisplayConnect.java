/*
 * Asks the shared display socket client to connect to one paired display, registering itself as
 * the listener. Connection events can arrive after execute returns. Each one is reported by
 * substituting a small status JSON into the page's "connectionCallback" script instead of the
 * one-shot "js" promise, so the page can receive several updates.
 */
package com.welmeren.webcommands.display;

import android.webkit.WebView;

import com.welmeren.display.websocket.DisplayWsClient;
import com.welmeren.display.websocket.DisplayWsClientConnectionListener;
import com.welmeren.util.KLog;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

import java.util.regex.Matcher;

/*
 * This is responsible for initiating the connection to the Display Paired.
 */

public class KwcDisplayConnect extends KWebCommand implements DisplayWsClientConnectionListener {
    private static String TAG = KwcDisplayConnect.class.getSimpleName();

    KwcDisplayConnect(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        KLog.d(TAG, "execute");

        try {
            String displayId = webCommandData.getString("displayId");

            DisplayWsClient.sharedInstance().connectionRequest(webView.getContext(), displayId, this, webCommandData);

        } catch (Exception e) {
            KLog.e(TAG, "execute: error: " + e);
        }
    }

    @Override
    public void onConnected() {
        updateWebApp(responseString("connected", null));
    }

    @Override
    public void onDisconnected(String error) {
        updateWebApp(responseString("disconnected", error));
    }

    @Override
    public void onRejected(String error) {
        // Reports a fixed message rather than the error passed in.
        updateWebApp(responseString("rejected", "Display is no longer paired"));
    }

    // PRIVATE
    private void updateWebApp(String response) {
        try {
            // A missing connectionCallback throws, and the event is only logged.
            String connectionCallback = webCommandData.getString("connectionCallback");
            String resultScript = connectionCallback.replaceAll(KWebCommand.KwcResponsePlaceholderRegex, Matcher.quoteReplacement(response));

            runJavascriptFromBackground(resultScript);
        } catch (Exception e) {
            KLog.e(TAG, "updateWebApp: error: " + e);
        }
    }

    /**
     * org.json drops a key put with null, so onConnected yields {"status":"connected"}, while a
     * disconnect with error "timeout" yields {"status":"disconnected","error":"timeout"}. Returns
     * an empty string if building fails.
     */
    private String responseString(String status, String error) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", status);
            obj.put("error", error);

            return obj.toString();

        } catch (Exception e) {
            KLog.e(TAG, "responseString: error: " + e);
        }

        return "";
    }

}
