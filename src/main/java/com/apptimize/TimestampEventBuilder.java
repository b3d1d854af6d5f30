/*
 * A self-typed event builder that adds a timestamp, which stays 0 if never set; setTimestamp
 * returns self() so chained calls keep the subclass type, and build hands this builder to a new
 * TimestampEvent.
 */
package com.apptimize;

abstract class TimestampEventBuilder<T extends TimestampEventBuilder<T>> extends BaseEvent.Builder<T> {
    private long timestamp;

    T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    TimestampEvent build() {
        return new TimestampEvent(this);
    }

    static long getTimestamp(TimestampEventBuilder<?> builder) {
        return builder.timestamp;
    }
}
