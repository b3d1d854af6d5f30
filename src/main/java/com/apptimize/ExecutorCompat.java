/*
 * Static helper that turns core-thread idle timeout on or off for a given thread pool executor.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

class ExecutorCompat {

    public static void setCoreTimeoutEnabled(ThreadPoolExecutor executor, boolean enabled) {
        executor.allowCoreThreadTimeOut(enabled);
    }
}
