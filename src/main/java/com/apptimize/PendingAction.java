package com.apptimize;

class PendingAction {
    final Dispatcher this$0;
    boolean pending;

    PendingAction(Dispatcher this$0) {
        this.this$0 = this$0;
    }

    synchronized void reset() {
        pending = false;
    }
}
