package com.welmeren.display.websocket;

/**
 * Reports connection, loss and rejection events of a display session.
 */
public interface DisplayWsClientConnectionListener {
    public void onConnected();
    public void onDisconnected(String reason);
    public void onRejected(String reason);
}
