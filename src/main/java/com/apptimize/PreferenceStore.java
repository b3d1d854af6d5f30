/*
 * Gives access to the SDK's own SharedPreferences file, named after this class. The object is held
 * in a ReferenceCache with a one-minute idle time, so after a minute without use it is fetched
 * again from the context. readLong runs a PrefLongReader that writes its result into a reference.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's SharedPreferences, dropped from memory when idle. */
class PreferenceStore {
    /**
     * 60 * 1000 ms, one minute.
     */
    private static final long IDLE_MILLIS = 60 * 1000L;
    private final ReferenceCache cache;

    PreferenceStore(Scheduler scheduler) {
        cache = new ReferenceCache(scheduler, IDLE_MILLIS);
    }

    SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = (SharedPreferences) cache.get();
        if (preferences == null) {
            preferences = context.getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
            cache.set(preferences);
        }
        return preferences;
    }

    long readLong(Context context, String key, long defValue) {
        AtomicReference<Object> value = new AtomicReference<Object>();
        new PrefLongReader(this, value, context, key, defValue).run();
        return (Long) value.get();
    }
}
