/*
 * Runnable that applies results to the experiment storage, passing the attributes-update flag, and
 * then runs the completion callback.
 */
package com.apptimize;

class ResultsCallbackTask implements Runnable {
    final ExperimentStorage owner;
    final boolean needAttributesUpdateEntry;
    final Results results;
    final Runnable completionCallback;

    ResultsCallbackTask(ExperimentStorage owner, boolean needAttributesUpdateEntry, Results results, Runnable completionCallback) {
        this.owner = owner;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.results = results;
        this.completionCallback = completionCallback;
    }
    public void run() {
        owner.applyResults(needAttributesUpdateEntry, results);
        // Runs only after applyResults returns normally; if applyResults throws, this is skipped.
        completionCallback.run();
    }
}
