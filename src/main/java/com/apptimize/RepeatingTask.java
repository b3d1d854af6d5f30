package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Schedules repeating tasks. Handles setting delays and intervals.
public class RepeatingTask {

    private final ScheduledExecutorService executor;
    private final Runnable task;

    private boolean idle = true;
    private boolean cancelled;
    private boolean runImmediately;

    private ScheduledFuture<?> future;
    private long interval;

    // Last time the task was actually run.
    long lastRunTime;
    
    RepeatingTask(ScheduledExecutorService executor, Runnable task, Long lastRunTime) {
        this.task = new TimedRunnable(this, task);
        this.executor = executor;
        if (lastRunTime != null) {
            this.lastRunTime = lastRunTime;
        }
    }
    
    public synchronized void cancel() {
        if (cancelled) {
            return;
        }
        cancelScheduled();
        cancelled = true;
    }
    
    // Start a repeating task.  Will be called with either the current runImmediately or the last calculated delay.
    public synchronized void start() {
        if (cancelled || !idle) {
            return;
        }
        cancelScheduled();
        scheduleNext();
        idle = false;
    }
    
    // Force a repeating task to restart immediately but preserve the interval.
    public synchronized void restart() {
        if (cancelled) {
            return;
        }
        runImmediately = true;
        if (idle) {
            // Restart can be called with no effect at any time before start() is called.
            return;
        }
        cancelScheduled();
        scheduleNext();
    }
    
    // Set a new interval and preserve the runImmediately flag.
    public synchronized void setInterval(long interval) {
        if (cancelled) {
            return;
        }
        this.interval = interval;
        if (idle) {
            // Setting the interval can be called with no effect at any time before start() is called.
            return;
        }
        cancelScheduled();
        scheduleNext();
    }
    
    private void cancelScheduled() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    private void scheduleNext() {
        long delay;
        if (runImmediately) {
            delay = 0;
            runImmediately = false;
        } else {
            final long now = System.currentTimeMillis();
            delay = interval - (now - lastRunTime);
            if (delay < 0) {
                delay = 0;
            }
            if (delay > interval) {
                // Should always be a defined interval. lastRunTime should always be less than System.currentTimeMillis()!
                delay = interval;
            }
        }
        future = executor.scheduleWithFixedDelay(task, delay, interval, TimeUnit.MILLISECONDS);
    }

}
