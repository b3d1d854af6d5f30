/*
 * Holds the applied Results, the user id, the tests the user has used, and user attributes by
 * scope, guarded by this object's lock. markUsed enrolls the test of a used key and tells the run
 * listener. Each recorded event gets the enrolled test names under "tests" before going to the
 * sink. The attribute setters raise attributesChanged, which SessionState reads when a response
 * arrives and passes back into applyResults. There, true records the attributes as an event after
 * the new results are swapped in.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** The applied results, the tests the user takes part in, and the user's attribute values by scope. */
public class ExperimentStorage {
    private final EventSink sink;
    /**
     * Starts from empty JSON, so before the first results getEntry returns null and getTestInfo is
     * empty.
     */
    private Results results = new Results(new JSONObject());
    private String userId;
    private Apptimize.OnExperimentRunListener listener;
    /**
     * Keeps the tests in the order they were first used, each only once.
     */
    private final Set<String> enrolled = new LinkedHashSet<String>();
    /**
     * Keys are Scope names; each value is that scope's own map, created on first use by scoped.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * Volatile so SessionState can read it without taking this object's lock.
     */
    volatile boolean attributesChanged;

    ExperimentStorage(EventSink sink, String userId) {
        this.sink = sink;
        this.userId = userId;
    }

    public synchronized ExperimentEntry getEntry(String key) {
        return results.entries.get(key);
    }

    /**
     * An unknown key does nothing. The listener is called outside the lock, so a slow or reentrant
     * listener does not hold the storage.
     */
    public void markUsed(String key) {
        ExperimentEntry entry = getEntry(key);
        Apptimize.OnExperimentRunListener runListener;
        synchronized (this) {
            if (entry == null) {
                return;
            }
            enrolled.add(entry.testName);
            runListener = listener;
        }
        if (runListener != null) {
            runListener.onExperimentRun(entry.testName, entry.variantName);
        }
    }

    public void assignEvent(String eventName) {
        record(eventName, EventCategory.EVENT, new HashMap<String, Object>());
    }

    public void assignEventValue(String eventName, double eventValue) {
        record(eventName, EventCategory.EVENT, valueProperties(eventValue));
    }

    public void assignGoalValue(String goalName, double eventValue) {
        record(goalName, EventCategory.GOAL, valueProperties(eventValue));
    }

    /**
     * Writes into the caller's map, so it must be mutable, and any "eventType" key already in it
     * is replaced.
     */
    public void trackEvent(String id, EventType eventType, Map<String, Object> parameters) {
        parameters.put("eventType", eventType.name());
        record(id, EventCategory.TRACK, parameters);
    }

    private static Map<String, Object> valueProperties(double value) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("value", value);
        return properties;
    }

    private void record(String name, EventCategory category, Map<String, Object> properties) {
        synchronized (this) {
            // The copy is taken under the lock, so the sink gets a snapshot of the enrolled tests;
            // any "tests" key the caller set is replaced.
            properties.put("tests", new ArrayList<Object>(enrolled));
        }
        // The sink is called outside the lock.
        sink.record(name, category, properties);
    }

    public void setValue(String name, Object value) {
        setScopedValue(Scope.USER, name, value);
    }

    public synchronized void setScopedValue(Scope scope, String name, Object value) {
        scoped(scope).put(name, value);
        attributesChanged = true;
    }

    public synchronized void setScopedValues(Scope scope, Map<String, Object> map) {
        scoped(scope).putAll(map);
        attributesChanged = true;
    }

    /**
     * Removes the whole scope map; the next use of that scope creates an empty one.
     */
    public synchronized void clearScope(Scope scope) {
        attributes.remove(scope.name());
        attributesChanged = true;
    }

    public synchronized Map<String, Object> getScopedValues(Scope scope) {
        // Returns a shallow copy, so callers cannot add or remove stored values through it.
        return new HashMap<String, Object>(scoped(scope));
    }

    synchronized JSONObject getAttributes() {
        return JsonUtils.toJsonObject(attributes);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> scoped(Scope scope) {
        if (!attributes.containsKey(scope.name())) {
            attributes.put(scope.name(), new HashMap<String, Object>());
        }
        return (Map<String, Object>) attributes.get(scope.name());
    }

    /**
     * Returns the current Results' own map, not a copy. applyResults replaces the Results as a
     * whole, so a map fetched earlier keeps the old assignments.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfo() {
        return results.testInfo;
    }

    public synchronized Map<Long, Map<String, Object>> getTestVersions() {
        return results.testVersions;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setOnExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        listener = onExperimentRunListener;
    }

    // needAttributesUpdateEntry: attributes were set since the last results, so their values are recorded as an event
    void applyResults(boolean needAttributesUpdateEntry, Results results) {
        synchronized (this) {
            this.results = results;
            // A response without a userId keeps the current id.
            if (results.userId != null) {
                userId = results.userId;
            }
            attributesChanged = false;
        }
        if (needAttributesUpdateEntry) {
            // The attributes go through JSON to a plain map and are recorded outside the lock
            // under the name "attributes".
            record(EventCategory.ATTRIBUTES.getKey(), EventCategory.ATTRIBUTES, JsonUtils.toObjectMap(getAttributes()));
        }
    }
}
