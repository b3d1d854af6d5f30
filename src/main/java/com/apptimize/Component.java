/*
 * Marker interface with no members.
 */
package com.apptimize;

public interface Component {
}
