/*
 * Runnable that, when run, calls its ForegroundTracker's notifyBackground.
 */
package com.apptimize;

class BackgroundTimeoutTask implements Runnable {
    final ForegroundTracker owner;

    BackgroundTimeoutTask(ForegroundTracker owner) {
        this.owner = owner;
    }

    public void run() {
        owner.notifyBackground();
    }
}
