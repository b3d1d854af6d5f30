/*
 * Callbacks for the app entering the foreground with an activity and leaving it.
 */
package com.apptimize;

import android.app.Activity;

public interface ForegroundListener {
    void onEnterForeground(Activity activity);
    void onEnterBackground();
}
