package com.apptimize;

import java.net.URI;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Creates the responses of requests to the server.
 */
public interface ApiRequestFactory {

    /**
     * Execute a request to the given URI with the given parameters
     * @param uri the URI to connect to
     * @param httpConfig the configuration of the request
     * @param params the parameters to send
     * @return an HttpResponse object from the connection results
     */
    public HttpResponse execute(URI uri, HttpConfig httpConfig, List<BasicNameValuePair> params);
}
