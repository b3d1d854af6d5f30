/*
 * Sends one request synchronously on the calling thread and reports the outcome to a
 * ServerRequestCallbackAdapter built on this request. The handle methods pass a parsed body to the
 * session's handleResponse, or log the status or the failure.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** A request to the server, whose answer goes to the session. */
class ServerRequest {
    private static final String TAG = ServerRequest.class.getSimpleName();
    private final SessionState host;
    private final URI uri;
    private final List<BasicNameValuePair> params;

    ServerRequest(SessionState host, URI uri, List<BasicNameValuePair> params) {
        this.host = host;
        this.uri = uri;
        this.params = params;
    }

    void send() {
        ServerRequestCallback callback = new ServerRequestCallbackAdapter(this);
        try {
            HttpResponse response = host.requestFactory.execute(uri, host.httpConfig, params);
            if (response.status == HttpURLConnection.HTTP_OK) {
                callback.onMessage(response.body);
            } else {
                callback.onError(response.status, response.body);
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
        // Runs after success, an error status or a failure, but not if onFailure itself throws.
        callback.onFinished();
    }

    void handleFinished() {
        Log.debug(TAG, "finished " + uri);
    }

    void handleMessage(String message) {
        // A malformed body makes the JSONObject constructor throw.
        host.handleResponse(new JSONObject(message));
    }

    void handleData(byte[] data) {
        // Decodes the bytes as UTF-8 and handles them as a text message.
        handleMessage(new String(data, StandardCharsets.UTF_8));
    }

    void handleError(int status, String response) {
        Log.warn(TAG, uri + " answered " + status + ": " + response);
    }

    void handleFailure(Exception e) {
        Log.error(TAG, "failed " + uri, e);
    }
}
