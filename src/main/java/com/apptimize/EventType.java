/*
 * Types for tracked events; trackEvent stores the constant's name under "eventType".
 */
package com.apptimize;

public enum EventType {
    CUSTOM
}
