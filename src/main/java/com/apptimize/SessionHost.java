/*
 * Interface for the session's host: get and set the foreground flag, check enabled, stop and query
 * stopped, and handle a JSON response.
 */
package com.apptimize;

import org.json.JSONObject;

public interface SessionHost {

    public boolean isInForeground();
    public void setForeground(boolean isForeground);

    public boolean isEnabled();

    public void stop();
    public boolean isStopped();

    public void handleResponse(JSONObject response);

}
