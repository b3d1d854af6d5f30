/*
 * One scheduler thread for a session, shared by its timers and dispatchers. Core thread timeout is
 * enabled on the executor so the thread can end when idle.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The session's background thread, which ends when idle. */
class Scheduler {
    /**
     * With one thread, scheduled tasks run one at a time in the order they become due.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    Scheduler() {
        ExecutorCompat.setCoreTimeoutEnabled(executor, true);
    }

    ScheduledExecutorService getExecutor() {
        return executor;
    }

    DelayTimer createTimer(Runnable task) {
        return new DelayTimer(executor, task);
    }
}
