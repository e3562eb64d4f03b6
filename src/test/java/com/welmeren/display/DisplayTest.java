package com.welmeren.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmeren.androidapp.AppHarness;

import customerdisplay.CustomerDisplayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DisplayTest extends AppHarness {
    private static final String CONNECT = "{\"webCommand\":\"display\",\"cmd\":\"connect\",\"displayId\":\"disp1\","
            + "\"connectionCallback\":\"onConn($response$)\"}";

    private CustomerDisplayServer display;

    @Before
    public void displayComesUp() {
        // The list is static across tests, so it is cleared here to drop pairings from an earlier
        // test.
        CustomerDisplayServer.PAIRED_POS_IDS.clear();
        display = new CustomerDisplayServer();
        display.start();
        displayServiceName = "disp1,127.0.0.1,Front counter";
    }

    @After
    public void displayGoesAway() throws Exception {
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"unpair\"}");
        awaitScript("none", 1500);
        display.stop(1000);
    }

    /**
     * Every request uses id 9 and callback cb, so reply() reads the next cb script.
     */
    private void command(String cmd, String displayId) {
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"" + cmd + "\",\"displayId\":\"" + displayId
                + "\",\"id\":\"9\",\"js\":\"cb($response$)\"}");
    }

    private JSONObject reply() throws Exception {
        String script = awaitScript("cb(");
        // e.g. cb({"id":"9","data":{"success":true}}) gives {"success":true}.
        return new JSONObject(script.substring(3, script.length() - 1)).getJSONObject("data");
    }

    private void pair() throws Exception {
        command("pair", "disp1");
        assertTrue(reply().getBoolean("success"));
    }

    private void connect(String status) throws Exception {
        bridge.webMessageToNative(CONNECT);
        String script = awaitScript("onConn(");
        // The script is the assertion message, so a failure shows which status came.
        assertTrue(script, script.startsWith("onConn({\"status\":\"" + status + "\""));
    }

    /**
     * Polls up to 200 times with 20 ms sleeps, about 4 s, without running the main looper, and
     * returns null if nothing came.
     */
    private String awaitAtDisplay(java.util.function.Supplier<String> last) throws Exception {
        for (int i = 0; i < 200 && last.get() == null; i++) {
            Thread.sleep(20);
        }
        return last.get();
    }

    @Test
    public void discoverListsTheDisplaysFound() throws Exception {
        command("discover", "");
        String devices = reply().getString("devices");
        assertTrue(devices, devices.contains("disp1") && devices.contains("127.0.0.1") && devices.contains("Front counter"));
    }

    @Test
    public void pairReachesTheDisplayOrSaysTheIpWasNotResolved() throws Exception {
        pair();
        // Only disp1 is announced, so "unknown" has no address.
        command("pair", "unknown");
        assertEquals("{\"success\":false,\"error\":\"Could not resolve ip\"}", reply().toString());
    }

    @Test
    public void connectConnectsAndTriesAgainWhenTheDisplayDropsAndComesBackStillPaired() throws Exception {
        pair();
        connect("connected");

        display.stop(1000);
        assertTrue(awaitScript("onConn(").startsWith("onConn({\"status\":\"disconnected\""));
        display = new CustomerDisplayServer();
        display.start();
        assertEquals("onConn({\"status\":\"connected\"})", awaitScript("onConn({\"status\":\"connected\""));
    }

    @Test
    public void ordersGoToTheDisplayAndOneSentWhileNotConnectedGoesOnConnect() throws Exception {
        pair();
        // Sent before connecting, so the app must hold it and deliver it once connected.
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"payment\",\"total\":5}");
        connect("connected");
        assertEquals(new JSONObject().put("cmd", "payment").put("data", "{\"webCommand\":\"display\",\"cmd\":\"payment\",\"total\":5}").toString(),
                awaitAtDisplay(() -> display.lastPayment));

        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"order\",\"items\":[1]}");
        assertEquals(new JSONObject().put("cmd", "order").put("data", "{\"webCommand\":\"display\",\"cmd\":\"order\",\"items\":[1]}").toString(),
                awaitAtDisplay(() -> display.lastOrder));
    }

    @Test
    public void unpairMakesTheDisplayForgetThisPosWithNoNewTryAndItRejectsAndClosesItNow() throws Exception {
        pair();
        connect("connected");
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"unpair\"}");
        // No callback may come within 2 s after unpairing, so no reconnect is tried.
        assertNull(awaitScript("onConn(", 2000));
        connect("rejected");
        // The test expects a second rejected status as well.
        assertTrue(awaitScript("onConn(").startsWith("onConn({\"status\":\"rejected\""));
        assertEquals("no connection", awaitAtDisplay(() -> display.getConnections().isEmpty() ? "no connection" : null));
    }

    @Test
    public void disconnectClosesTheSocketWithNoNewTry() throws Exception {
        pair();
        connect("connected");
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"disconnect\"}");
        assertNull(awaitScript("onConn(", 2000));
        assertTrue(display.getConnections().toString(), display.getConnections().isEmpty());
    }

    @Test
    public void disconnectWhileTheDisplayIsAwayStopsTheTries() throws Exception {
        pair();
        connect("connected");
        display.stop(1000);
        assertTrue(awaitScript("onConn(").startsWith("onConn({\"status\":\"disconnected\""));
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"disconnect\"}");
        display = new CustomerDisplayServer();
        display.start();
        assertNull(awaitScript("onConn({\"status\":\"connected\"", 7000));
    }

    @Test
    public void aConnectAndADiscoverThatOverlapStillConnect() throws Exception {
        pair();
        // Connect and discover overlap here and then in the other order, and each round must still
        // end connected.
        bridge.webMessageToNative(CONNECT);
        command("discover", "");
        assertEquals("onConn({\"status\":\"connected\"})", awaitScript("onConn("));
        bridge.webMessageToNative("{\"webCommand\":\"display\",\"cmd\":\"disconnect\"}");

        command("discover", "");
        bridge.webMessageToNative(CONNECT);
        assertEquals("onConn({\"status\":\"connected\"})", awaitScript("onConn("));
    }
}
