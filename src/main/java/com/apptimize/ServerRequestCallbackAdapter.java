/*
 * Forwards each ServerRequestCallback event to the matching handle method on the owning
 * ServerRequest, unchanged. The forwarded events are finished, message, data, error with its
 * status and response, and failure with its exception.
 */
package com.apptimize;

public class ServerRequestCallbackAdapter implements ServerRequestCallback {

    final ServerRequest owner;

    public ServerRequestCallbackAdapter(ServerRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        owner.handleFinished();
    }

    @Override
    public void onMessage(String message) {
        owner.handleMessage(message);
    }

    @Override
    public void onData(byte[] data) {
        owner.handleData(data);
    }

    @Override
    public void onError(int status, String response) {
        owner.handleError(status, response);
    }

    @Override
    public void onFailure(Exception e) {
        owner.handleFailure(e);
    }

}
