/*
 * Builds a keyed event for each record call, gives it an increasing sequence id, logs it and
 * queues it on its EventUploader. flushAfter schedules the uploader's retry timer.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** The session's event sink: queues each event on its uploader. */
public class EventTracker implements EventSink {
    private static final String TAG = EventTracker.class.getSimpleName();
    final EventUploader uploader;
    private final AtomicLong sequence = new AtomicLong();

    EventTracker(SessionState env) {
        uploader = new EventUploader(env);
    }

    @Override
    public void record(String name, EventCategory category, Map<String, Object> properties) {
        // incrementAndGet makes the ids start at "1" and stay unique across threads.
        add(KeyedEvent.newBuilder().setSequenceId(String.valueOf(sequence.incrementAndGet()))
                .setKey(category).setProperties(properties).setName(name).build());
    }

    void add(BaseEvent event) {
        // The summary form is only logged; the uploader sends the full form.
        Log.debug(TAG, event.toJson(true).toString());
        uploader.add(event);
    }

    @Override
    public void flushAfter(long delayMillis) {
        uploader.timer.schedule(delayMillis);
    }
}
