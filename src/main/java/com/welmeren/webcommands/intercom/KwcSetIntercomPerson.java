/*
 * Sets the Intercom user from the command data. It reads the "user" object and its "person_id" and
 * "user_hash" strings, passes the ID, the hash and the whole object to IntercomManager's
 * setIntercomUser, and settles the promise with no data.
 */
package com.welmeren.webcommands.intercom;

import android.webkit.WebView;

import com.welmeren.integrations.IntercomManager;
import com.welmeren.webcommands.KWebCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the Intercom user from the "user" object of the command data.
 */

public class KwcSetIntercomPerson extends KWebCommand {

    static private String ATTRIBUTE_KEY_USER_HASH = "user_hash";
    static private String ATTRIBUTE_KEY_USER_ID = "person_id";

    public KwcSetIntercomPerson (String webCommand, JSONObject webCommandData, WebView webView) {
        super(webCommand, webCommandData, webView);
    }

    @Override
    public void execute () {

        String attributeValueUserID = null;
        String attributeValueUserHash = null;

        JSONObject user = null;

        // Parsing stops at the first missing key. A missing "user" leaves all three values null; a
        // missing "user_hash" leaves only the hash null.
        try {
             user = this.webCommandData.getJSONObject("user");
             attributeValueUserID = user.getString(ATTRIBUTE_KEY_USER_ID);
             attributeValueUserHash = user.getString(ATTRIBUTE_KEY_USER_HASH);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so setIntercomUser can receive null arguments.
        IntercomManager.sharedInstance().setIntercomUser(attributeValueUserID, attributeValueUserHash, user);
        promiseCallbackEmpty();
    }
}
