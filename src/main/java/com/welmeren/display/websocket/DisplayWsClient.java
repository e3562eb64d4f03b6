package com.welmeren.display.websocket;

import android.content.Context;

import com.welmeren.display.DisplaySettings;
import com.welmeren.display.bonjour.DisplayBJDevice;
import com.welmeren.display.bonjour.DisplayBJDiscover;
import com.welmeren.display.bonjour.DisplayBJDiscoverListener;
import com.welmeren.util.KLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class DisplayWsClient implements DisplayBJDiscoverListener {
    private static final String TAG = "DisplayWsClient";

    private static final DisplayWsClient sharedInstance = new DisplayWsClient();

    /**
     * The state values select the listener and the command for each callback; the timeout is given
     * to setConnectionLostTimeout, which counts in seconds.
     */
    private int WS_CONNECTION_STATE_NONE = 0;
    private int WS_CONNECTION_STATE_PAIRING = 1;
    private int WS_CONNECTION_STATE_CONNECTION = 2;
    private int WS_CONNECTION_TIMEOUT = 5;
    private int WS_RECONNECTION_PERIOD_MS = 5000;

    private int wsConnectionState = WS_CONNECTION_STATE_NONE;

    private DisplayWsClientPairingListener pairingListener;
    private DisplayWsClientConnectionListener connectionListener;

    private JSONObject connectionData;
    private String displayId;
    private Context context;

    /**
     * Set by a "rejected" reply so that the close which follows reports onRejected instead of
     * starting a reconnection.
     */
    private boolean wasRejected = false;
    /**
     * Cleared by unpair, disconnect and rejection and set again on each connect request sent, so a
     * close only reconnects while it holds.
     */
    private boolean keepAlive = true;
    /**
     * Time in milliseconds of the last tryReconnect; zero means none yet, which lets the first
     * reconnection start at once.
     */
    private long lastReconnectionTime = 0;
    private int reconnectionAttempts = 0;
    /**
     * Holds at most one message, the latest sent with storeLastUnsentMessage while the socket was
     * closed.
     */
    private String lastUnsentMessage;

    private Timer reconnectionTimer;
    private WebSocketClient wsc;

    private DisplayWsClient(){}

    public static DisplayWsClient sharedInstance() {
        return sharedInstance;
    }

    // Start the Pairing Request flow
    public void pairingRequest(Context context, String displayId, DisplayWsClientPairingListener listener, JSONObject data) {
        KLog.i(TAG,"pairingRequest");
        // The state is set before resolving because onIpResolved and onOpen branch on it; stopping
        // the timer keeps a pending tryReconnect from switching back to connection mode.
        wsConnectionState = this.WS_CONNECTION_STATE_PAIRING;
        this.pairingListener = listener;

        stopReconnectionFlow();

        resolveIpForConnection(context, displayId, data);
    }

    // Start the Websocket Connection flow
    public void connectionRequest(Context context, String displayId, DisplayWsClientConnectionListener listener, JSONObject data) {
        // Also reached from tryReconnect on the timer thread; stopReconnectionFlow then cancels
        // the timer that made the call, so each scheduled timer makes at most one attempt and a
        // further failure schedules a new one.
        wsConnectionState = this.WS_CONNECTION_STATE_CONNECTION;
        this.connectionListener = listener;

        stopReconnectionFlow();

        resolveIpForConnection(context, displayId, data);
    }

    // Message to the Display Server
    public void messageToServer(String message, boolean storeLastUnsentMessage) {
        // With the flag set, a send clears the buffer and a closed socket replaces it, so sending
        // "A" then "B" while closed keeps only "B"; without the flag a message on a closed socket
        // is dropped.
        if (wsc != null && wsc.isOpen()) {
            wsc.send(message);

            if (storeLastUnsentMessage) {
                this.lastUnsentMessage = null;
                KLog.i(TAG,"messageToServer: clearing unsent message");
            }
        } else if (storeLastUnsentMessage){
            this.lastUnsentMessage = message;
            KLog.i(TAG,"messageToServer: updating unsent message");
        }
    }

    // Unpair
    public void unpair(JSONObject data) {
        // The unpair command is sent only on an open socket; afterwards the id, data and buffer
        // are cleared and keepAlive is false, so the close that follows neither reconnects nor can
        // be retried by the timer.
        KLog.i(TAG,"unpair");
        if (wsc != null && wsc.isOpen()) {
            try {
                JSONObject theMessage = new JSONObject();
                theMessage.put("cmd","unpair");
                theMessage.put("posId", DisplaySettings.deviceId(context));
                theMessage.put("data", data.toString());

                messageToServer(theMessage.toString(), false);

            } catch (Exception e) {
                KLog.i(TAG,"unpair: onError: " + e);
            }
        }
        stopReconnectionFlow();
        wsConnectionState = WS_CONNECTION_STATE_NONE;
        keepAlive = false;
        displayId = null;
        connectionData = null;
        lastUnsentMessage = null;
        if (wsc != null) {
            wsc.close();
        }
    }

    // Close the WebSocket connection without reconnecting
    public void disconnect() {
        // Unlike unpair, the display id and data are kept, so a later connectionRequest can be
        // made with new arguments while nothing reconnects by itself.
        KLog.i(TAG,"disconnect");
        stopReconnectionFlow();
        wsConnectionState = WS_CONNECTION_STATE_NONE;
        keepAlive = false;
        if (wsc != null) {
            wsc.close();
        }
    }

    // Use the Bonjour service for IP resolution. A resolve that can't start, as during a scan,
    // counts as unresolved.
    private void resolveIpForConnection(Context context, String displayId, JSONObject data) {
        // Stored here because the send methods and tryReconnect read these fields later rather
        // than taking them as arguments.
        this.displayId = displayId;
        this.connectionData = data;
        this.context = context;

        if (!DisplayBJDiscover.sharedInstance().resolveIp(context, this, displayId)) {
            onIpResolved(displayId, null);
        }
    }

    // Bonjour delegate methods
    @Override
    public void onScanFinished(ArrayList<DisplayBJDevice> devices) {
        // ignore
    }

    @Override
    public void onIpResolved(String displayId, String ip) {
        // A result for a display other than the current one is treated as a failure; in state NONE
        // such a failure is ignored.
        if ((ip == null) || (!displayId.equals(this.displayId))) {
            if (wsConnectionState == WS_CONNECTION_STATE_PAIRING) {
                pairingListener.onPairing(false, "Could not resolve ip");
            } else if (wsConnectionState == WS_CONNECTION_STATE_CONNECTION) {
                triggerReconnectionFlow();
            }
        } else {
            // connect to webSocket @ ip:port
            connectToServer(ip);
        }
    }

    // Connection

    // A previous client is closed, and a client that is no longer current reports nothing
    public void connectToServer(String displayIp) {
        try {
            // The new client is assigned before the old one is closed, so the this != wsc checks
            // make the old client's close and error callbacks return early instead of
            // reconnecting.
            WebSocketClient previous = wsc;
            wsc = new WebSocketClient(new URI("ws://" + displayIp + ":" + DisplaySettings.DISPLAY_WS_PORT)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    KLog.i(TAG,"onOpen");

                    // One open handler serves both flows; the command sent depends on the state at
                    // open time.
                    if (wsConnectionState == WS_CONNECTION_STATE_PAIRING) {
                        sendPairingRequestToServer();
                    } else if (wsConnectionState == WS_CONNECTION_STATE_CONNECTION) {
                        sendConnectionRequestToServer();
                    }
                }

                @Override
                public void onMessage(String message) {
                    KLog.i(TAG,"onMessage");

                    // Replies are dispatched on their "cmd" field; unknown commands are ignored
                    // and unparsable text is only logged.
                    try {
                        JSONObject jsonMessage = new JSONObject(message);

                        String cmd = jsonMessage.getString("cmd");
                        if (cmd.equals("pair")) {
                            onPairingMessageReceived(jsonMessage);
                        } else if (cmd.equals("connect")) {
                            onConnectionMessageReceived(jsonMessage);
                        }

                    } catch (Exception e) {
                        KLog.i(TAG,"onMessage: onError: " + e);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    KLog.i(TAG,"onClose: " + reason);

                    if (this != wsc) {
                        return;
                    }
                    // In pairing mode a close is expected, since onPairingMessageReceived closes
                    // the socket itself.
                    if (wsConnectionState == WS_CONNECTION_STATE_CONNECTION) {
                        onConnectionDisconnected(reason);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    KLog.i(TAG,"onError: " + ex);

                    if (this != wsc) {
                        return;
                    }
                    if (wsConnectionState == WS_CONNECTION_STATE_CONNECTION) {
                        onConnectionError(ex.getLocalizedMessage());
                    }
                }
            };
            // A failed URI or connect only logs here and schedules no reconnection.
            if (previous != null) {
                previous.close();
            }
            wsc.setConnectionLostTimeout(WS_CONNECTION_TIMEOUT);
            wsc.connect();
        } catch (Exception e) {
            KLog.i(TAG,"error: " + e.getMessage());
        }
    }

    // Pairing

    private void sendPairingRequestToServer() {
        KLog.i(TAG,"sendPairingRequestToServer");
        try {
            // The request data is sent as a string holding JSON rather than as a nested object,
            // e.g. "data":"{\"k\":1}".
            JSONObject theObject = new JSONObject();
            theObject.put("cmd", "pair");
            theObject.put("posName", DisplaySettings.deviceName(context));
            theObject.put("posId", DisplaySettings.deviceId(context));
            theObject.put("data", this.connectionData.toString());

            KLog.i(TAG,"sendPairingRequestToServer: jsonString: " + theObject.toString());
            wsc.send(theObject.toString());

        } catch (Exception e) {
            KLog.i(TAG,"sendPairingRequestToServer: error: " + e.getMessage());
        }
    }

    private void onPairingMessageReceived(JSONObject message) {
        KLog.i(TAG,"onPairingMessageReceived: " + message.toString());

        try {
            // A reply without both "success" and "error" throws here, so it is logged and the
            // socket stays open with no listener call.
            boolean success =  message.getBoolean("success");
            String errorMsg = message.getString("error");

            // Closed before notifying; the state is still PAIRING, so this close does not trigger
            // reconnection.
            wsc.close();

            pairingListener.onPairing(success, errorMsg);
        } catch (Exception e) {
            KLog.i(TAG,"onPairingMessageReceived: error: " + e.getMessage());
        }
    }

    // Connection

    private void sendConnectionRequestToServer() {
        KLog.i(TAG,"sendConnectionRequestToServer");

        // Reset on each connect attempt so that a display which rejected earlier or a prior
        // disconnect does not block the new session.
        this.wasRejected = false;
        this.keepAlive = true;

        try {
            JSONObject theObject = new JSONObject();
            theObject.put("cmd", "connect");
            theObject.put("posName", DisplaySettings.deviceName(context));
            theObject.put("posId", DisplaySettings.deviceId(context));
            theObject.put("data", this.connectionData.toString());

            KLog.i(TAG,"sendConnectionRequestToServer: jsonString: " + theObject.toString());
            wsc.send(theObject.toString());

        } catch (Exception e) {
            KLog.i(TAG,"sendConnectionRequestToServer: error: " + e.getMessage());
        }
    }

    private void onConnectionMessageReceived(JSONObject message) {
        KLog.i(TAG,"onConnectionMessageReceived: " + message.toString());
        KLog.i(TAG,"onConnectionMessageReceived: lastUnsentMessage" + (this.lastUnsentMessage != null ? this.lastUnsentMessage : "(null)"));
        try {
            String status =  message.getString("status");

            // Once connected, the buffered message is replayed with the flag set, which clears the
            // buffer only if the send happens.
            if (status.equals("connected")) {
                connectionListener.onConnected();
                if (this.lastUnsentMessage != null) {
                    messageToServer(this.lastUnsentMessage, true);
                }
            } else if (status.equals("rejected")) {
                connectionListener.onRejected("Rejected by Display");
                // Both flags make the close that follows report onRejected("Display no longer
                // paired") and start no reconnection; any other status is ignored.
                this.wasRejected = true;
                this.keepAlive = false;
            }

        } catch (Exception e) {
            KLog.i(TAG,"onConnectionMessageReceived: error: " + e.getMessage());
        }
    }

    private void onConnectionDisconnected(String reason) {
        // Rejection wins over reconnection; with keepAlive false after unpair or disconnect, a
        // close is silent.
        if (wasRejected) {
            connectionListener.onRejected("Display no longer paired");
        } else {
            if (keepAlive) {
                connectionListener.onDisconnected(reason);
                triggerReconnectionFlow();
            }
        }
    }

    private void onConnectionError(String reason) {
        // Unlike a close, an error reconnects without checking keepAlive or wasRejected.
        connectionListener.onDisconnected(reason);
        triggerReconnectionFlow();
    }

    // Reconnection

    private void triggerReconnectionFlow() {
        // A live timer means an attempt is already pending, so a second failure never stacks
        // another timer.
        if (reconnectionTimer != null) {
            KLog.i(TAG,"triggerReconnectionFlow: Already reconnecting, exit");
            return;
        }

        KLog.i(TAG,"triggerReconnectionFlow: Start reconnecting");

        long currentTime = new Date().getTime();

        // check if we can reconnect immediately OR the time remaining until we can reconnect
        long timeSinceLastReconnection = currentTime - lastReconnectionTime;

        // Attempts are spaced by the period: last attempt at 1000 ms and failure at 3000 ms gives
        // 5000 - 2000 = 3000 ms; with no attempt yet the value is negative and becomes 0; a clock
        // moved backwards would exceed 5000 and is capped.
        long startIn = WS_RECONNECTION_PERIOD_MS - timeSinceLastReconnection;
        if (startIn > WS_RECONNECTION_PERIOD_MS) {
            startIn = WS_RECONNECTION_PERIOD_MS;
        }

        if (startIn < 0) {
            startIn = 0;
        }

        reconnectionTimer = new Timer();
        reconnectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tryReconnect();
            }
        }, startIn, WS_RECONNECTION_PERIOD_MS);
    }

    private void tryReconnect() {
        // The time is recorded before connectionRequest, which cancels this timer, so the next
        // trigger measures its delay from this attempt.
        this.reconnectionAttempts++;

        this.lastReconnectionTime = (new Date()).getTime();

        connectionRequest(context, displayId, connectionListener, connectionData);
    }

    private void stopReconnectionFlow() {
        if (reconnectionTimer != null) {
            // Clearing the field is what lets triggerReconnectionFlow start a new timer later.
            reconnectionTimer.cancel();
            try {
                if (reconnectionTimer != null) {
                    reconnectionTimer.purge();
                }
            } catch (Exception e) {}
            reconnectionTimer = null;
        }
    }

}
