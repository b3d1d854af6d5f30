/*
 * Self-typed builder for keyed events that sets the sequence id, category key and properties.
 * KeyedEvent reads them back through the static getters when build creates it. Properties default
 * to an empty map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

abstract class KeyedEventBuilder<T extends KeyedEventBuilder<T>> extends BaseEvent.Builder<T> {
    private String sequenceId;
    private EventCategory key;
    private Map<String, Object> properties = new HashMap<String, Object>();

    T setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
        return self();
    }

    T setKey(EventCategory key) {
        this.key = key;
        return self();
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show in the
     * event.
     */
    T setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    KeyedEvent build() {
        return new KeyedEvent(this);
    }

    static String getSequenceId(KeyedEventBuilder<?> builder) {
        return builder.sequenceId;
    }

    static EventCategory getKey(KeyedEventBuilder<?> builder) {
        return builder.key;
    }

    static Map<String, Object> getProperties(KeyedEventBuilder<?> builder) {
        return builder.properties;
    }
}
