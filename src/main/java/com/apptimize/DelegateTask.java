/*
 * Runnable that, when run, calls execute on the owning action's dispatcher.
 */
package com.apptimize;

class DelegateTask implements Runnable {
    final PendingAction owner;

    DelegateTask(PendingAction owner) {
        this.owner = owner;
    }

    public void run() {
        owner.dispatcher.execute();
    }
}
