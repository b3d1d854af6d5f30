/*
 * Sends one form-encoded POST per call: the parameters become a UTF-8 URL-encoded body, written
 * over an HttpURLConnection with the configured connect and read timeouts, and the status with the
 * whole response text comes back as an HttpResponse. Error statuses are read rather than thrown,
 * and any IOException is rethrown unchecked.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** Posts the parameters form-encoded over HttpURLConnection. */
class UrlConnectionRequestFactory implements ApiRequestFactory {

    public HttpResponse execute(URI uri, HttpConfig httpConfig, List<BasicNameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (BasicNameValuePair param : params) {
                // Names and values are each encoded, with & only between pairs; for example (a, "1
                // 2") and (b, "x") give a=1+2&b=x.
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(httpConfig.connectTimeout);
            connection.setReadTimeout(httpConfig.readTimeout);
            // With output enabled, HttpURLConnection sends this default GET as a POST once the
            // output stream is opened.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and above read getErrorStream because getInputStream throws for
            // them; a null error stream is stopped by the loop's null check and gives an empty
            // body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return new HttpResponse(status, body.toString("UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
