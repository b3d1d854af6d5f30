/*
 * Wraps one listener so the host's foreground flag is set before the listener runs. A
 * RuntimeException from the listener is logged and swallowed, so it cannot stop the caller; the
 * flag is updated even when the listener throws.
 */
package com.apptimize;

import android.app.Activity;

/** Keeps the host's foreground flag, and keeps a listener that throws from stopping the others. */
class SafeForegroundListener implements ForegroundListener {
    private static final String TAG = SafeForegroundListener.class.getSimpleName();
    private final SessionHost host;
    private final ForegroundListener listener;

    SafeForegroundListener(SessionHost host, ForegroundListener listener) {
        this.host = host;
        this.listener = listener;
    }

    public void onEnterForeground(Activity activity) {
        // Set first so the listener already sees the new state; on SessionState, a switch to true
        // also records a "foreground" event.
        host.setForeground(true);
        try {
            listener.onEnterForeground(activity);
        } catch (RuntimeException e) {
            Log.error(TAG, "onEnterForeground", e);
        }
    }

    public void onEnterBackground() {
        host.setForeground(false);
        try {
            listener.onEnterBackground();
        } catch (RuntimeException e) {
            Log.error(TAG, "onEnterBackground", e);
        }
    }
}
