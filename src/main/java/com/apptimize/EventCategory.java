/*
 * Kinds of recorded events; getKey gives the lower-case name, so ATTRIBUTES gives "attributes".
 */
package com.apptimize;

import java.util.Locale;

public enum EventCategory {
    EVENT, GOAL, TRACK, ERROR, ATTRIBUTES;

    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
