/*
 * An experiment entry that adds an identifier, set once in the package-private constructor after
 * the superclass receives the other five values.
 */
package com.apptimize;

public class StringValueEntry extends ExperimentEntry {
    private final String identifier;

    StringValueEntry(String testName, String variantName, String type, boolean usesDefault, Object value, String identifier) {
        super(testName, variantName, type, usesDefault, value);
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
