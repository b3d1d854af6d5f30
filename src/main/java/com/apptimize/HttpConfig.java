package com.apptimize;

/**
 * Connect and read timeouts for server requests; SessionState uses 10000 for both.
 */
public class HttpConfig {
    final int connectTimeout;
    final int readTimeout;

    public HttpConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
