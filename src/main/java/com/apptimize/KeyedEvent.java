/*
 * Event that carries a sequence ID, an EventCategory key and a property map, all taken from a
 * KeyedEventBuilder in the constructor. addFields writes all three into the output JSON,
 * addSummaryFields writes only the ID and key, and the type code is 1.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class KeyedEvent extends BaseEvent {
    private final String sequenceId;
    private final EventCategory key;
    private final Map<String, Object> properties;

    public static KeyedEventBuilder<?> newBuilder() {
        return new DefaultKeyedEventBuilder();
    }

    protected KeyedEvent(KeyedEventBuilder<?> builder) {
        super(builder);
        sequenceId = KeyedEventBuilder.getSequenceId(builder);
        key = KeyedEventBuilder.getKey(builder);
        // Copied into a new map and wrapped unmodifiable, so later changes to the builder's map do
        // not reach this event.
        properties = Collections.unmodifiableMap(new HashMap<String, Object>(KeyedEventBuilder.getProperties(builder)));
    }

    @Override
    protected void addFields(JSONObject data) {
        data.put("", sequenceId);
        // A null key would throw NullPointerException here.
        data.put("", key.getKey());
        data.put("", new JSONObject(properties));
    }

    @Override
    protected void addSummaryFields(JSONObject data) {
        data.put("", sequenceId);
        data.put("", key.getKey());
    }

    @Override
    protected String getEventType() {
        return eventType;
    }

    @Override
    protected int getTypeCode() {
        return 1;
    }

    private static final String eventType = "".intern();
}
