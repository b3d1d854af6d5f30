package com.apptimize;

/** The variant that the applied results give the user in one test. */
public class ApptimizeTestInfo {
    private final String variantName;

    /**
     * The constructor is package-private, so only SDK code creates these and apps only read them.
     */
    ApptimizeTestInfo(String variantName) {
        this.variantName = variantName;
    }

    public String getVariantName() {
        return variantName;
    }
}
