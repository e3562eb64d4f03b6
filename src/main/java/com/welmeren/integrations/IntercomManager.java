package com.welmeren.integrations;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The Intercom support chat: the signed-in user and the messenger.
 */
public class IntercomManager {

    private static final IntercomManager sharedInstance = new IntercomManager();

    private IntercomManager() { }

    public static IntercomManager sharedInstance() {
        return sharedInstance;
    }

    public void showIntercomMessenger() {
        Intercom.client().displayMessenger();
    }

    /**
     * userId and userHash may be null. The hash is set when there is one, the user is registered
     * when there is an ID, and the fields of user go along as its attributes.
     */
    public void setIntercomUser(String userId, String userHash, JSONObject user) {
        if (userHash != null) {
            Intercom.client().setUserHash(userHash);
        }
        if (userId != null) {
            UserAttributes.Builder attributes = new UserAttributes.Builder();
            for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.withCustomAttribute(key, user.opt(key));
            }
            Intercom.client().registerIdentifiedUser(
                    Registration.create().withUserId(userId).withUserAttributes(attributes.build()));
        }
    }
}
