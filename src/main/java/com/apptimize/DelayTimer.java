package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs its task once after a delay; a new schedule replaces a pending one. */
class DelayTimer {
    private final ScheduledExecutorService executor;
    private final Runnable task;
    private ScheduledFuture<?> future;

    DelayTimer(ScheduledExecutorService executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    /**
     * Synchronized so that two callers can't both keep a future. cancel(false) lets a run already
     * started finish. Each call pushes the run later.
     */
    synchronized void schedule(long delay) {
        if (future != null) {
            future.cancel(false);
        }
        future = executor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
