package com.apptimize;

/**
 * Receives one request's outcome: finish, a text or byte body, an error status with its body, or
 * an exception.
 */
public interface ServerRequestCallback {
    void onFinished();
    void onMessage(String message);
    void onData(byte[] data);
    void onError(int status, String response);
    void onFailure(Exception e);
}
