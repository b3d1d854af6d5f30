package com.apptimize;

/** What the results assign to one key: a test's variant or a variable's value. */
public class ExperimentEntry {
    final String testName;
    final String variantName;
    private final String type;
    private final boolean usesDefault;
    private final Object value;

    /**
     * testName and variantName tie a variable to its test for markUsed. value has already been
     * unwrapped from its JSON form.
     */
    ExperimentEntry(String testName, String variantName, String type, boolean usesDefault, Object value) {
        this.testName = testName;
        this.variantName = variantName;
        this.type = type;
        this.usesDefault = usesDefault;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public boolean usesDefault() {
        return usesDefault;
    }

    public Object getValue() {
        return value;
    }
}
