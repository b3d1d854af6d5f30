/*
 * Listener with one callback for start and one for stop.
 */
package com.apptimize;

public interface StartStopListener {

    void onStart();
    void onStop();
}
