/*
 * Checks how the native side answers three web commands sent through AppHarness's bridge. Each
 * command carries an id and a js template "cb($response$)". reply() waits for the resulting script
 * and parses it as {id, error, data}. The tests then read what the AppsFlyer and Intercom stubs
 * recorded to see that the command reached the SDK.
 */
package com.welmeren.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.welmeren.androidapp.AppHarness;

import io.intercom.android.sdk.Intercom;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class IntegrationsTest extends AppHarness {

    private JSONObject reply(String message) throws Exception {
        bridge.webMessageToNative(message);
        String script = awaitScript("cb(");
        // Drops the three characters "cb(" and the closing parenthesis, so "cb({\"id\":\"7\"})"
        // parses as {"id":"7"}.
        return new JSONObject(script.substring(3, script.length() - 1));
    }

    @Test
    public void anAttributionEventReachesAppsFlyerAndOneWithoutParamsFails() throws Exception {
        JSONObject reply = reply("{\"webCommand\":\"appsFlyerEvent\",\"event\":\"purchase\","
                + "\"params\":{\"revenue\":5,\"currency\":\"EUR\"},\"id\":\"7\",\"js\":\"cb($response$)\"}");
        assertEquals("{\"id\":\"7\",\"error\":null,\"data\":{\"success\":true}}", reply.toString());
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().events;
        // The AppsFlyer stub is one shared instance whose list keeps events from earlier tests, so
        // only the newest entry is compared.
        assertEquals(Map.entry("purchase", Map.of("revenue", 5, "currency", "EUR")), events.get(events.size() - 1));

        // The same event without a params object must come back with success false and an error
        // that names params.
        reply = reply("{\"webCommand\":\"appsFlyerEvent\",\"event\":\"purchase\",\"id\":\"8\",\"js\":\"cb($response$)\"}");
        assertEquals("{\"success\":false}", reply.getJSONObject("data").toString());
        assertTrue(reply.getString("error").contains("params"));
    }

    @Test
    public void theSupportChatUserIsRegisteredWithItsHashWhenItHasOne() throws Exception {
        Intercom intercom = Intercom.client();
        JSONObject reply = reply("{\"webCommand\":\"setIntercomPerson\",\"user\":{\"person_id\":\"43\",\"name\":\"Bo\"},"
                + "\"id\":\"1\",\"js\":\"cb($response$)\"}");
        assertTrue(reply.isNull("data"));
        // A user with no user_hash leaves the hash unset but is still registered under its
        // person_id.
        assertNull(intercom.userHash);
        assertEquals("43", intercom.registration.userId);

        reply("{\"webCommand\":\"setIntercomPerson\",\"user\":{\"person_id\":\"42\",\"user_hash\":\"h42\",\"name\":\"Ann\"},"
                + "\"id\":\"2\",\"js\":\"cb($response$)\"}");
        assertEquals("h42", intercom.userHash);
        assertEquals("42", intercom.registration.userId);
        // Every field of the user, the hash included, is passed on as a custom attribute.
        assertEquals(Map.of("person_id", "42", "user_hash", "h42", "name", "Ann"),
                intercom.registration.userAttributes.customAttributes);
    }

    @Test
    public void supportChatShowsTheMessenger() throws Exception {
        JSONObject reply = reply("{\"webCommand\":\"intercomSupport\",\"id\":\"3\",\"js\":\"cb($response$)\"}");
        assertTrue(reply.isNull("data"));
        assertTrue(Intercom.client().messengerShown);
    }
}
