package com.apptimize;

/**
 * Foreground states, declared in the order FOREGROUNDED, GRACE, BACKGROUNDED.
 */
enum ForegroundState {
    FOREGROUNDED, GRACE, BACKGROUNDED
}
