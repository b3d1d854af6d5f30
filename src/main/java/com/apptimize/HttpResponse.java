package com.apptimize;

/**
 * Status code and body of one server answer; callers compare status with 200.
 */
public class HttpResponse {
    final int status;
    final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
