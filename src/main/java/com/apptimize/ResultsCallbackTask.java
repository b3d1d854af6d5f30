package com.apptimize;

class ResultsCallbackTask implements Runnable {
    final ExperimentStorage owner;
    final boolean needAttributesUpdateEntry;
    final Results resultsV3;
    final java.lang.Runnable completionCallback;

    ResultsCallbackTask(ExperimentStorage owner, boolean needAttributesUpdateEntry, Results resultsV3, Runnable completionCallback) {
        this.owner = owner;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }
    public void run() {
        owner.applyResults(needAttributesUpdateEntry, resultsV3);
        completionCallback.run();
    }
}
