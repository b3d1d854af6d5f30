/*
 * Forwards an Application's activity callbacks to a ForegroundTracker. A resumed activity is added
 * and a paused one is removed, and every other lifecycle callback does nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    final ForegroundTracker owner;

    ActivityLifecycleListener(ForegroundTracker owner) {
        this.owner = owner;
    }

    /**
     * Only resume and pause change the tracker, so an activity that is started but not yet resumed
     * does not count.
     */
    public void onActivityResumed(Activity activity) {
        owner.addActivity(activity);
    }

    public void onActivityPaused(Activity activity) {
        owner.removeActivity(activity);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
