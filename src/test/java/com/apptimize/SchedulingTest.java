/*
 * Exercises the timing helpers directly: a repeating task's interval, start and restart, a delay
 * timer replacing its pending run, dispatchers that queue at most one pending run, and a
 * preference store plus a cache that drops its reference when idle. A shared counter Runnable
 * counts runs.
 */
package com.apptimize;

import static com.apptimize.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable counter = new Runnable() {
        public void run() {
            runs.incrementAndGet();
        }
    };

    @Test
    public void repeatingTaskWaitsOutTheIntervalUnlessRestarted() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        long before = System.currentTimeMillis();
        RepeatingTask task = new RepeatingTask(executor, counter, before);
        task.setInterval(60000);
        // restart alone runs nothing within 200 ms, while the start that follows runs the task
        // promptly despite the 60 s interval.
        task.restart();
        Thread.sleep(200);
        assertEquals(0, runs.get());
        task.start();
        await(() -> runs.get() == 1);
        assertTrue(task.lastRunTime >= before);
        task.cancel();
        task.restart();
        task.start();
        // A task whose last run is given as now and that is not restarted waits out the 60 s
        // interval, so no run comes in 300 ms; cutting the interval to 1 ms lets it run.
        RepeatingTask waiting = new RepeatingTask(executor, counter, System.currentTimeMillis());
        waiting.setInterval(60000);
        waiting.start();
        Thread.sleep(300);
        assertEquals(1, runs.get());
        waiting.setInterval(1);
        await(() -> runs.get() > 1);
        executor.shutdownNow();
    }

    @Test
    public void delayTimerReplacesAPendingRun() throws Exception {
        Scheduler scheduler = new Scheduler();
        assertTrue(((ThreadPoolExecutor) scheduler.getExecutor()).allowsCoreThreadTimeOut());
        DelayTimer timer = scheduler.createTimer(counter);
        // The second schedule call replaces the pending 60 s one, so the counter reaches exactly 1
        // and stays there.
        timer.schedule(60000);
        timer.schedule(0);
        await(() -> runs.get() == 1);
        Thread.sleep(200);
        assertEquals(1, runs.get());
    }

    @Test
    public void dispatcherKeepsOneRunPendingUntilReset() {
        final List<Runnable> queued = new ArrayList<Runnable>();
        Dispatcher a = new Dispatcher(queued::add, counter);
        Dispatcher b = new Dispatcher(queued::add, counter);
        a.run();
        a.run();
        b.run();
        // a's second call is dropped while its first is pending and b queues its own, which gives
        // 2.
        assertEquals(2, queued.size());
        // resetDispatchers clears the pending mark on both, so a queues again; after a queued run
        // executes, a queues once more.
        new ExperimentController(null, null, null, null, null, a, b, null).resetDispatchers();
        a.run();
        assertEquals(3, queued.size());
        queued.get(0).run();
        assertEquals(1, runs.get());
        a.run();
        assertEquals(4, queued.size());
    }

    @Test
    public void preferencesAreReadWithTheirDefaultAndDroppedWhenIdle() throws Exception {
        PreferenceStore store = new PreferenceStore(new Scheduler());
        // readLong gives the default for an absent key and the stored value once apply has written
        // it.
        assertEquals(5L, store.readLong(RuntimeEnvironment.getApplication(), "absent", 5L));
        store.getPreferences(RuntimeEnvironment.getApplication()).edit().putLong("kept", 9L).apply();
        assertEquals(9L, store.readLong(RuntimeEnvironment.getApplication(), "kept", 5L));
        // With a 50 ms idle time the cache is expected to have cleared its reference during the
        // 300 ms sleep.
        ReferenceCache cache = new ReferenceCache(new Scheduler(), 50);
        cache.set(store);
        assertEquals(store, cache.get());
        Thread.sleep(300);
        assertNull(cache.reference.get());
    }
}
