package com.apptimize;

/**
 * Generic interface with three type parameters and no members.
 */
public interface MethodHook<S, T, V> {
}
