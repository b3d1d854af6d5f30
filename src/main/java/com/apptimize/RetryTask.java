/*
 * Runnable that makes up to two send attempts on the uploader and stops at the first success. If
 * both fail, it logs a warning and calls handleSendFailure, then calls finishRetry.
 */
package com.apptimize;

class RetryTask implements Runnable {
    final EventUploader owner;
    final SessionState env;

    RetryTask(EventUploader owner, SessionState env) {
        this.owner = owner;
        this.env = env;
    }

    public void run() {
        if (!env.getConfig().isEnabled()) {
            // This early return when disabled also skips finishRetry.
            return;
        }
        boolean sent = false;
        for (int i = 0; i < 2; i++) {
            if (owner.trySend()) {
                sent = true;
                break;
            }
        }
        if (!sent) {
            Log.warn(EventUploader.TAG, retryLogMessage);
            owner.handleSendFailure();
        }
        owner.finishRetry();
    }

    private static final String retryLogMessage = "".intern();

}
