/*
 * Tracks foreground and background state from the set of visible activities, moving between
 * BACKGROUNDED, FOREGROUNDED and GRACE. When the first activity is added to an empty set,
 * listeners get onEnterForeground, but only if the state was BACKGROUNDED. When the last tracked
 * activity is removed, the state becomes GRACE and a 600 ms timer is scheduled. notifyBackground
 * then moves GRACE to BACKGROUNDED and fires onEnterBackground, so an activity returning within
 * the grace period produces no events. State and the activity set are guarded by this object's
 * lock, and listeners are called after the lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tracks when we are entering and leaving the foreground
 *  and fires events, optionally after a delay for background */
public class ForegroundTracker implements ForegroundNotifier {

    private static final String TAG = ForegroundTracker.class.getSimpleName();

    /**
     * Copy-on-write list, so the notify loops can iterate without the lock while addListener adds
     * entries concurrently.
     */
    private List<SafeForegroundListener> listeners = new CopyOnWriteArrayList<SafeForegroundListener>();
    private DelayTimer timer;
    private ForegroundState state;
    /**
     * Weak-keyed set, so an Activity that is never removed still drops out once it is garbage
     * collected.
     */
    private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final SessionHost host;

    public ForegroundTracker(LifecycleRegistry registry, SessionState env, SessionHost host) {
        timer = env.getScheduler().createTimer(new BackgroundTimeoutTask(this));
        // Starting BACKGROUNDED means the first visible activity fires onEnterForeground.
        this.state = ForegroundState.BACKGROUNDED;
        this.host = host;
        // With a null registry no lifecycle listener is registered, and addActivity/removeActivity
        // are only reached if something else calls them.
        if (registry != null) {
            registry.register(new ActivityLifecycleListener(this));
        }
    }

    /** ForegroundNotifier interface **/
    public void addListener(ForegroundListener listener) {
        listeners.add(new SafeForegroundListener(host, listener));
    }

    public synchronized boolean isBackgrounded() {
        return state == ForegroundState.BACKGROUNDED;
    }

    final void notifyBackground() {
        boolean fire = false;
        synchronized (this) {
            // Only GRACE moves to BACKGROUNDED; if an activity returned and set FOREGROUNDED, a
            // late call here does nothing.
            if (state == ForegroundState.GRACE) {
                state = ForegroundState.BACKGROUNDED;
                fire = true;
            }
        }
        if (fire) {
            for (ForegroundListener listener : listeners) {
                listener.onEnterBackground();
            }
        }
    }

    private synchronized void startBackgroundTimer() {
        // Logs and returns without rescheduling, so repeated removals never restart the grace
        // window.
        if (state == ForegroundState.GRACE || state == ForegroundState.BACKGROUNDED) {
            Log.info(TAG, messages[1]);
            return;
        }
        state = ForegroundState.GRACE;
        // The timer is not cancelled when an activity returns; the GRACE check in notifyBackground
        // is what ignores it.
        timer.schedule(600L);
    }

    private void notifyActivityVisible(Activity activity) {
        boolean fire = false;
        synchronized (this) {
            switch (state) {
                case FOREGROUNDED:
                    Log.info(TAG, messages[0]);
                    break;
                case GRACE:
                    // we went to background and then immediately back
                    state = ForegroundState.FOREGROUNDED;
                    break;
                case BACKGROUNDED:
                    // Only BACKGROUNDED fires; GRACE silently returns to FOREGROUNDED.
                    fire = true;
                    state = ForegroundState.FOREGROUNDED;
                    break;
            }
        }
        if (fire) {
            for (ForegroundListener listener : listeners) {
                listener.onEnterForeground(activity);
            }
        }
    }

    final void addActivity(Activity resumedActivity) {
        boolean firstVisible = false;
        synchronized (this) {
            // True only if the set was empty before this add; e.g. A resumes and notifies, then B
            // resumes and does nothing.
            firstVisible = activities.isEmpty();
            activities.add(resumedActivity);
        }
        if (firstVisible) {
            notifyActivityVisible(resumedActivity);
        }
    }

    final void removeActivity(Activity pausedActivity) {
        synchronized (this) {
            // Removing an activity that was never added is ignored, so it cannot start the timer.
            if (!activities.contains(pausedActivity)) {
                return;
            }
            activities.remove(pausedActivity);
            if (!activities.isEmpty()) {
                return;
            }
        }
        // Called outside the block; startBackgroundTimer takes the lock again itself.
        startBackgroundTimer();
    }

    /**
     * Log texts: index 0 is used for an already foregrounded activity, index 1 for an already
     * pending or finished background.
     */
    private final static String[] messages =  {
        "".intern(),
        "".intern(),
    };
}
