/*
 * Wraps an Application so lifecycle callbacks can be registered on it. SessionState builds one by
 * casting its application context to Application, and that cast throws if the context is not an
 * Application.
 */
package com.apptimize;

import android.app.Application;

class LifecycleRegistry {
    private final Application application;

    LifecycleRegistry(Application application) {
        this.application = application;
    }

    void register(Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
