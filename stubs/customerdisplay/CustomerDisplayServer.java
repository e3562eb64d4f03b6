/*
 * Stand-in for the customer display: another device running its own app, which DisplayWsClient
 * talks to over WebSocket on DisplaySettings.DISPLAY_WS_PORT. It pairs and connects POS devices
 * by posId and keeps (and prints) the last order and payment it gets. It closes a connection that
 * it rejects. Its pairings (PAIRED_POS_IDS) outlive a stop, as a real display keeps them.
 * Run: java -cp <test class path> customerdisplay.CustomerDisplayServer
 */
package customerdisplay;

import com.welmeren.display.DisplaySettings;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerDisplayServer extends WebSocketServer {

    public static final Set<String> PAIRED_POS_IDS = ConcurrentHashMap.newKeySet();
    public volatile String lastOrder;
    public volatile String lastPayment;

    public CustomerDisplayServer() {
        super(new InetSocketAddress(DisplaySettings.DISPLAY_WS_PORT));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        new CustomerDisplayServer().start();
        System.out.println("Customer display stand-in listening on port " + DisplaySettings.DISPLAY_WS_PORT);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("Customer display stand-in got: " + message);
        try {
            JSONObject request = new JSONObject(message);
            String posId = request.optString("posId");
            switch (request.getString("cmd")) {
                case "pair":
                    PAIRED_POS_IDS.add(posId);
                    conn.send(new JSONObject().put("cmd", "pair").put("success", true).put("error", "").toString());
                    break;
                case "connect":
                    String status = PAIRED_POS_IDS.contains(posId) ? "connected" : "rejected";
                    conn.send(new JSONObject().put("cmd", "connect").put("status", status).toString());
                    if (status.equals("rejected")) {
                        conn.close();
                    }
                    break;
                case "unpair":
                    PAIRED_POS_IDS.remove(posId);
                    break;
                case "order":
                    lastOrder = message;
                    break;
                case "payment":
                    lastPayment = message;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("Customer display stand-in: bad message: " + e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("Customer display stand-in error: " + ex);
    }

    @Override
    public void onStart() {
    }
}
