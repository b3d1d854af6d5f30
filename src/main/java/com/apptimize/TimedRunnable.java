/*
 * Wraps a task so each run first records the current time on the owning repeating task, under that
 * task's lock, then runs the task.
 */
package com.apptimize;

class TimedRunnable implements Runnable {
    final RepeatingTask owner;
    final Runnable task;

    TimedRunnable(RepeatingTask owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    public void run() {
        synchronized (owner) {
            owner.lastRunTime = System.currentTimeMillis();
        }
        task.run();
    }
}
