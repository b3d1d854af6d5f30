package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Holds an object until it has not been used for the idle time. */
class ReferenceCache {
    final AtomicReference<Object> reference = new AtomicReference<Object>();
    private final DelayTimer timer;
    private final long idleMillis;

    ReferenceCache(Scheduler scheduler, long idleMillis) {
        this.timer = scheduler.createTimer(new ClearReferenceTask(this));
        this.idleMillis = idleMillis;
    }

    /**
     * Each get or set restarts the idle timer, so only a full idle period lets the object be
     * dropped.
     */
    Object get() {
        timer.schedule(idleMillis);
        return reference.get();
    }

    void set(Object value) {
        reference.set(value);
        timer.schedule(idleMillis);
    }
}
