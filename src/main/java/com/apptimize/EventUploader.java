/*
 * Holds events until a retry task sends them. trySend moves the queue into a batch once per retry
 * and posts the batch's full JSON with the session's request parameters. It reports true only when
 * the server answers 200. handleSendFailure puts the batch back in front of newer events, and
 * finishRetry drops the batch so the next retry takes a fresh one.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/** Posts the queued events to the server, through RetryTask. */
class EventUploader {
    static final String TAG = EventUploader.class.getSimpleName();
    final DelayTimer timer;
    private final SessionState env;
    private final List<BaseEvent> queue = new ArrayList<BaseEvent>();
    // The events of the retry under way, taken from the queue by its first try
    private List<BaseEvent> batch;

    EventUploader(SessionState env) {
        this.env = env;
        timer = env.getScheduler().createTimer(new RetryTask(this, env));
    }

    synchronized void add(BaseEvent event) {
        queue.add(event);
    }

    boolean trySend() {
        synchronized (this) {
            // A batch still set from an earlier try in the same retry is resent as it is, so
            // events queued since then wait for the next retry.
            if (batch == null) {
                batch = new ArrayList<BaseEvent>(queue);
                queue.clear();
            }
        }
        // An empty batch counts as sent, and no request is made.
        if (batch.isEmpty()) {
            return true;
        }
        JSONArray events = new JSONArray();
        for (BaseEvent event : batch) {
            events.put(event.toJson(false));
        }
        List<BasicNameValuePair> params = env.requestParams();
        params.add(new BasicNameValuePair("events", events.toString()));
        try {
            return env.requestFactory.execute(env.uri("events"), env.httpConfig, params).status == HttpURLConnection.HTTP_OK;
        } catch (RuntimeException e) {
            Log.error(TAG, "upload failed", e);
            return false;
        }
    }

    // Keeps the events for the next flush
    synchronized void handleSendFailure() {
        // Inserting at index 0 keeps the order: the failed events go before any added during the
        // try.
        queue.addAll(0, batch);
    }

    synchronized void finishRetry() {
        batch = null;
    }
}
