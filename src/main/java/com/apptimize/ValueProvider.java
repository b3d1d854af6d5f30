/*
 * Looks up a value by name and returns it as an untyped Object.
 */
package com.apptimize;

public interface ValueProvider {
    Object getValue(String valueName);
}
