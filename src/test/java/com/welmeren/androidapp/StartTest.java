package com.welmeren.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void startLoadsTheWebAppAndRegistersTheBridge() {
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void configRepliesWithTheConfigObject() throws Exception {
        bridge.webMessageToNative("{\"webCommand\":\"config\",\"id\":\"7\",\"js\":\"cb($response$)\"}");
        String script = awaitScript("cb(");
        JSONObject reply = new JSONObject(script.substring(3, script.length() - 1));
        assertEquals("7", reply.getString("id"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("1.0", data.getString("versionName"));
        assertEquals(1, data.getInt("versionCode"));
        assertTrue(data.getBoolean("isPhone"));
        assertTrue(data.getBoolean("canUsePhoneFlow"));
        assertTrue(data.getBoolean("canUseCameraFileFlow"));
    }
}
