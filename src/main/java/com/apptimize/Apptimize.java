package com.apptimize;

/**
 * Here this class only holds the run listener interface.
 */
public class Apptimize {

    /** Told each time a test that the server assigned runs, or one of its variables is used. */
    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName);
    }
}
