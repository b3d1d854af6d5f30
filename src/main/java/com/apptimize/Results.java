/*
 * Parses a results response. For each object in "tests" it maps the test name to its variant,
 * keeps the whole test JSON by its numeric id, and adds entries keyed by Strings.formatKey for the
 * test and each of its variables. A missing "tests" array gives empty maps, and a test without a
 * name, variant or id makes the JSON getters throw.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The server's answer to a results request: the variant of each test for the user, and its variables. */
class Results {
    final String userId;
    final Map<String, ExperimentEntry> entries = new HashMap<String, ExperimentEntry>();
    final Map<String, ApptimizeTestInfo> testInfo = new HashMap<String, ApptimizeTestInfo>();
    final Map<Long, Map<String, Object>> testVersions = new HashMap<Long, Map<String, Object>>();

    Results(JSONObject json) {
        // An absent userId gives null, and applyResults then keeps the current id.
        userId = json.optString("userId", null);
        JSONArray tests = json.optJSONArray("tests");
        for (int i = 0; tests != null && i < tests.length(); i++) {
            JSONObject test = tests.getJSONObject(i);
            String name = test.getString("name");
            String variant = test.getString("variant");
            // Later puts to the same key win, so a test or variable name repeated further on
            // replaces the earlier entry.
            entries.put(Strings.formatKey(null, null, name), new TestDescriptor(name, variant, false, variant, "test"));
            testInfo.put(name, new ApptimizeTestInfo(variant));
            testVersions.put(test.getLong("id"), JsonUtils.toObjectMap(test));
            for (Map.Entry<String, JSONObject> var : JsonUtils.getTypedMap("variables", test, JSONObject.class).entrySet()) {
                JSONObject v = var.getValue();
                String type = v.getString("type");
                // optBoolean gives false when "default" is missing.
                boolean usesDefault = v.optBoolean("default");
                Object value = JsonUtils.unwrapJson(v.opt("value"));
                // Variables with an "identifier" become a StringValueEntry that carries it; the
                // others become plain entries.
                entries.put(Strings.formatKey(null, null, var.getKey()), v.has("identifier")
                        ? new StringValueEntry(name, variant, type, usesDefault, value, v.getString("identifier"))
                        : new ExperimentEntry(name, variant, type, usesDefault, value));
            }
        }
    }
}
