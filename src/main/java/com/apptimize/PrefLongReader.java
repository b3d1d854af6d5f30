/*
 * Runnable that reads a long from the owner's preferences for the given context and stores it,
 * boxed, in a shared AtomicReference that the caller can read once the task has run.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class PrefLongReader implements Runnable {
    final PreferenceStore owner;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final long defValue;

    PrefLongReader(PreferenceStore owner, AtomicReference value, Context appContext, String key, long defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    public void run() {
        // getLong yields defValue when the key is absent.
        value.set(owner.getPreferences(appContext).getLong(key, defValue));
    }
}
