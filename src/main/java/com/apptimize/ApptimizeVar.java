package com.apptimize;

/** A dynamic variable: the server's value for the user, or the default. */
public class ApptimizeVar<T> {
    final String name;
    final Class<T> type;
    final T defaultValue;
    final String defaultIdentifier;

    /**
     * defaultValue is used when the server gives no value. defaultIdentifier may be null, as in
     * the example.
     */
    public ApptimizeVar(String name, Class<T> type, T defaultValue, String defaultIdentifier) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.defaultIdentifier = defaultIdentifier;
    }
}
