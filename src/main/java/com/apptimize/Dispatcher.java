/*
 * Coalesces requests to run one action. run sets the shared PendingAction's flag and submits a
 * DelegateTask, and calls made while the flag is set return without submitting. execute clears the
 * flag and then runs the action.
 */
package com.apptimize;

import java.util.concurrent.Executor;

/** Runs one action on an executor, with at most one run pending. */
class Dispatcher implements Runnable {
    private final Executor executor;
    private final Runnable action;
    private final PendingAction state = new PendingAction(this);

    Dispatcher(Executor executor, Runnable action) {
        this.executor = executor;
        this.action = action;
    }

    PendingAction getState() {
        return state;
    }

    public void run() {
        synchronized (state) {
            if (state.pending) {
                return;
            }
            state.pending = true;
        }
        executor.execute(new DelegateTask(state));
    }

    /**
     * The flag is cleared before the action, not after, so a run call made during the action
     * queues one more pass instead of being dropped.
     */
    void execute() {
        state.reset();
        action.run();
    }
}
