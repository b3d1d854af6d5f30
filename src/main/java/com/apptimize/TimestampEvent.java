/*
 * Event that takes one timestamp from its builder and writes it as its only field into the output
 * JSON. Its type code is 3, and it does not override addSummaryFields.
 */
package com.apptimize;

import org.json.JSONObject;

class TimestampEvent extends BaseEvent {

    private final long timestamp;

    public static TimestampEventBuilder<?> newBuilder() {
        return new DefaultTimestampEventBuilder();
    }

    protected TimestampEvent(TimestampEventBuilder<?> builder) {
        super(builder);
        timestamp = TimestampEventBuilder.getTimestamp(builder);
    }

    @Override
    protected void addFields(JSONObject data) {
        data.put("", timestamp);
    }

    @Override
    protected String getEventType() {
        return "";
    }

    @Override
    protected int getTypeCode() {
        return 3;
    }

}
