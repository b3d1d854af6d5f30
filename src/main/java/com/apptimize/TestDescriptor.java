/*
 * An experiment entry that keeps its method name both as the superclass's value and in its own
 * field for the getter.
 */
package com.apptimize;

public class TestDescriptor extends ExperimentEntry {
    private final String methodName;

    TestDescriptor(String testName, String methodName, boolean usesDefault, String variantName, String type) {
        // The constructor's arguments are reordered into the superclass's order.
        super(testName, variantName, type, usesDefault, methodName);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
