/*
 * Records an analytics event requested by the web page, then answers the page's promise with a
 * success flag. It reads "event" and "params" from the command data and passes them, with the
 * WebView's context, to AppsFlyerManager's trackEvent.
 */
package com.welmeren.webcommands.integrations;

import android.webkit.WebView;

import com.welmeren.integrations.AppsFlyerManager;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class KwcAppsFlyerEvent extends KWebCommand {
    public KwcAppsFlyerEvent(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {
        // Stays null unless "event" or "params" is missing or has the wrong type; whether it is
        // null decides the "success" value sent back.
        Error foundException = null;
        try {
            String eventName = this.webCommandData.getString("event");
            JSONObject params = this.webCommandData.getJSONObject("params");
            AppsFlyerManager.sharedInstance().trackEvent(eventName, params, this.webView.getContext());

        } catch (JSONException e) {
            e.printStackTrace();
            foundException = new Error(e.getMessage());
        }

        // Runs after a parse failure too, so the page still gets a reply, with success false and
        // the error message.
        try {
            JSONObject resultsJson = new JSONObject();
            resultsJson.put("success", foundException == null);
            promiseCallbackWithData(resultsJson, foundException);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
