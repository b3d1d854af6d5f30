/*
 * Interface for recording named, categorized events with properties and for requesting a delayed
 * flush.
 */
package com.apptimize;

import java.util.Map;

public interface EventSink {

    public void record(String name, EventCategory category, Map<String, Object> properties);
    public void flushAfter(long delayMillis);

}
