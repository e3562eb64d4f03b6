/*
 * Checks MainActivity's start and its bridge through the harness. The tests cover the loaded URL,
 * JavaScript and the Bluetooth request, and check that unknown or malformed messages give only a
 * log line. They also cover the config reply, how alert sounds queue, the tablet flag and the
 * swipe gestures. Replies are read back from the scripts that the recording WebView keeps, and
 * time moves on through idle or awaitScript.
 */
package com.welmeren.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

public class StartTest extends AppHarness {

    @Test
    public void startLoadsTheWebAppRegistersTheBridgeAndAsksForBluetooth() {
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.BLUETOOTH_CONNECT }, request.requestedPermissions);
    }

    @Test
    public void testWebKitUnknownCommandsAndBadJsonAreLoggedWithNoReply() throws Exception {
        bridge.webMessageToNative("{\"webCommand\":\"testWebKit\",\"id\":\"1\",\"js\":\"cb($response$)\"}");
        bridge.webMessageToNative("{\"webCommand\":\"nothing\",\"id\":\"2\",\"js\":\"cb($response$)\"}");
        bridge.webMessageToNative("{\"webCommand\":");
        idle(1000);
        assertTrue(RecordingWebView.scripts.isEmpty());
        // The first log line for that tag must name the testWebKit command.
        assertTrue(ShadowLog.getLogsForTag("KWebCommandManager").get(0).msg.contains("testWebKit"));

        // the app goes on
        bridge.webMessageToNative("{\"webCommand\":\"config\",\"id\":\"7\",\"js\":\"cb($response$)\"}");
        assertNotNull(awaitScript("cb({\"id\":\"7\""));
    }

    @Test
    public void anAlertDuringPlayingPlaysAfterIt() {
        AtomicInteger plays = new AtomicInteger();
        // Counts each MediaPlayer created; the harness reports every sound as 300 ms long.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> plays.incrementAndGet());

        bridge.webMessageToNative("{\"webCommand\":\"alert\"}");
        bridge.webMessageToNative("{\"webCommand\":\"alert\"}");
        // The second alert arrives while the first still plays, so only one player exists yet.
        assertEquals(1, plays.get());

        // After 350 ms the first sound has ended and the queued alert plays. The next 350 ms add
        // nothing, so no alert plays twice.
        idle(SOUND_MS + 50);
        assertEquals(2, plays.get());
        idle(SOUND_MS + 50);
        assertEquals(2, plays.get());
    }

    @Test
    public void configRepliesWithTheConfigObject() throws Exception {
        bridge.webMessageToNative("{\"webCommand\":\"config\",\"id\":\"7\",\"js\":\"cb($response$)\"}");
        String script = awaitScript("cb(");
        // Strips "cb(" and the closing parenthesis, e.g. cb({"id":"7","data":{...}}) leaves the
        // JSON reply.
        JSONObject reply = new JSONObject(script.substring(3, script.length() - 1));
        assertEquals("7", reply.getString("id"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("1.0", data.getString("versionName"));
        assertEquals(1, data.getInt("versionCode"));
        assertTrue(data.getBoolean("isPhone"));
        assertTrue(data.getBoolean("canUsePhoneFlow"));
        assertTrue(data.getBoolean("canUseCameraFileFlow"));
    }

    /**
     * The sw600dp qualifier gives a screen at least 600dp wide on its smallest side, and the reply
     * must then report isPhone false.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void configTellsATabletByItsScreen() throws Exception {
        bridge.webMessageToNative("{\"webCommand\":\"config\",\"id\":\"8\",\"js\":\"cb($response$)\"}");
        assertTrue(awaitScript("cb(").contains("\"isPhone\":false"));
    }

    /**
     * Sends the event through the activity so the swipe detector sees it. Pointers sit 40 px apart
     * on one row, e.g. three fingers at x 200 give 200, 240 and 280.
     */
    private void touch(int action, int fingers, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 40 * i;
            coords[i].y = y;
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * One finger goes down, all fingers move from (200, 500) to the offset, then one finger goes
     * up; e.g. swipe(3, 0, 300) ends at (200, 800).
     */
    private void swipe(int fingers, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 1, 200, 500);
        touch(MotionEvent.ACTION_MOVE, fingers, 200, 500);
        touch(MotionEvent.ACTION_MOVE, fingers, 200 + dx, 500 + dy);
        touch(MotionEvent.ACTION_UP, 1, 200 + dx, 500 + dy);
    }

    @Test
    public void aThreeFingerSwipeDownReloadsAndUpLoadsTheWebAppAgain() {
        webView.loadUrl("about:blank");
        // None of these four may trigger: two fingers, a mostly sideways move, too short a move,
        // and four fingers.
        swipe(2, 0, 300);
        swipe(3, 300, 150);
        swipe(3, 0, 50);
        swipe(4, 0, -300);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // A steep three-finger swipe with slight sideways drift reloads the page, and the upward
        // one loads the web app URL instead of about:blank.
        swipe(3, 20, 300);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        swipe(3, 20, -300);
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
    }
}
