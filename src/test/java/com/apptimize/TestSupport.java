/*
 * Shared helpers for the Robolectric tests: a polling wait, a session pointed at a stub server,
 * variant JSON in the stub's format, and lookups in captured logs and posted events.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

class TestSupport {

    /**
     * Polls every 20 ms and fails with timed out once 5 seconds pass; the condition is checked
     * before the deadline, so one that is already true returns at once.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static SessionState session(String serverUrl, String appKey) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(serverUrl);
        return new SessionState(RuntimeEnvironment.getApplication(), appKey, options);
    }

    static JSONObject variant(String name, String color) {
        // The identifier equals the color, so a variable declared with that identifier matches the
        // server's value.
        JSONObject colorVar = new JSONObject().put("type", "String").put("value", color).put("identifier", color);
        return new JSONObject().put("variant", name).put("variables", new JSONObject().put("color", colorVar));
    }

    static boolean logged(String tag, int type) {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(tag)) {
            if (log.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the first event with that name, or null, so callers poll it through await.
     */
    static JSONObject event(StubServer server, String name) {
        for (JSONObject event : server.events()) {
            if (name.equals(event.optString("name"))) {
                return event;
            }
        }
        return null;
    }
}
