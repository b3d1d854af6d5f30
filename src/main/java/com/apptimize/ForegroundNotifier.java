/*
 * Registration point for foreground listeners; SessionState hands out its ForegroundTracker as
 * this.
 */
package com.apptimize;

public interface ForegroundNotifier {
    void addListener(ForegroundListener listener);
}
