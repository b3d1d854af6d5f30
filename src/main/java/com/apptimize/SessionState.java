/*
 * Builds one session for an app key. It loads or creates a persisted user id, then wires the event
 * tracker, the experiment storage, two dispatchers on a single scheduler thread, a repeating fetch
 * task and a foreground tracker, and starts fetching. Each fetch runs this object's run, which
 * posts the app key, user id and attributes to "results". handleResponse parses the answer and
 * queues a ResultsCallbackTask on the scheduler with the storage and the upload dispatcher. Coming
 * to the foreground restarts the fetch task, and leaving it starts an upload.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The SDK's session for one app key: fetches the user's results into the storage, records and
 * uploads events, and follows the app's foreground.
 */
public class SessionState implements SessionHost, ForegroundListener, Runnable {
    private static final String USER_ID = "userId";
    private static final String LAST_FETCH = "lastFetch";
    /**
     * 15 * 60 * 1000 = 900000 ms, fifteen minutes.
     */
    private static final long FETCH_INTERVAL = 15 * 60 * 1000L;
    static int stateCounter;

    private final Context context;
    private final String appKey;
    private final ApptimizeOptions options;
    private final Scheduler scheduler = new Scheduler();
    private final PreferenceStore preferences = new PreferenceStore(scheduler);
    private final ErrorReporter errorReporter = new ErrorReporter(this);
    final ApiRequestFactory requestFactory = new UrlConnectionRequestFactory();
    final HttpConfig httpConfig = new HttpConfig(10000, 10000);
    private final EventTracker tracker;
    private final ExperimentStorage storage;
    private final Dispatcher fetchDispatcher;
    private final Dispatcher uploadDispatcher;
    private final RepeatingTask fetchTask;
    private final ForegroundTracker foregroundTracker;
    /**
     * Read and written only through the synchronized isInForeground and setForeground.
     */
    private boolean foreground;
    /**
     * Volatile so isEnabled, called on the scheduler thread, sees a stop made on another thread.
     */
    private volatile boolean stopped;

    public SessionState(Context context, String appKey, ApptimizeOptions options) {
        // The application context is kept, and the Application cast below depends on it.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.options = options;
        SharedPreferences prefs = preferences.getPreferences(this.context);
        String userId = prefs.getString(USER_ID, null);
        // On the first run a random UUID is made and saved with apply, which writes
        // asynchronously. A userId from results replaces it only in the storage; nothing here
        // writes that id back to preferences.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(USER_ID, userId).apply();
        }
        // The tracker must exist before the storage records into it and before the upload
        // dispatcher takes its uploader.
        tracker = new EventTracker(this);
        storage = new ExperimentStorage(tracker, userId);
        fetchDispatcher = new Dispatcher(scheduler.getExecutor(), this);
        // The upload dispatcher runs its own RetryTask on the same uploader that the flush timer's
        // RetryTask uses.
        uploadDispatcher = new Dispatcher(scheduler.getExecutor(), new RetryTask(tracker.uploader, this));
        // Passes the time of the last fetch, or 0 if none was saved, to the repeating task.
        fetchTask = new RepeatingTask(scheduler.getExecutor(), fetchDispatcher, preferences.readLong(this.context, LAST_FETCH, 0L));
        foregroundTracker = new ForegroundTracker(new LifecycleRegistry((Application) this.context), this, this);
        // The session listens to its own tracker, so entering the foreground restarts fetching and
        // leaving it starts an upload.
        foregroundTracker.addListener(this);
        fetchTask.setInterval(FETCH_INTERVAL);
        // Started last, once every field the fetch action reads has been set.
        fetchTask.start();
    }

    public ExperimentController createController() {
        return new ExperimentController(storage, tracker, this, context, appKey, fetchDispatcher, uploadDispatcher, options);
    }

    public ForegroundNotifier getForegroundNotifier() {
        return foregroundTracker;
    }

    EventTracker getEventSink() {
        return tracker;
    }

    ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    Scheduler getScheduler() {
        return scheduler;
    }

    ApptimizeOptions getConfig() {
        return options;
    }

    public synchronized boolean isInForeground() {
        return foreground;
    }

    public synchronized void setForeground(boolean isForeground) {
        // An event is recorded only on a change from false to true; repeated true calls add
        // nothing.
        if (isForeground && !foreground) {
            tracker.add(TimestampEvent.newBuilder().setTimestamp(System.currentTimeMillis()).setName("foreground").build());
        }
        foreground = isForeground;
    }

    public boolean isEnabled() {
        // Both the options and the stop state must allow work, and nothing here clears stopped
        // once it is set.
        return options.isEnabled() && !stopped;
    }

    public void stop() {
        stopped = true;
        // Only the fetch task is cancelled; upload dispatches and timers can still run.
        fetchTask.cancel();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void handleResponse(JSONObject response) {
        // attributesChanged is read now, on the caller's thread, before the task runs. Parsing
        // also happens here, so a malformed test throws to the caller; in ServerRequest that
        // reaches onFailure.
        scheduler.getExecutor().execute(new ResultsCallbackTask(storage, storage.attributesChanged, new Results(response), uploadDispatcher));
    }

    // Fetches the results at once on coming to the foreground, and uploads the events on leaving it
    public void onEnterForeground(Activity activity) {
        fetchTask.restart();
    }

    public void onEnterBackground() {
        uploadDispatcher.run();
    }

    /** Sends the results request: fetchDispatcher's action, run by the fetch task. */
    public void run() {
        // A disabled or stopped session sends nothing and saves no fetch time.
        if (!isEnabled()) {
            return;
        }
        // The time is saved before sending, so a request that fails still counts as a fetch.
        preferences.getPreferences(context).edit().putLong(LAST_FETCH, System.currentTimeMillis()).apply();
        List<BasicNameValuePair> params = requestParams();
        // Sends a JSON snapshot of all scopes' attributes.
        params.add(new BasicNameValuePair("attributes", storage.getAttributes().toString()));
        // send blocks until the answer is handled, on the thread running this dispatcher's action.
        new ServerRequest(this, uri("results"), params).send();
    }

    List<BasicNameValuePair> requestParams() {
        // A new list on each call, so callers can add their own parameters.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("appKey", appKey));
        params.add(new BasicNameValuePair("userId", storage.getUserId()));
        return params;
    }

    URI uri(String path) {
        return URI.create(options.getServerUrl() + "/" + path);
    }
}
