/*
 * Opens the Intercom messenger through the shared IntercomManager, then settles the page's promise
 * with no data, reading nothing from the command data.
 */
package com.welmeren.webcommands.intercom;

import android.webkit.WebView;

import com.welmeren.integrations.IntercomManager;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONObject;

/**
 * Opens the Intercom messenger.
 */

public class KwcIntercomSupport extends KWebCommand {

    public KwcIntercomSupport(String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute() {

        IntercomManager.sharedInstance().showIntercomMessenger();
        promiseCallbackEmpty();

    }

}
