package com.welmeren.display.websocket;

/**
 * Reports whether pairing with a display succeeded, with the display's error text.
 */
public interface DisplayWsClientPairingListener {
    public void onPairing(boolean success, String errorMsg);
}
