/*
 * Checks attribute scopes, property parsing and JSON conversion against a stub HTTP server. The
 * first test sets user and session values on a controller, clears the session scope, then starts
 * an activity and expects the next results request and an attributes event to carry the user
 * values. The second pins how the controller's property readers parse one value, and the third how
 * JsonUtils maps between JSON and Java collections.
 */
package com.apptimize;

import static com.apptimize.TestSupport.await;
import static com.apptimize.TestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AttributesTest {

    @Test
    public void scopedValuesAreKeptAndSentWithTheNextResultsRequest() throws Exception {
        StubServer server = new StubServer("key");
        ExperimentController controller = TestSupport.session(server.url(), "key").createController();
        await(() -> server.lastResultsRequest() != null);
        // A value set without a scope is read back below under Scope.USER, so setValue is expected
        // to land in the user scope.
        controller.setValue("plan", "pro");
        controller.setScopedValue(Scope.SESSION, "screen", "cart");
        Map<String, Object> more = new HashMap<String, Object>();
        more.put("items", 3L);
        // The value is a Long because assertEquals(3L, ...) boxes to Long, which would not equal
        // an Integer 3.
        controller.setScopedValues(Scope.SESSION, more);
        assertEquals(3L, controller.getScopedValues(Scope.SESSION).get("items"));
        // Clearing the session scope must leave the user scope as it was, which the next two
        // asserts check.
        controller.clearScope(Scope.SESSION);
        assertTrue(controller.getScopedValues(Scope.SESSION).isEmpty());
        assertEquals("pro", controller.getScopedValues(Scope.USER).get("plan"));
        // Starting an activity is expected to bring on a results request and an attributes event;
        // only the user scope's plan is checked, since the session scope is now empty.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> event(server, "attributes") != null);
        // The results request carries the attributes as a JSON string keyed by scope name, and the
        // event holds the same object under its empty-string key.
        JSONObject sent = new JSONObject(server.lastResultsRequest().get("attributes"));
        assertEquals("pro", sent.getJSONObject("USER").getString("plan"));
        assertEquals("pro", event(server, "attributes").getJSONObject("").getJSONObject("USER").getString("plan"));
        server.stop();
    }

    @Test
    public void configurationPropertiesAreCheckedAsTheCodeHasThem() {
        Properties properties = new Properties();
        // Every reader below reads this one empty-string key, and the surrounding spaces check
        // that each trims the value before use.
        properties.setProperty("", " 12 ");
        ExperimentController.validateProperties(properties);
        assertEquals(12L, (long) ExperimentController.getLongProperty(properties));
        assertEquals("12", ExperimentController.getPlatform(properties));
        assertEquals("12", ExperimentController.getRegion(properties));
        assertEquals("12", ExperimentController.getOptionalProperty(properties));
        assertEquals("12", ExperimentController.getStringProperty(properties));
        // Both boolean readers give false for the text 12 rather than failing on it.
        assertFalse(ExperimentController.getBooleanProperty(properties));
        assertFalse(ExperimentController.isPropertyEnabled(properties));
        properties.setProperty("", "many");
        // A value that isn't a number makes the long reader throw instead of giving null.
        assertThrows(ApptimizeException.class, () -> ExperimentController.getLongProperty(properties));
        properties.setProperty("unknown", "1");
        assertThrows(ApptimizeException.class, () -> ExperimentController.validateProperties(properties));
        // An absent property gives null, unlike the unparsable value above.
        assertNull(ExperimentController.getLongProperty(new Properties()));
    }

    @Test
    public void jsonConvertsBothWays() {
        Map<String, Object> nested = new HashMap<String, Object>();
        nested.put("list", Arrays.<Object>asList(1L, "two"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nested", nested);
        // count goes in as an Integer yet toMap gives back 5L, so toMap widens JSON integers to
        // Long.
        map.put("count", 5);
        JSONObject json = JsonUtils.toJsonObject(map);
        assertTrue(json.getJSONObject("nested").get("list") instanceof JSONArray);
        Map<Object, Object> back = JsonUtils.toMap(json);
        assertEquals(5L, back.get("count"));
        assertEquals(Arrays.asList(1L, "two"), ((Map<?, ?>) back.get("nested")).get("list"));
        // jsonEquals compares a JSON tree with a plain map by content; the outer object, whose
        // only key is different, is unequal.
        assertTrue(JsonUtils.jsonEquals(json.get("nested"), nested));
        assertFalse(JsonUtils.jsonEquals(json, nested));
        assertNull(JsonUtils.unwrapJson(JSONObject.NULL));
        assertEquals(5, (int) JsonUtils.toTypedMap(json, Integer.class).get("count"));
        // getTypedMap leaves the nested list as a JSONArray, unlike toMap, and an absent key gives
        // an empty map rather than null.
        assertTrue(JsonUtils.getTypedMap("nested", json, Object.class).get("list") instanceof JSONArray);
        assertTrue(JsonUtils.getTypedMap("absent", json, Object.class).isEmpty());
        List<Object> list = JsonUtils.toList(JsonUtils.toJsonArray(Arrays.<Object>asList(map)));
        assertEquals(5L, ((Map<?, ?>) list.get(0)).get("count"));
        Map<String, Object> nullKey = new HashMap<String, Object>();
        nullKey.put(null, 1);
        // A null key can't become a JSON name, so the conversion is expected to throw
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> JsonUtils.toJsonObject(nullKey));
    }
}
