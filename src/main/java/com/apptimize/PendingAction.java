package com.apptimize;

/**
 * Pending flag of one Dispatcher; Dispatcher.run sets it under this object's lock, and reset
 * clears it.
 */
class PendingAction {
    final Dispatcher dispatcher;
    boolean pending;

    PendingAction(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    synchronized void reset() {
        pending = false;
    }
}
