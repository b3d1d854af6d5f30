/*
 * Static wrappers over android.util.Log, one per level; critical goes to wtf, which logs a failure
 * that should never happen.
 */
package com.apptimize;

class Log {
    static boolean stateFlag;

    static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }

    static void critical(String tag, String msg, Throwable t) {
        android.util.Log.wtf(tag, msg, t);
    }
}
