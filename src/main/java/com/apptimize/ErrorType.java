/*
 * Error kinds for ErrorReporter; the constant's name becomes the event name.
 */
package com.apptimize;

public enum ErrorType {
    VARIABLE_MISMATCH
}
