package com.apptimize;

/**
 * Attribute scopes; ExperimentStorage keys each scope's map by the constant's name.
 */
public enum Scope {
    USER, SESSION
}
