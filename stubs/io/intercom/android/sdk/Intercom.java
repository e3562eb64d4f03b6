/*
 * Stand-in for the Intercom support-chat SDK (a hosted service, not rebuilt): it keeps and logs
 * the user it is given and that the messenger was shown.
 */
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom client = new Intercom();

    public String userHash;
    public Registration registration;
    public boolean messengerShown;

    public static Intercom client() {
        return client;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
        Log.i(TAG, "setUserHash: " + userHash);
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        Log.i(TAG, "registerIdentifiedUser: " + registration.userId + " " + registration.userAttributes.customAttributes);
    }

    public void displayMessenger() {
        messengerShown = true;
        Log.i(TAG, "displayMessenger");
    }
}
