/*
 * Mutable session settings: the server base URL, which is null until set, and an enabled flag that
 * starts true.
 */
package com.apptimize;

public class ApptimizeOptions {
    private String serverUrl;
    private boolean enabled = true;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * SessionState.isEnabled also requires the session not to be stopped.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
